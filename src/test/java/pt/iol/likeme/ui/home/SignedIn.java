/*
 * Test fixture that starts a fresh stub backend, signs a user in through the app's repositories,
 * waits until the settings are loaded, and then offers static helpers that drive the real
 * MainActivity under Robolectric. The constructor's order matters: the backend runs first, then
 * sign-in, then the settings load, so any screen built later finds a session and settings in
 * place. The helpers all follow one pattern. They change the view state, call layout so that
 * ListView and RecyclerView create their row views, and then read those views back. Each wait goes
 * through TestBackend.await with a condition.
 */
package pt.iol.likeme.ui.home;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import pt.iol.likeme.R;
import pt.iol.likeme.TestBackend;
import pt.iol.likeme.home.FeedSection;
import pt.iol.likeme.home.HomeResponse;
import pt.iol.likeme.repository.Services;
import pt.iol.likeme.ui.MainActivity;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.home.adapters.HomeAdapter;
import stub.backend.StubServer;

/**
 * For the screen tests: a fresh stub backend, a user signed in with the settings loaded (as the
 * sign-in screens leave the app), and the app's MainActivity on the home screen.
 */
public final class SignedIn {
    /**
     * The stub backend started for this fixture; tests publish posts and change server data
     * through it.
     */
    public final StubServer server;
    /** The app's repositories, as DaggerAppComponent builds them. */
    public final BaseFragment app;

    /**
     * The await blocks until getSettings() is non-null, so the constructor returns only once the
     * settings load has finished.
     */
    public SignedIn(String user, String password) throws Exception {
        server = TestBackend.start();
        app = Services.signedIn(user, password);
        app.configCache.loadSettings();
        TestBackend.await(() -> app.configCache.getSettings() != null);
    }

    /**
     * The fixture for the account most screen tests use.
     */
    public static SignedIn ana() throws Exception {
        return new SignedIn("ana.sousa", "segredo1");
    }

    /** MainActivity started and its home list filled from the server. */
    public MainActivity startApp() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist before the list is looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.homeList);
        // Two conditions must hold together: the list adapter has rows, and the feed repository
        // has cached the home response under "st_home".
        TestBackend.await(() -> !list.getAdapter().isEmpty()
                && app.feedRepository.cache.get("st_home", HomeResponse.class) != null);
        // Without a measure and layout pass the ListView creates no child views, so row and
        // getChildAt would find nothing.
        layout(main);
        return main;
    }

    /** The screen in the app's content frame, once it is the expected one. */
    public static <T extends Fragment> T shown(MainActivity main, Class<T> screen) throws Exception {
        // Fragment transactions run later, so the wait continues until the content frame holds an
        // instance of the requested class; an absent or different fragment keeps it waiting.
        TestBackend.await(() -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.loggedContentFrame)));
        layout(main);
        return screen.cast(main.getSupportFragmentManager().findFragmentById(R.id.loggedContentFrame));
    }

    /** Lays the screen out as a 1080 px wide phone would. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Both specs are EXACTLY, so the decor view takes 1080 by 1920 whatever its children ask
        // for; layout then places it at the origin at that measured size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    /** The home sections, in the order the home list shows them. */
    public static List<String> sections(MainActivity main) {
        List<String> keys = new ArrayList<>();
        // Reads the adapter's items directly and keeps each FeedSection's title, so the keys are
        // section titles in adapter order; the cast needs the list's adapter to be a HomeAdapter
        // itself.
        for (FeedSection section : ((HomeAdapter) ((ListView) main.findViewById(R.id.homeList)).getAdapter()).items) {
            keys.add(section.title);
        }
        return keys;
    }

    /** Scrolls the home list to a section and returns its row. */
    public static View scrollHomeTo(MainActivity main, String key) {
        // The key is matched against section titles; a title that is not listed gives indexOf -1,
        // and that value is passed on unchanged.
        return row(main, main.findViewById(R.id.homeList), sections(main).indexOf(key));
    }

    /** Scrolls a list to a row and returns the row's view. */
    public static View row(Activity activity, ListView list, int position) {
        // setSelection only records the target; the layout pass that follows makes the list create
        // the rows around it.
        list.setSelection(position);
        layout(activity);
        // getChildAt takes an index among the views on screen, not an adapter position: position
        // 12 with first visible position 10 gives child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls a list to its end, where the screens load their next page. */
    public static void scrollToEnd(Activity activity, ListView list) {
        // getCount includes header and footer views, so count - 1 selects the last item, which is
        // the footer when there is one: 31 rows plus a footer gives 32 and selects 31.
        list.setSelection(list.getCount() - 1);
        layout(activity);
    }

    /** Whether the list's loading footer is hidden, as the screens leave it when no page is in flight. */
    public static boolean paged(ListView list) {
        // Needs the list to have a header or footer so its adapter is a HeaderViewListAdapter, and
        // the last item to be the footer holding loadingImage.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // For a footer position getView returns the footer view itself, so its visibility can be
        // read without scrolling.
        return adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.loadingImage).getVisibility() == View.GONE;
    }

    /** The rows of a list, without its header and footer. */
    public static ListAdapter rows(ListView list) {
        // The wrapped adapter counts only the data rows, so position 0 here is the first row after
        // any header.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The text each row shows in the given view. */
    public static List<String> texts(ListView list, int viewId) {
        List<String> texts = new ArrayList<>();
        // Each row's view is built afresh with no recycled view, so rows off screen are read too;
        // the view found by viewId must be a TextView or the cast fails.
        for (int i = 0; i < rows(list).getCount(); i++) {
            texts.add(((TextView) rows(list).getView(i, null, list).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    /** Pulls a list down to refresh it, as a finger would: the layout calls the screen's listener. */
    public static void pull(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /** Scrolls a horizontal strip to an item and taps the given view of it. */
    public static void tap(RecyclerView strip, int position, int viewId) {
        // The item may lie off screen; scrolling and then measuring and laying out at the strip's
        // current size makes the RecyclerView bind a view holder for it.
        strip.scrollToPosition(position);
        strip.measure(View.MeasureSpec.makeMeasureSpec(strip.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(strip.getHeight(), View.MeasureSpec.EXACTLY));
        strip.layout(strip.getLeft(), strip.getTop(), strip.getRight(), strip.getBottom());
        // findViewHolderForAdapterPosition gives null when the item has no bound view, so this
        // relies on the scroll having brought the item inside the strip.
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }
}
