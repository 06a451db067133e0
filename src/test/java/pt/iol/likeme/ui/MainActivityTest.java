/*
 * Runs MainActivity under Robolectric with an account signed in against the test backend. It
 * covers screen tracking in FirebaseAnalytics and Gemius, the android-rate prompt, and the
 * forced-update check driven by server settings. It also covers progress dialogs and sounds driven
 * by event bus posts, the no-network dialog, and the actions of GenericDialogFragment. Tests call
 * start to build and resume the activity, then find dialogs by fragment tag and click their views.
 * leave pauses the activity afterwards.
 */
package pt.iol.likeme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.gemius.sdk.audience.AudienceEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pt.iol.likeme.R;
import pt.iol.likeme.TestBackend;
import pt.iol.likeme.repository.Services;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.base.support.PlaySoundEvent;
import pt.iol.likeme.ui.base.support.ShowProgressDialogEvent;
import pt.iol.likeme.ui.profile.fragments.ProfileFragment;
import pt.iol.likeme.ui.store.fragments.StoreFragment;
import stub.backend.StubServer;

/** The services every screen of MainActivity leans on: analytics, rating, update check, dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * A bare BaseFragment filled by Services.signedIn, used here for its event bus.
     */
    private BaseFragment app;
    /**
     * Null until start runs. A test that destroys the activity itself sets it back to null, so
     * leave skips it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        server = TestBackend.start();
        app = Services.signedIn("ana.sousa", "segredo1");
    }

    @After
    public void leave() {
        // Paused, as a device would on leaving the screen: its dialogs close.
        if (controller != null) {
            controller.pause();
        }
    }

    private void start() {
        // setup takes the activity through create, start and resume, as on a launch.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    private void tapPositive(DialogFragment dialog) {
        dialog.getDialog().findViewById(R.id.genericDialogPositiveButton).performClick();
    }

    @Test
    public void pageViewsAndEventsReachTheAnalytics() throws Exception {
        start();
        // The tab switch is asynchronous, so the test waits for StoreFragment in the content frame
        // before reading the tracked screen.
        main.findViewById(R.id.tabStoreButton).performClick();
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.loggedContentFrame) instanceof StoreFragment);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        assertEquals("Store", analytics.getCurrentScreen());
        List<AudienceEvent> hits = AudienceEvent.getSentEvents(context);
        // The last Gemius hit sent must carry the screen name among its extra parameters.
        assertTrue(hits.get(hits.size() - 1).getExtraParameters().containsValue("Store"));

        main.findViewById(R.id.store_credits_gold).performClick();
        TestBackend.await(() -> dialog("dialogFragment") != null);
        dialog("dialogFragment").getDialog().findViewById(R.id.option_mb).performClick();
        List<FirebaseAnalytics.LoggedEvent> events = analytics.getLoggedEvents();
        // The reduce keeps the last fb_event logged, which is the one from tapping the MB option.
        Bundle event = events.stream().filter(e -> e.name.equals("fb_event")).reduce((a, b) -> b).get().params;
        assertEquals("Store", event.getString("category"));
        assertEquals("selectMethodMB", event.getString("action"));
    }

    @Test
    public void theRatingPromptShowsAfterThreeDaysAndTenLaunches() throws Exception {
        // android-rate keeps the first context it is given for the life of the process: a fresh
        // process here, as each test has a fresh application.
        Field rate = AppRate.class.getDeclaredField("singleton");
        rate.setAccessible(true);
        // Clearing the static field makes AppRate build a new singleton from this test's context.
        rate.set(null, null);
        // The state android-rate keeps after nine launches over four days.
        context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L)
                .putInt("android_rate_launch_times", 9).commit();
        start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(context.getString(hotchemi.android.rate.R.string.rate_dialog_title), shadowOf(prompt).getTitle().toString());
    }

    @Test
    public void aRequiredUpdateOpensTheStoreListing() throws Exception {
        server.setSetting("android-version", "1.3.0");
        // Both settings are set to the same version. The dialog text checked below is the
        // required-update one.
        server.setSetting("android-min-version", "1.3.0");
        start();
        TestBackend.await(() -> dialog("dialogFragment") instanceof GenericDialogFragment);
        DialogFragment update = dialog("dialogFragment");
        assertEquals(context.getString(R.string.UPDATE_REQUIRED_TEXT), text(update, R.id.genericDialogDescription));
        assertEquals(context.getString(R.string.UPDATE_APP), text(update, R.id.genericDialogPositiveButton));
        tapPositive(update);
        // The positive button starts an activity whose data is the market details URI for this
        // app's package.
        Intent store = shadowOf(context).getNextStartedActivity();
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
    }

    @Test
    public void theProgressDialogShowsOnIntPairAndHidesOnEmptyMarker() {
        start();
        // Two string ids show the dialog. The assertions right after each post run without idling
        // the looper.
        app.eventBus.post(new ShowProgressDialogEvent(R.string.GENERIC_AWAIT, R.string.GENERIC_AWAIT));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        app.eventBus.post(new HideProgressDialogEvent());
        // The event with no arguments hides the same dialog instance.
        assertFalse(progress.isShowing());
    }

    @Test
    public void aSentMessagePlaysItsSound() {
        start();
        // What the chat screens post once a message is sent.
        app.eventBus.post(new PlaySoundEvent("send_message_sound"));
        // The sound name in the event selects the raw resource of the same name in the activity's
        // sound pool.
        assertTrue(shadowOf(main.soundPool).wasResourcePlayed(R.raw.send_message_sound));
    }

    @Test
    public void aClosedScreenIsNoLongerHandedToThePushHelpers() {
        start();
        controller.pause().stop().destroy();
        // Already destroyed, so leave must not pause it.
        controller = null;
        // destroy clears the static instance, so nothing still holds the closed activity.
        assertNull(MainActivity.getInstance());
    }

    @Test
    public void offlineTheNoNetworkDialogOpensTheWifiSettings() throws Exception {
        // At most one such dialog shows per process (a static flag): a fresh process here.
        Field shown = GenericDialogFragment.class.getDeclaredField("dialogShown");
        shown.setAccessible(true);
        // Reset so this test's dialog is not skipped because another test already showed one.
        shown.set(null, false);
        server.stop();
        // With the backend stopped and no active network, loading fails while offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        TestBackend.await(() -> dialog("noNetworkDialogFragment") != null);
        tapPositive(dialog("noNetworkDialogFragment"));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(context).getNextStartedActivity().getAction());
    }

    @Test
    public void genericDialogActionsReachTheirHandlers() throws Exception {
        start();
        show("goToStore");
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.loggedContentFrame) instanceof StoreFragment);

        // Logout is the profile screen's: it opens the sign-in screen once the server has answered.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.loggedContentFrame, new ProfileFragment()).commitNow();
        show("logout");
        // Logout waits for the server's answer, so the started activity is awaited rather than
        // read at once.
        assertEquals(InitActivity.class.getName(), TestBackend.awaitStarted().getComponent().getClassName());

        show("updateRecommended");
        // getNextStartedActivity removes the intent it returns, so the queue is empty again before
        // dismissAction is checked.
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(context).getNextStartedActivity().getDataString());

        show("dismissAction");
        // Dismissing starts no activity.
        assertNull(shadowOf(context).getNextStartedActivity());

        // One Cancel tap is tracked once, as its negative action.
        Bundle cancel = new Bundle();
        cancel.putString("dialogAnalyticsCategory", "Feed");
        cancel.putString("dialogAnalyticsNegativeAction", "cancelSubscriptionStream");
        show(cancel, R.id.genericDialogNegativeButton);
        // The count must be exactly 1; a tap tracked twice would give 2.
        assertEquals(1, FirebaseAnalytics.getInstance(context).getLoggedEvents().stream()
                .filter(e -> e.name.equals("fb_event") && "cancelSubscriptionStream".equals(e.params.getString("action"))).count());
    }

    /** Shows a generic dialog with this action, as the screens do, and taps its positive button. */
    private void show(String action) throws Exception {
        Bundle arguments = new Bundle();
        arguments.putString("dialogAction", action);
        show(arguments, R.id.genericDialogPositiveButton);
    }

    /** Shows a generic dialog with these arguments and taps the given button of it. */
    private void show(Bundle arguments, int button) throws Exception {
        DialogFragment dialog = new GenericDialogFragment();
        dialog.setArguments(arguments);
        dialog.show(main.getSupportFragmentManager(), "dialogFragment");
        // Showing is asynchronous, and the button exists only once the dialog is up.
        TestBackend.await(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        dialog.getDialog().findViewById(button).performClick();
        // Each call adds a new dialog under dialogFragment. Waiting here for it to close keeps two
        // from being shown at once.
        TestBackend.await(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }
}
