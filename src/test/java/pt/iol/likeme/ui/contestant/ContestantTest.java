/*
 * Robolectric tests of the contestant screens, run through the real MainActivity as Ana, with a
 * new SignedIn from SignedIn.ana() before each test. One test lists all contestants and opens one.
 * The other covers a contestant's profile: paged posts, the follow heart, a post like, opening two
 * posts in turn, and the chat. titles(), postRow() and postShown() read what the lists and the
 * post screen show. TestBackend.await() holds each assertion until background loads have
 * delivered.
 */
package pt.iol.likeme.ui.contestant;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.likeme.R;
import pt.iol.likeme.TestBackend;
import pt.iol.likeme.ui.MainActivity;
import pt.iol.likeme.ui.community.fragments.CommunityFragment;
import pt.iol.likeme.ui.contestant.fragments.ContestantFragment;
import pt.iol.likeme.ui.contestant.fragments.ContestantsFragment;
import pt.iol.likeme.ui.feed.fragments.FeedPostFragment;
import pt.iol.likeme.ui.home.SignedIn;

@RunWith(RobolectricTestRunner.class)
public class ContestantTest {
    private SignedIn s;

    @Before
    public void signIn() throws Exception {
        s = SignedIn.ana();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void allContestantsAreListedAndEachOpens() throws Exception {
        MainActivity main = s.startApp();
        SignedIn.scrollHomeTo(main, "contestant").findViewById(R.id.contestantsSeeAll).performClick();
        SignedIn.shown(main, ContestantsFragment.class);

        RecyclerView list = main.findViewById(R.id.contestantsList);
        // Waits for all three contestants to be in the adapter before the layout, so the child
        // views read below exist.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 3);
        SignedIn.layout(main);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.contestantName));
        }
        assertEquals(List.of("Joana", "Miguel", "Sofia"), names);
        // The second card (index 1) must open its contestant, k2, which arrives as the
        // contestantId argument.
        SignedIn.tap(list, 1, R.id.contestantImage);
        assertEquals("k2", SignedIn.shown(main, ContestantFragment.class).getArguments().getString("contestantId"));
    }

    /** The titles of the posts the contestant's list shows (its ad places aside). */
    private static List<String> titles(ListView list) {
        // Reading through the wrapped adapter leaves out the profile header. Rows with an empty
        // title are the ad places and are skipped.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            String title = text(rows.getView(i, null, list), R.id.feed_item_title);
            if (!title.isEmpty()) titles.add(title);
        }
        return titles;
    }

    /** The row of the post with this title, scrolled into view. */
    private static View postRow(MainActivity main, ListView list, String title) {
        // Tries every position. A row that has no title view is passed over rather than read.
        for (int i = 0; i < list.getCount(); i++) {
            View row = SignedIn.row(main, list, i);
            if (row.findViewById(R.id.feed_item_title) != null && title.equals(text(row, R.id.feed_item_title))) {
                return row;
            }
        }
        throw new AssertionError(title + " not shown");
    }

    @Test
    public void aContestantsProfileFollowsPagesItsPostsOpensEveryTappedPostAndTheChat() throws Exception {
        String newest = null;
        // Publishes 31 posts so that the first page (30) is full and scrolling must fetch more.
        // Afterwards newest holds the id of Publicação 31. The 34 expected later means the server
        // has three more k1 posts of its own.
        for (int i = 1; i <= 31; i++) {
            newest = s.server.publish("k1", "Publicação " + i, false);
        }
        String liked = newest;
        MainActivity main = s.startApp();
        SignedIn.tap(SignedIn.scrollHomeTo(main, "contestant").findViewById(R.id.contestantsList), 0, R.id.contestantImage);
        SignedIn.shown(main, ContestantFragment.class);

        ListView list = main.findViewById(R.id.contestantFeedList);
        View header = list.getChildAt(0);
        TestBackend.await(() -> titles(list).size() == 30);
        // Ads are off: no blank row between the posts.
        assertEquals(30, SignedIn.rows(list).getCount());
        assertEquals("Joana", text(header, R.id.contestantName));
        assertEquals("2 FÃS", text(header, R.id.contestantFollowersCnt));
        SignedIn.scrollToEnd(main, list);
        TestBackend.await(() -> titles(list).size() == 34);
        // Distinct titles show that the second page appended only posts not already on the first.
        assertEquals(34, new HashSet<>(titles(list)).size());

        // Ana follows Joana: the heart unfollows, then follows again.
        header = SignedIn.row(main, list, 0);
        header.findViewById(R.id.contestantLikesIcon).performClick();
        assertEquals("1 FÃ", text(header, R.id.contestantFollowersCnt));
        // The count updates on the tap itself. The server's copy is then waited for separately
        // through following().
        TestBackend.await(() -> !following());
        header.findViewById(R.id.contestantLikesIcon).performClick();
        assertEquals("2 FÃS", text(header, R.id.contestantFollowersCnt));
        TestBackend.await(() -> following());

        View post = postRow(main, list, "Publicação 31");
        post.findViewById(R.id.feed_item_like_logo).performClick();
        assertEquals("1", text(post, R.id.feed_item_like_cnt));
        // The fresh post goes from 0 to 1 like. The server is then checked until that post's
        // user_likes is true.
        TestBackend.await(() -> s.app.feedRepository.api.getPost(liked).blockingGet().get("user_likes").getAsBoolean());
        // Two posts tapped one after the other both open.
        post.findViewById(R.id.feed_item_text).performClick();
        assertEquals("Publicação 31", postShown(main));
        main.onBackPressed();
        SignedIn.shown(main, ContestantFragment.class);
        // After going back, the list is looked up and waited on anew rather than reusing the
        // earlier ListView.
        ListView again = main.findViewById(R.id.contestantFeedList);
        TestBackend.await(() -> titles(again).size() == 30);
        postRow(main, again, "Publicação 30").findViewById(R.id.feed_item_text).performClick();
        assertEquals("Publicação 30", postShown(main));
        main.onBackPressed();

        SignedIn.shown(main, ContestantFragment.class);
        // The chat button is on the header row at position 0 and must open community c1.
        SignedIn.row(main, main.findViewById(R.id.contestantFeedList), 0).findViewById(R.id.contestantChat).performClick();
        assertEquals("c1", SignedIn.shown(main, CommunityFragment.class).getArguments().getString("communityId"));
    }

    /** Whether the server has Ana following Joana (as the author of Joana's post p1 says). */
    private boolean following() {
        // Reads the server's state, not the UI's, through the contestant object embedded in post
        // p1.
        return s.app.feedRepository.api.getPost("p1").blockingGet().getAsJsonObject("contestant").get("user_likes").getAsBoolean();
    }

    private static String postShown(MainActivity main) throws Exception {
        SignedIn.shown(main, FeedPostFragment.class);
        ListView comments = main.findViewById(R.id.commentsList);
        TestBackend.await(() -> comments.getChildAt(0) != null);
        return text(comments.getChildAt(0), R.id.feed_item_title);
    }
}
