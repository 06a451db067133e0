/*
 * A single Robolectric test of the feed tab. Thirty posts are published on the stub backend, home
 * opens, and the feed tab is selected. It then checks that the contestants strip fills, that each
 * contestant's tap swaps the feed to that stream, that scrolling to the end loads a further page,
 * and that tapping a post opens its detail screen.
 */
package pt.iol.likeme.ui.influencer;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.likeme.R;
import pt.iol.likeme.TestBackend;
import pt.iol.likeme.ui.MainActivity;
import pt.iol.likeme.ui.feed.fragments.FeedPostFragment;
import pt.iol.likeme.ui.home.SignedIn;
import pt.iol.likeme.ui.influencer.fragments.InfluencersFragment;

@RunWith(RobolectricTestRunner.class)
public class InfluencersTest {

    @Test
    public void theFeedTabLoadsTheContestantsIntoItsStripAndEachStreamPagesItsFeed() throws Exception {
        SignedIn s = SignedIn.ana();
        // Thirty posts on k1 are more than the 25 rows of the first feed page, with the newest,
        // "Exclusivo 30", at the top.
        for (int i = 1; i <= 30; i++) {
            s.server.publish("k1", "Exclusivo " + i, true);
        }
        MainActivity main = s.startApp();
        // No contestant cached yet when the tab opens.
        s.app.feedRepository.cache.put("st_contestants", new LinkedHashMap<>());
        // The tab is opened only after the empty contestants map is cached, so the screen must
        // fetch the contestants from the server.
        main.findViewById(R.id.tabFeedButton).performClick();
        SignedIn.shown(main, InfluencersFragment.class);

        RecyclerView strip = main.findViewById(R.id.contestantsList);
        // The server's five contestants fill the strip.
        TestBackend.await(() -> strip.getAdapter().getItemCount() == 5);
        ListView list = main.findViewById(R.id.feedList);
        TestBackend.await(() -> SignedIn.rows(list).getCount() == 25 && SignedIn.texts(list, R.id.feed_item_title).get(0).equals("Exclusivo 30"));

        // Joana's own posts, paged: 30, then her earlier one.
        SignedIn.tap(strip, 2, R.id.contestantImage);
        // The tapped contestant's stream replaces the general feed, and its first page is 30 rows.
        TestBackend.await(() -> SignedIn.rows(list).getCount() == 30);
        SignedIn.scrollToEnd(main, list);
        // Scrolling to the footer asks for the next page, which adds the one remaining post: 30 +
        // 1 = 31.
        TestBackend.await(() -> SignedIn.rows(list).getCount() == 31);
        // A set of 31 distinct titles means the second page repeats no row of the first.
        assertEquals(31, new HashSet<>(SignedIn.texts(list, R.id.feed_item_title)).size());
        assertEquals("Mensagem da Joana", SignedIn.texts(list, R.id.feed_item_title).get(30));
        // A page the scroll asked for comes back before the user picks another stream.
        TestBackend.await(() -> SignedIn.paged(list));
        // Sofia has no post of her own: none of Joana's stays.
        SignedIn.tap(strip, 4, R.id.contestantImage);
        // This contestant has no posts, so the wait passes only when no row is left over from the
        // previous stream.
        TestBackend.await(() -> SignedIn.rows(list).getCount() == 0);

        SignedIn.tap(strip, 1, R.id.contestantImage);
        // The titles must match exactly and in this order, so a leftover or misordered row keeps
        // the wait going.
        TestBackend.await(() -> SignedIn.texts(list, R.id.feed_item_title).equals(List.of("Mensagem da Joana", "A chegada à casa")));
        SignedIn.row(main, list, 1).findViewById(R.id.feed_item_text).performClick();
        // Tapping the second row's text opens the post screen, and its postId argument is the id
        // of the post behind that row.
        assertEquals("p1", SignedIn.shown(main, FeedPostFragment.class).getArguments().getString("postId"));
    }
}
