/*
 * Robolectric tests of the home screen, run through MainActivity as Ana unless a test signs in
 * someone else. They cover section order from the server and the cache, pull-to-refresh online and
 * offline, and card recycling. They also cover poll and featured routes, the show countdown and
 * its live card, live TV for a subscriber and a non-subscriber, and the tab bar. The helpers
 * section(), openFeatured(), dialog() and text() read the home adapter's sections, follow a
 * featured card to what it opens, and read the generic dialog. The server is stopped in some tests
 * to drive the offline and error paths.
 */
package pt.iol.likeme.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.iol.likeme.R;
import pt.iol.likeme.TestBackend;
import pt.iol.likeme.home.FeedSection;
import pt.iol.likeme.ui.JWPlayerActivity;
import pt.iol.likeme.ui.MainActivity;
import pt.iol.likeme.ui.ShowActivity;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.community.fragments.CommunitiesFragment;
import pt.iol.likeme.ui.feed.fragments.FeedPostFragment;
import pt.iol.likeme.ui.home.adapters.HomeAdapter;
import pt.iol.likeme.ui.home.fragments.HomeFragment;
import pt.iol.likeme.ui.influencer.fragments.InfluencersFragment;
import pt.iol.likeme.ui.profile.fragments.ProfileFragment;
import pt.iol.likeme.ui.store.fragments.StoreFragment;
import pt.iol.likeme.ui.task.fragments.TasksFragment;
import pt.iol.likeme.ui.task.fragments.TasksPollDetailFragment;
import pt.iol.likeme.ui.task.fragments.TasksPollResultsFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private SignedIn s;

    @Before
    public void signIn() throws Exception {
        s = SignedIn.ana();
    }

    /**
     * Compares each section's title with the key, e.g. feed_popular. Returns null when no section
     * has that title.
     */
    private static FeedSection section(MainActivity main, String key) {
        for (FeedSection section : ((HomeAdapter) ((ListView) main.findViewById(R.id.homeList)).getAdapter()).items) {
            if (section.title.equals(key)) return section;
        }
        return null;
    }

    @Test
    public void homeShowsItsSectionsFromTheCacheAtOnceThenFromTheServerInTheConfiguredOrder() throws Exception {
        // Sets the order on the server and reloads settings into the config cache before the app
        // starts. The wait ends once the cached order begins with contestant.
        s.server.setSetting("home_list_order", "contestant,feed_last,featured,poll,show,feed_popular,ad");
        s.app.configCache.loadSettings();
        TestBackend.await(() -> s.app.configCache.getSettings().homeListOrder.startsWith("contestant"));

        MainActivity main = s.startApp();
        List<String> order = Arrays.asList("contestant", "feed_last", "featured", "poll", "show", "feed_popular", "ad");
        assertEquals(order, SignedIn.sections(main));

        // Offline, a new start shows the cached home at once.
        s.server.stop();
        // A second activity built with the server stopped must show the same order, so that order
        // comes from what the first start cached.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(order, SignedIn.sections(offline));
    }

    @Test
    public void pullToRefreshReloadsTheHomeAndAFailedRefreshStopsTheSpinner() throws Exception {
        MainActivity main = s.startApp();
        // p4 shows in the popular section at start.
        assertTrue(section(main, "feed_popular").items.toString().contains("\"p4\""));

        // Unliking p4 on the server must drop it from the section after the pull. This shows the
        // refresh reads the server rather than the cache.
        s.app.feedRepository.api.unlikePost("p4").blockingGet();
        SwipeRefreshLayout refresh = main.findViewById(R.id.homeListRefresh);
        SignedIn.pull(refresh);
        TestBackend.await(() -> !section(main, "feed_popular").items.toString().contains("\"p4\""));
        assertFalse(refresh.isRefreshing());

        // Offline: the spinner stops and the no-network dialog (one per process) tells why.
        Field shown = GenericDialogFragment.class.getDeclaredField("dialogShown");
        shown.setAccessible(true);
        shown.set(null, false);
        s.server.stop();
        // Removes the active network as well as stopping the server, so the app takes its
        // no-network path.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SignedIn.pull(refresh);
        // Runs the pending work the pull queued before the spinner and the dialog are waited for.
        TestBackend.idle();
        TestBackend.await(() -> !refresh.isRefreshing());
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentByTag("noNetworkDialogFragment") != null);
    }

    @Test
    public void aRecycledPostCardDropsTheVideoMarkerOfItsLastPost() throws Exception {
        MainActivity main = s.startApp();
        RecyclerView strip = SignedIn.scrollHomeTo(main, "feed_last").findViewById(R.id.feedList);
        // One holder made outside the strip and bound to two positions in turn, the way a recycled
        // card is.
        RecyclerView.ViewHolder card = strip.getAdapter().createViewHolder(strip, 0);
        // The latest five, newest first: p6, p5, p4, p3 (no media), p2 (a video).
        strip.getAdapter().bindViewHolder(card, 4);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.postVideoIcon).getVisibility());
        // Binding the no-media p3 after the video p2 must hide the marker the earlier bind showed.
        strip.getAdapter().bindViewHolder(card, 3);
        assertEquals(View.GONE, card.itemView.findViewById(R.id.postVideoIcon).getVisibility());
    }

    @Test
    public void aPollCardOpensTheVoteOrTheResultsOfAClosedPoll() throws Exception {
        MainActivity main = s.startApp();
        SignedIn.scrollHomeTo(main, "poll");
        // Poll 0 (q1) opens the vote dialog, tagged dialogFragment. Poll 2 (q3) is closed and
        // opens the results, tagged fragment_alert.
        SignedIn.tap(main.findViewById(R.id.pollList), 0, R.id.poll_item_layout);
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentByTag("dialogFragment") instanceof TasksPollDetailFragment);
        assertEquals("q1", main.getSupportFragmentManager().findFragmentByTag("dialogFragment").getArguments().getString("pollId"));

        SignedIn.tap(main.findViewById(R.id.pollList), 2, R.id.poll_item_layout);
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_alert") instanceof TasksPollResultsFragment);
        assertEquals("q3", main.getSupportFragmentManager().findFragmentByTag("fragment_alert").getArguments().getString("pollId"));
    }

    @Test
    public void theShowCountsDownThenItsLiveCardOpensTheShow() throws Exception {
        MainActivity main = s.startApp();
        SignedIn.scrollHomeTo(main, "show");
        TextView days = main.findViewById(R.id.timer_days);
        TestBackend.await(() -> days.getText().length() > 0);
        // Before going live, the countdown shows more than 365 days.
        assertTrue(Integer.parseInt(days.getText().toString()) > 365);

        s.server.goLive();
        SignedIn.pull(main.findViewById(R.id.homeListRefresh));
        // Scrolls to the show section on every check, because the list is rebuilt by the pull.
        TestBackend.await(() -> {
            SignedIn.scrollHomeTo(main, "show");
            return main.findViewById(R.id.showLiveItem).getVisibility() == View.VISIBLE;
        });
        main.findViewById(R.id.showLiveItem).performClick();
        Intent show = TestBackend.awaitStarted();
        assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
        assertTrue(show.getStringExtra("streamUrl").endsWith("/media/clip.wav"));
    }

    @Test
    public void theShowCountdownEndsWithTheHomeScreen() throws Exception {
        MainActivity main = s.startApp();
        SignedIn.scrollHomeTo(main, "show");
        TextView days = main.findViewById(R.id.timer_days);
        TestBackend.await(() -> days.getText().length() > 0);
        List<Thread> countdowns = new ArrayList<>();
        // Collects threads named with the Timer- prefix that java.util.Timer gives its threads by
        // default.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) countdowns.add(thread);
        }
        assertFalse(countdowns.isEmpty());

        // Leaving home for the store must end every one of those countdown threads.
        main.findViewById(R.id.tabStoreButton).performClick();
        SignedIn.shown(main, StoreFragment.class);
        TestBackend.await(() -> countdowns.stream().noneMatch(Thread::isAlive));
    }

    /** Taps the featured card at this position, then returns what it opened: the new screen, or null. */
    private Fragment openFeatured(MainActivity main, int position) throws Exception {
        SignedIn.shown(main, HomeFragment.class);
        TestBackend.await(() -> main.findViewById(R.id.featuredList) != null);
        SignedIn.tap(main.findViewById(R.id.featuredList), position, R.id.featuredImage);
        // Waits until the screen is no longer home, or until an activity has been started for
        // cards that leave the app.
        TestBackend.await(() -> !(main.getSupportFragmentManager().findFragmentById(R.id.loggedContentFrame) instanceof HomeFragment)
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Fragment opened = main.getSupportFragmentManager().findFragmentById(R.id.loggedContentFrame);
        if (opened instanceof HomeFragment) {
            return null;
        }
        // Goes back so the next call starts from home again.
        main.onBackPressed();
        return opened;
    }

    @Test
    public void eachFeaturedRouteOpensItsTarget() throws Exception {
        MainActivity main = s.startApp();

        assertEquals("p1", ((FeedPostFragment) openFeatured(main, 0)).getArguments().getString("postId"));
        // Ana has two open polls: the list of polls opens.
        assertFalse(((TasksFragment) openFeatured(main, 1)).onlyShowClosed);
        assertNull(openFeatured(main, 2));
        // getNextStartedActivity consumes the intent, so the peek in the next openFeatured call
        // sees only new starts.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JWPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(openFeatured(main, 3) instanceof StoreFragment);
        assertTrue(openFeatured(main, 4) instanceof CommunitiesFragment);
        assertTrue(openFeatured(main, 5) instanceof InfluencersFragment);
        assertNull(openFeatured(main, 6));
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.org/programa/gala", link.getDataString());
        assertTrue(((TasksFragment) openFeatured(main, 7)).onlyShowClosed);
        assertTrue(openFeatured(main, 8).getArguments().getBoolean("showSubscription"));
    }

    private static GenericDialogFragment dialog(MainActivity main) throws Exception {
        // Waits for the dialog, then lays out so its views can be found.
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentByTag("dialogFragment") != null);
        SignedIn.layout(main);
        return (GenericDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogFragment");
    }

    private static String text(GenericDialogFragment dialog) {
        return ((TextView) dialog.getDialog().findViewById(R.id.genericDialogDescription)).getText().toString();
    }

    @Test
    public void liveTvPlaysTheStreamForASubscriber() throws Exception {
        MainActivity main = s.startApp();
        main.findViewById(R.id.streamButton).performClick();

        Intent player = TestBackend.awaitStarted();
        assertEquals(JWPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("video_url").endsWith("/media/clip.wav"));
        assertTrue(player.getBooleanExtra("is_stream", false));
    }

    @Test
    public void liveTvOffersTheStoreToANonSubscriber() throws Exception {
        // Ana's session, from the sign-in before, is not taken for Rui's.
        s.app.preferences.edit().clear().commit();
        // Rui has no subscription, so live TV offers the store instead of playing.
        s = new SignedIn("ruicosta", "segredo2");
        MainActivity main = s.startApp();
        main.findViewById(R.id.streamButton).performClick();

        GenericDialogFragment offer = dialog(main);
        assertEquals(main.getString(R.string.LIVE_TV_NOT_SUBSCRIBER), text(offer));
        offer.getDialog().findViewById(R.id.genericDialogPositiveButton).performClick();
        SignedIn.shown(main, StoreFragment.class);
    }

    @Test
    public void aStreamErrorShowsItsDialog() throws Exception {
        MainActivity main = s.startApp();
        // With the server stopped the stream request fails. A dialog must explain why, and no
        // player may be started.
        s.server.stop();
        main.findViewById(R.id.streamButton).performClick();

        assertEquals(main.getString(R.string.STREAM_TITLE_NOT_PORTUGAL), text(dialog(main)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theProfileButtonOpensTheProfileAndTheTabBarSwitchesTabs() throws Exception {
        MainActivity main = s.startApp();
        // The profile opens on top of home, so back returns to home before the tabs are tried.
        main.findViewById(R.id.profileButton).performClick();
        SignedIn.shown(main, ProfileFragment.class);
        main.onBackPressed();

        SignedIn.shown(main, HomeFragment.class);
        main.findViewById(R.id.tabFeedButton).performClick();
        SignedIn.shown(main, InfluencersFragment.class);
        main.findViewById(R.id.tabCommunitiesButton).performClick();
        SignedIn.shown(main, CommunitiesFragment.class);
        main.findViewById(R.id.tabStoreButton).performClick();
        SignedIn.shown(main, StoreFragment.class);
        main.findViewById(R.id.tabHomeButton).performClick();
        SignedIn.shown(main, HomeFragment.class);
    }
}
