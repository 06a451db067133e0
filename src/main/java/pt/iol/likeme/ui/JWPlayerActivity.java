/*
 * Plays one video or live stream in a JW Player view, configured from intent extras, with an
 * optional single pre-roll ad from VAST or IMA. An ad request starts a timer that restarts
 * playback without the ad unless the ad begins within adTimeoutMs, and an ad error restarts it at
 * once. A video error reloads the content without ads once while online, or shows a network dialog
 * while offline. The player follows the activity's resume, pause and destroy calls, and ad and
 * video events go to analytics.
 */
package pt.iol.likeme.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

import pt.iol.likeme.AppApplication;
import pt.iol.likeme.R;
import pt.iol.likeme.repository.ConfigCache;
import pt.iol.likeme.repository.UserManager;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

public class JWPlayerActivity extends FragmentActivity {

    public UserManager userManager;
    public ConfigCache configCache;
    public FirebaseAnalytics analytics;

    @BindView(R.id.jwplayer)
    JWPlayerView playerView;
    /**
     * Read from the "video_url" extra. getStringExtra returns null when the extra is absent, which
     * replaces this empty default.
     */
    private String videoUrl = "";
    /**
     * Appended to the "Stream" page view name in onResume.
     */
    private String titleSuffix = "";
    private String adUrl = "";
    /**
     * When true, player controls are hidden and play events are tracked under the program label.
     */
    private boolean isStream = false;
    /**
     * Chooses a VAST ad source instead of IMA for the pre-roll.
     */
    private boolean isVast = false;
    /**
     * Wait from an ad request to a forced restart without the ad, in milliseconds.
     */
    private final int adTimeoutMs = 6000;
    /**
     * Created during construction on the main thread, so retryRunnable runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Restarts playback without ads; one instance is reused so the same Runnable can be posted and
     * removed.
     */
    private Runnable retryRunnable;
    /** Set when an error has loaded the video again; a play clears it. */
    private boolean reloadedOnError;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, since bind looks up R.id.jwplayer in it.
        setContentView(R.layout.activity_jwplayer);

        ((AppApplication) getApplication()).appComponent.inject(this);
        ButterKnife.bind(this);

        analytics = FirebaseAnalytics.getInstance(this);

        // Keeps the screen on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String videoTitle = "";
        Intent intent = getIntent();
        // Without an intent, every setting keeps its default and no ad is scheduled.
        if (intent != null) {
            isStream = intent.getBooleanExtra("is_stream", false);
            videoUrl = intent.getStringExtra("video_url");
            videoTitle = intent.getStringExtra("video_title");
            adUrl = intent.getStringExtra("ad_url");
            isVast = intent.getBooleanExtra("isVast", false);
        }

        // For example, the title "Jornal" gives ": Jornal" and the page view "Stream: Jornal". A
        // null or empty title leaves just "Stream".
        if (videoTitle != null && !videoTitle.isEmpty()) {
            titleSuffix = ": " + videoTitle;
        } else {
            titleSuffix = "";
        }

        retryRunnable = this::restartPlayback;

        PlaylistItem pi = new PlaylistItem(videoUrl);

        // A schedule with one "pre" break is attached only when adUrl is non-empty.
        if (adUrl != null && !adUrl.isEmpty()) {
            AdSource adSource = AdSource.IMA;
            if (isVast) {
                adSource = AdSource.VAST;
            }
            AdBreak ad = new AdBreak("pre", adSource, adUrl);
            List<AdBreak> schedule = new ArrayList<>();
            schedule.add(ad);
            pi.setAdSchedule(schedule);
        }

        playerView.load(pi);
        // Streams get no controls.
        playerView.setControls(!isStream);
        playerView.play();

        // This listener only logs; the second error listener below handles the recovery.
        playerView.addOnErrorListener(errorEvent -> {
            Log.e("CENAS", "errorEvent" + errorEvent.getMessage());
        });

        // Each ad request schedules restartPlayback after 6000 ms. An ad play, an ad error or
        // onDestroy cancels the timer first; otherwise playback is rebuilt without the ad.
        playerView.addOnAdRequestListener(adRequestEvent -> {
            if (retryRunnable != null) {
                handler.postDelayed(retryRunnable, adTimeoutMs);
            }
        });

        // The ad has started, so the pending timeout restart is cancelled.
        playerView.addOnAdPlayListener(adPlayEvent -> {
            if (handler != null && retryRunnable != null) {
                handler.removeCallbacks(retryRunnable);
            }
        });

        playerView.addOnAdImpressionListener(adImpressionEvent -> {
            AnalyticsTracker.trackPlayerEvent(analytics, "JW Player Ad Impression", "Impression", "pre");
        });

        playerView.addOnAdCompleteListener(adCompleteEvent -> {
            AnalyticsTracker.trackPlayerEvent(analytics, "JW Player Ad Complete", "Complete", "pre");
        });

        playerView.addOnPlayListener(playEvent -> {
            // Clearing the flag here lets a later error after a successful play reload the content
            // once more.
            reloadedOnError = false;
            if (isStream) {
                AnalyticsTracker.trackPlayerEvent(analytics, "Play Programa", "Play", "Video");
            } else {
                AnalyticsTracker.trackPlayerEvent(analytics, "JW Player Video Plays", "Play", "Video");
            }
        });

        playerView.addOnCompleteListener(completeEvent -> {
            AnalyticsTracker.trackPlayerEvent(analytics, "JW Player Video Completes", "Complete", "Video");
        });

        // The ad failed, so the timer is cancelled and restartPlayback runs at once instead of
        // waiting 6000 ms.
        playerView.addOnAdErrorListener(adErrorEvent -> {
            AnalyticsTracker.trackPlayerEvent(analytics, "JW Player Ad Error", "Error: " + adErrorEvent.getMessage(), "pre");
            if (handler != null && retryRunnable != null) {
                handler.removeCallbacks(retryRunnable);
            }
            restartPlayback();
        });

        // With a connected network, the content is reloaded without its ad schedule, once until it
        // plays again. With no connection, a dialog offers the Wi-Fi settings action instead.
        playerView.addOnErrorListener(errorEvent -> {
            AnalyticsTracker.trackPlayerEvent(analytics, "JW Player Video Error", "Error: " + errorEvent.getMessage(), "Video");

            // A null active network or any state other than CONNECTED takes the offline dialog
            // branch.
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                // While the flag is set, a further error with no play in between triggers no
                // reload, which stops a reload loop.
                if (!reloadedOnError) {
                    reloadedOnError = true;
                    // A fresh item with no ad schedule, so the reload skips the pre-roll.
                    PlaylistItem item = new PlaylistItem(videoUrl);
                    playerView.load(item);
                    playerView.play();
                }
            } else {
                Bundle args = new Bundle();
                args.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "NETWORK_UNAVAILABLE", getResources().getString(R.string.NETWORK_UNAVAILABLE)));
                args.putString("dialogText", ContentText.getTextOrDefault(configCache, "NETWORK_UNAVAILABLE_MESSAGE", getResources().getString(R.string.NETWORK_UNAVAILABLE_MESSAGE)));
                args.putString("dialogPositiveText", ContentText.getTextOrDefault(configCache, "NETWORK_UNAVAILABLE_SETTINGS", getResources().getString(R.string.NETWORK_UNAVAILABLE_SETTINGS)));
                args.putString("dialogAction", "wifiSettingsAction");
                DialogFragment dialog = new GenericDialogFragment();
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "dialogFragment");
            }

            // This check runs in both the online and offline cases. An ExoPlayer
            // BehindLiveWindowException means the position fell behind a live stream's window, so
            // the whole player is set up again.
            if (errorEvent.getMessage().equals("com.google.android.exoplayer2.source.BehindLiveWindowException")) {
                restartPlayback();
            }
        });

        playerView.addOnAdClickListener(adClickEvent -> {
            AnalyticsTracker.trackPlayerEvent(analytics, "JW Player Ad Click", "Click", "pre");
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Fullscreen follows the landscape orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playerView.setFullscreen(true, true);
        } else {
            playerView.setFullscreen(false, true);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Exit fullscreen when the player is fullscreen.
                if (playerView.getFullscreen()) {
                    playerView.setFullscreen(false, false);
                    return false;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page view is sent on every resume, not only the first.
        AnalyticsTracker.trackPageview(analytics, this, "Stream" + titleSuffix);
        // The player view needs the activity's resume and pause calls to pause and resume its own
        // playback.
        playerView.onResume();
    }

    @Override
    public void onPause() {
        playerView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancels a pending ad timeout and releases the player before the activity is destroyed.
        handler.removeCallbacks(retryRunnable);
        playerView.onDestroy();
        super.onDestroy();
    }

    /**
     * Sets the player up again from a new configuration whose playlist holds only videoUrl with no
     * ad schedule, so any pending pre-roll is dropped. Controls are applied again after setup. The
     * ad timeout, an ad error and a BehindLiveWindowException all call this method.
     */
    public final void restartPlayback() {
        List<PlaylistItem> playlist = new ArrayList<>();
        playlist.add(new PlaylistItem(videoUrl));
        PlayerConfig playerConfig = new PlayerConfig.Builder().playlist(playlist).build();

        playerView.setup(playerConfig);
        playerView.setControls(!isStream);
        playerView.play();
    }

}
