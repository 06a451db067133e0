/*
 * Drives the video player screen under Robolectric against the test backend, which serves the
 * clip. It checks the screen by the player events logged to FirebaseAnalytics and by the player
 * view's state. Each test opens the screen with open, advances the clock with play or
 * TestBackend.idleFor, and ends with pause, stop and destroy so the player is released. A shadow
 * SurfaceView gives the player a surface. Failures come from stopping the backend before opening,
 * and offline from clearing the active network.
 */
package pt.iol.likeme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.longtailvideo.jwplayer.core.PlayerState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import pt.iol.likeme.TestBackend;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JWPlayerActivityTest.DeviceSurfaceView.class)
public class JWPlayerActivityTest {
    /**
     * anErrorWhileOnlineLoadsTheVideoAgainOnce replaces this when it starts the backend again.
     */
    private StubServer server;

    /** A device's SurfaceView: its holder always has a Surface (Robolectric's has none). */
    @Implements(SurfaceView.class)
    public static class DeviceSurfaceView extends ShadowSurfaceView {
        /**
         * There is one holder per shadowed view, so every getHolder call on that view returns the
         * same Surface.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Before
    public void startBackend() throws Exception {
        server = TestBackend.start();
    }

    /** Opens the player with the extras the app's video taps give it. */
    private ActivityController<JWPlayerActivity> open(String adUrl) {
        // The test backend serves the clip, so stopping the backend makes loading it fail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JWPlayerActivity.class)
                .putExtra("video_url", server.baseUrl() + "media/clip.wav")
                .putExtra("video_title", "Ensaio");
        if (adUrl != null) {
            // These extras are added only when there is an ad, so a null adUrl opens the player
            // with no pre-roll.
            intent.putExtra("ad_url", adUrl).putExtra("isVast", true);
        }
        return Robolectric.buildActivity(JWPlayerActivity.class, intent).setup();
    }

    /** The player events the screen has reported, by category. */
    private static List<String> playerEvents() {
        List<String> events = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents()) {
            // Only player events count, and their category names what happened, in the order
            // logged.
            if (event.name.equals("Event_player")) {
                events.add(event.params.getString("category"));
            }
        }
        return events;
    }

    /** Lets the player run (its playback thread goes by Robolectric's clock) until done holds. */
    private static void play(BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds of 20 ms of clock time, 20 s in all. Each round also sleeps
        // briefly in real time so the playback thread can act on the advanced clock. The final
        // assert fails the test if done never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            TestBackend.idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean back(JWPlayerActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs whatever the key handling posted before isFinishing is read.
        TestBackend.idle();
        return activity.isFinishing();
    }

    @Test
    public void theVideoPreparesAndPlays() throws Exception {
        ActivityController<JWPlayerActivity> player = open(null);
        play(() -> player.get().playerView.getState() == PlayerState.PLAYING);
        play(() -> playerEvents().contains("JW Player Video Completes"));

        // Exactly these two events, in this order, so no error and no second play was logged.
        assertEquals(List.of("JW Player Video Plays", "JW Player Video Completes"), playerEvents());
        player.pause().stop().destroy();
    }

    @Test
    public void anErrorWhileOnlineLoadsTheVideoAgainOnce() throws Exception {
        server.stop();
        ActivityController<JWPlayerActivity> player = open(null);
        // The two events are the failed first load and the failed reload, with the network still
        // reported as connected.
        play(() -> playerEvents().size() == 2);

        // The video failed again when loaded again: it is not loaded a third time, though the
        // backend is back.
        server = TestBackend.start();
        // 250 rounds give the screen 5 s of clock time in which a third load could have appeared.
        for (int i = 0; i < 250; i++) {
            TestBackend.idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertEquals(List.of("JW Player Video Error", "JW Player Video Error"), playerEvents());
        player.pause().stop().destroy();
    }

    @Test
    public void anErrorWhileOfflineOffersTheWifiSettings() throws Exception {
        server.stop();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the failure counts as offline, so the screen offers a dialog
        // instead of loading again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<JWPlayerActivity> player = open(null);
        play(() -> player.get().getSupportFragmentManager().findFragmentByTag("dialogFragment") != null);

        GenericDialogFragment dialog = (GenericDialogFragment) player.get().getSupportFragmentManager().findFragmentByTag("dialogFragment");
        assertEquals("wifiSettingsAction", dialog.getArguments().getString("dialogAction"));
        player.pause().stop().destroy();
    }

    @Test
    public void turningTheDeviceTogglesFullscreen() throws Exception {
        ActivityController<JWPlayerActivity> player = open(null);
        // Changing the qualifiers alone does not notify the activity; configurationChange delivers
        // the landscape configuration to it.
        RuntimeEnvironment.setQualifiers("+land");
        player.configurationChange();
        assertTrue(player.get().playerView.getFullscreen());

        RuntimeEnvironment.setQualifiers("+port");
        player.configurationChange();
        assertFalse(player.get().playerView.getFullscreen());
        player.pause().stop().destroy();
    }

    @Test
    public void backLeavesFullscreenFirst() throws Exception {
        ActivityController<JWPlayerActivity> player = open(null);
        RuntimeEnvironment.setQualifiers("+land");
        player.configurationChange();

        // The first back press only leaves fullscreen and keeps the screen open; the second press
        // finishes it.
        assertFalse(back(player.get()));
        assertFalse(player.get().playerView.getFullscreen());
        assertTrue(back(player.get()));
        player.pause().stop().destroy();
    }

    @Test
    public void aPreRollAdThatNeverStartsGivesWayToTheVideoAfterSixSeconds() throws Exception {
        ActivityController<JWPlayerActivity> player = open("https://ads.example.org/preroll.xml");
        // 5900 ms is just short of the six-second ad timeout, so nothing has played and no event
        // is logged yet.
        TestBackend.idleFor(Duration.ofMillis(5900));
        assertEquals(PlayerState.IDLE, player.get().playerView.getState());
        assertEquals(List.of(), playerEvents());

        // Once the timeout passes, the video itself starts and logs its play event.
        play(() -> playerEvents().contains("JW Player Video Plays"));
        player.pause().stop().destroy();
    }

    @Test
    public void closingThePlayerCancelsItsAdTimeout() throws Exception {
        ActivityController<JWPlayerActivity> player = open("https://ads.example.org/preroll.xml");
        // Lets the ad timeout be scheduled before the screen is closed.
        TestBackend.idle();
        player.pause().stop().destroy();

        // 6100 ms passes the six seconds. The player staying IDLE shows the timeout did not fire
        // after destroy.
        TestBackend.idleFor(Duration.ofMillis(6100));
        assertEquals(PlayerState.IDLE, player.get().playerView.getState());
    }
}
