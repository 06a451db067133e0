/*
 * Robolectric tests of the feed screens, run through MainActivity as Ana with a new SignedIn
 * before each test. They cover the latest list with paging, likes, sharing and opening a post or
 * its author, and the popular list. They also cover a post's paged comments, the comment box, post
 * and comment likes, and the media gallery. post() reads a post straight from the API, so server
 * state is checked apart from what the UI shows. Each UI action is followed by TestBackend.await()
 * until the expected rows, requests or started intents appear.
 */
package pt.iol.likeme.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.iol.likeme.R;
import pt.iol.likeme.TestBackend;
import pt.iol.likeme.ui.JWPlayerActivity;
import pt.iol.likeme.ui.MainActivity;
import pt.iol.likeme.ui.contestant.fragments.ContestantFragment;
import pt.iol.likeme.ui.feed.fragments.FeedFragment;
import pt.iol.likeme.ui.feed.fragments.FeedPostFragment;
import pt.iol.likeme.ui.home.SignedIn;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private SignedIn s;

    @Before
    public void signIn() throws Exception {
        s = SignedIn.ana();
    }

    /**
     * A blocking read, so it can run inside await() conditions.
     */
    private JsonObject post(String id) {
        return s.app.feedRepository.api.getPost(id).blockingGet();
    }

    /** Opens a post from the home screen's strip of this section. */
    private FeedPostFragment openFromHome(MainActivity main, String section, int card) throws Exception {
        // The card index counts within the section's horizontal strip, not the whole home list.
        SignedIn.tap(SignedIn.scrollHomeTo(main, section).findViewById(R.id.feedList), card, R.id.postItem);
        return SignedIn.shown(main, FeedPostFragment.class);
    }

    @Test
    public void theLatestListPagesWithoutRepeatsLikesSharesAndOpensPostsAndAuthors() throws Exception {
        String newest = null;
        // 30 new posts plus the server's own. The first page shows 25 rows and the end of the list
        // 36, so six posts were already there.
        for (int i = 1; i <= 30; i++) {
            newest = s.server.publish("k1", "Publicação " + i, false);
        }
        MainActivity main = s.startApp();
        SignedIn.scrollHomeTo(main, "feed_last").findViewById(R.id.feedSeeAll).performClick();
        SignedIn.shown(main, FeedFragment.class);

        ListView list = main.findViewById(R.id.feedList);
        TestBackend.await(() -> SignedIn.rows(list).getCount() == 25);
        SignedIn.scrollToEnd(main, list);
        TestBackend.await(() -> SignedIn.rows(list).getCount() == 36);
        // 36 distinct titles means the second page repeated nothing from the first.
        assertEquals(36, new HashSet<>(SignedIn.texts(list, R.id.feed_item_title)).size());

        View row = SignedIn.row(main, list, 0);
        assertEquals("Publicação 30", ((TextView) row.findViewById(R.id.feed_item_title)).getText().toString());
        // A new post has no likes, so one tap shows 1 and a second tap shows 0. Each change is
        // also awaited on the server.
        row.findViewById(R.id.feed_item_like_logo).performClick();
        assertEquals("1", ((TextView) row.findViewById(R.id.feed_item_like_cnt)).getText().toString());
        String id = newest;
        TestBackend.await(() -> post(id).get("user_likes").getAsBoolean());
        row.findViewById(R.id.feed_item_like_logo).performClick();
        assertEquals("0", ((TextView) row.findViewById(R.id.feed_item_like_cnt)).getText().toString());
        TestBackend.await(() -> !post(id).get("user_likes").getAsBoolean());

        row.findViewById(R.id.feed_item_share).performClick();
        // The share is started as a chooser, so the text being shared sits in the chooser's
        // EXTRA_INTENT.
        Intent share = TestBackend.awaitStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Publicação 30\n\nDescarrega a app: https://www.example.org/app", share.getStringExtra(Intent.EXTRA_TEXT));

        row.findViewById(R.id.feed_item_text).performClick();
        assertEquals(newest, SignedIn.shown(main, FeedPostFragment.class).getArguments().getString("postId"));
        main.onBackPressed();
        SignedIn.shown(main, FeedFragment.class);
        // Looked up again after going back instead of reusing the earlier ListView.
        ListView again = main.findViewById(R.id.feedList);
        SignedIn.row(main, again, 0).findViewById(R.id.feed_item_user).performClick();
        assertEquals("k1", SignedIn.shown(main, ContestantFragment.class).getArguments().getString("contestantId"));
    }

    @Test
    public void thePopularListShowsThePopularPostsAndOpensThem() throws Exception {
        MainActivity main = s.startApp();
        SignedIn.scrollHomeTo(main, "feed_popular").findViewById(R.id.feedSeeAll).performClick();
        SignedIn.shown(main, FeedFragment.class);

        ListView list = main.findViewById(R.id.feedList);
        // The popular list must show exactly these two posts, in this order; the second one is p1.
        TestBackend.await(() -> SignedIn.texts(list, R.id.feed_item_title).equals(List.of("Mensagem da Joana", "A chegada à casa")));
        SignedIn.row(main, list, 1).findViewById(R.id.feed_item_text).performClick();
        assertEquals("p1", SignedIn.shown(main, FeedPostFragment.class).getArguments().getString("postId"));
    }

    @Test
    public void aPostShowsItsPagedCommentsTakesACommentAndLikes() throws Exception {
        // 35 comments added up front. The list starts at 30 rows and grows to 37 after paging: the
        // 35 added plus two the post already had, which the count of 38 after one more comment
        // confirms.
        for (int i = 1; i <= 35; i++) {
            s.app.feedRepository.api.addComment("p1", "Comentário " + i).blockingGet();
        }
        MainActivity main = s.startApp();
        openFromHome(main, "feed_popular", 1);

        ListView list = main.findViewById(R.id.commentsList);
        TestBackend.await(() -> SignedIn.rows(list).getCount() == 30);
        View header = list.getChildAt(0);
        assertEquals("A chegada à casa", ((TextView) header.findViewById(R.id.feed_item_title)).getText().toString());
        SignedIn.scrollToEnd(main, list);
        TestBackend.await(() -> SignedIn.rows(list).getCount() == 37);
        assertEquals(37, new HashSet<>(SignedIn.texts(list, R.id.user_comment)).size());
        // A page the scroll asked for comes back before the user writes.
        TestBackend.await(() -> SignedIn.paged(list));

        EditText input = main.findViewById(R.id.commentInput);
        TextView send = main.findViewById(R.id.commentSendButton);
        // 141 characters is over the limit and blank text doesn't count, so both leave send
        // unclickable. The click on the blank text adds nothing, as the count of 38 below proves.
        input.setText("a".repeat(141));
        assertFalse(send.isClickable());
        input.setText("   ");
        assertFalse(send.isClickable());
        send.performClick();
        input.setText("  Boa sorte, Joana!  ");
        assertTrue(send.isClickable());
        send.performClick();
        // The comment is sent trimmed and appears at the top of the list, under Ana's name.
        TestBackend.await(() -> SignedIn.texts(list, R.id.user_comment).get(0).equals("Boa sorte, Joana!"));
        assertEquals("Ana Sousa", SignedIn.texts(list, R.id.comment_user_p_name).get(0).trim());
        assertEquals(38, post("p1").get("comments_count").getAsInt());

        // Ana liked the post: the heart takes the like back.
        SignedIn.row(main, list, 0).findViewById(R.id.feed_item_like_logo).performClick();
        assertEquals("1", ((TextView) SignedIn.row(main, list, 0).findViewById(R.id.feed_item_like_cnt)).getText().toString());
        TestBackend.await(() -> !post("p1").get("user_likes").getAsBoolean());

        // Row 1 is the first comment below the post header. It must match the first comment of API
        // page 1, which is then checked for user_likes.
        View comment = SignedIn.row(main, list, 1);
        comment.findViewById(R.id.comment_like_icon).performClick();
        assertEquals("1", ((TextView) comment.findViewById(R.id.comment_likes_cnt)).getText().toString());
        TestBackend.await(() -> s.app.feedRepository.api.getPostComments("p1", null, "1").blockingGet()
                .getAsJsonArray("comments").get(0).getAsJsonObject().get("user_likes").getAsBoolean());
    }

    @Test
    public void theGalleryPagesAndOpensAnImageOrPlaysAVideo() throws Exception {
        MainActivity main = s.startApp();
        openFromHome(main, "feed_last", 0);
        ViewPager gallery = main.findViewById(R.id.pager_view);
        // The first latest post has two gallery items: an image first, then a video.
        TestBackend.await(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2);

        // A layout pass creates the pager's child views, so they can be clicked.
        SignedIn.layout(main);
        gallery.getChildAt(0).findViewById(R.id.galleryImage).performClick();
        Intent image = TestBackend.awaitStarted();
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        assertEquals("image/jpeg", image.getType());

        gallery.setCurrentItem(1);
        gallery.getChildAt(1).findViewById(R.id.galleryImage).performClick();
        Intent video = TestBackend.awaitStarted();
        // A video opens in JWPlayerActivity with its title and media URL. An image opens as an
        // ACTION_VIEW of image/jpeg.
        assertEquals(JWPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("Nomeações", video.getStringExtra("video_title"));
        assertTrue(video.getStringExtra("video_url").endsWith("/media/clip.wav"));
    }
}
