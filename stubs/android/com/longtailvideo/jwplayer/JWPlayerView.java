// Stand-in for the JW Player SDK's JWPlayerView (the SDK is not served here). It plays through the
// app's own player code (ExoPlayerController, which makes an ExoPlayer per item), shows
// ExoPlayer's control bar when controls are on, and hands the player's events to the app's
// listeners. Its ad service is a plain stand-in that plays no ad: an item with an ad schedule only
// sends the ad request and waits, so no ad play, impression, complete, click or ad error event is
// ever sent. Fullscreen hides the system bars; the stand-in turns no screen.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.longtailvideo.jwplayer.c.DefaultLoadControlProvider;
import com.longtailvideo.jwplayer.c.ExoPlayerController;
import com.longtailvideo.jwplayer.c.Playback;
import com.longtailvideo.jwplayer.c.PlayerWrapper;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerConfigHolder;
import com.longtailvideo.jwplayer.core.PlayerEventHub;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.AdRequestEvent;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ControlBarVisibilityEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JWPlayerView extends FrameLayout {

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final PlayerConfigHolder configHolder = new PlayerConfigHolder();
  final ExoPlayerController controller;
  private final PlayerControlView controlView;

  private final List<VideoPlayerEvents.OnErrorListener> errorListeners =
      new CopyOnWriteArrayList<>();
  private final List<VideoPlayerEvents.OnPlayListener> playListeners =
      new CopyOnWriteArrayList<>();
  private final List<VideoPlayerEvents.OnCompleteListener> completeListeners =
      new CopyOnWriteArrayList<>();
  private final List<AdvertisingEvents.OnAdRequestListener> adRequestListeners =
      new CopyOnWriteArrayList<>();

  private boolean playWhenReady;
  private boolean controls = true;
  private boolean fullscreen;
  private PlayerState state = PlayerState.IDLE;

  private final Playback.EventListener playbackListener = new Playback.EventListener() {
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
      PlayerState previous = state;
      state = getState();
      if (state == PlayerState.PLAYING && previous != PlayerState.PLAYING) {
        for (VideoPlayerEvents.OnPlayListener listener : playListeners) {
          listener.onPlay(new PlayEvent());
        }
      } else if (state == PlayerState.COMPLETE && previous != PlayerState.COMPLETE) {
        for (VideoPlayerEvents.OnCompleteListener listener : completeListeners) {
          listener.onComplete(new CompleteEvent());
        }
      }
    }

    @Override
    public void onError(Exception error) {
      // The message names the exception at the root of the failure.
      Throwable cause = error;
      while (cause.getCause() != null) {
        cause = cause.getCause();
      }
      for (VideoPlayerEvents.OnErrorListener listener : errorListeners) {
        listener.onError(new ErrorEvent(cause.getClass().getName()));
      }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio) {
    }
  };

  /**
   * The SDK also has a JWPlayerView(Context, PlayerConfig) constructor; here there is only the
   * layout one, which starts with an empty default config.
   */
  public JWPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    configHolder.config = new PlayerConfig.Builder().build();
    controller = new ExoPlayerController(context, this, handler, configHolder,
        new DefaultLoadControlProvider());
    controller.eventHub = new PlayerEventHub();
    controller.playerCreatedListener = new ExoPlayerController.PlayerCreatedListener() {
      @Override
      public void onPlayerCreated(PlayerWrapper player) {
        player.addEventListener(playbackListener);
        controlView.setPlayer(player.exoPlayer);
        // Runs after the controller has added its subtitle view.
        handler.post(() -> controller.applyCaptionsConfig(configHolder.config));
      }
    };

    controlView = new PlayerControlView(context);
    controlView.addVisibilityListener(visibility -> controller.onControlBarVisibilityChanged(
        new ControlBarVisibilityEvent(visibility == VISIBLE)));
    controlView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop,
        oldRight, oldBottom) -> {
      PlayerEventHub hub = controller.eventHub;
      hub.panelHeight = bottom - top;
      hub.offset = getHeight() - bottom;
      for (PlayerEventHub.Listener listener : hub.listeners) {
        hub.refresh(listener);
      }
    });
    addView(controlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
        Gravity.BOTTOM));
  }

  /** Plays the first item of config's playlist, without keeping the items loaded before. */
  public void setup(PlayerConfig config) {
    configHolder.config = config;
    controller.releasePlayer(false);
    if (!config.getPlaylist().isEmpty()) {
      start(config.getPlaylist().get(0));
    }
  }

  /** Makes item the player's playlist and plays it. */
  public void load(PlaylistItem item) {
    List<PlaylistItem> playlist = configHolder.config.getPlaylist();
    playlist.clear();
    playlist.add(item);
    controller.releasePlayer(false);
    start(item);
  }

  private void start(PlaylistItem item) {
    state = PlayerState.IDLE;
    if (!item.getAdSchedule().isEmpty()) {
      // The ad service stand-in: the request goes out (after the caller has set its listeners) and
      // no ad ever comes, so the content waits until the caller loads it again.
      handler.post(() -> {
        for (AdvertisingEvents.OnAdRequestListener listener : adRequestListeners) {
          listener.onAdRequest(new AdRequestEvent());
        }
      });
      return;
    }
    controller.preparePlayer(item.getFile(), playWhenReady, -1, true, C.INDEX_UNSET, null, 1);
  }

  /**
   * Of the SDK's playback calls, such as play, pause, stop and seek, only play is here; pausing
   * happens only through onPause.
   */
  public void play() {
    playWhenReady = true;
    PlayerWrapper player = controller.player;
    if (player != null) {
      player.setPlayWhenReady(true);
      // A player stopped by an error loads again.
      if (player.exoPlayer.getPlaybackState() == Player.STATE_IDLE) {
        player.prepare();
      }
    }
  }

  public PlayerState getState() {
    PlayerWrapper player = controller.player;
    if (player == null) {
      return PlayerState.IDLE;
    }
    switch (player.getPlaybackState()) {
      case Player.STATE_BUFFERING:
        return PlayerState.BUFFERING;
      case Player.STATE_READY:
        return player.exoPlayer.getPlayWhenReady() ? PlayerState.PLAYING : PlayerState.PAUSED;
      case Player.STATE_ENDED:
        return PlayerState.COMPLETE;
      default:
        return PlayerState.IDLE;
    }
  }

  public void setControls(boolean controls) {
    this.controls = controls;
    if (controls) {
      controlView.show();
    } else {
      controlView.hide();
    }
  }

  /** With controls on, a touch shows or hides the control bar. */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!controls) {
      return super.onTouchEvent(event);
    }
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      if (controlView.isVisible()) {
        controlView.hide();
      } else {
        controlView.show();
      }
    }
    return true;
  }

  public void setFullscreen(boolean fullscreen, boolean allowRotation) {
    this.fullscreen = fullscreen;
    setSystemUiVisibility(fullscreen
        ? SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        : SYSTEM_UI_FLAG_VISIBLE);
  }

  public boolean getFullscreen() {
    return fullscreen;
  }

  /** Pauses, and keeps the player on a placeholder surface while the screen is away. */
  public void onPause() {
    PlayerWrapper player = controller.player;
    if (player != null) {
      player.restore(player.exoPlayer.getPlayWhenReady());
      player.setPlayWhenReady(false);
    }
    controller.suspendPlayer();
  }

  /** Puts the video back on screen and goes on playing if it played before the pause. */
  public void onResume() {
    controller.restorePlayer();
    PlayerWrapper player = controller.player;
    if (player != null && player.resumeOnRestore) {
      player.restore(false);
      play();
    }
  }

  public void onDestroy() {
    controlView.setPlayer(null);
    controller.releasePlayer(true);
    controller.audioCapabilitiesReceiver.unregister();
  }

  public void addOnErrorListener(VideoPlayerEvents.OnErrorListener listener) {
    errorListeners.add(listener);
  }

  public void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
    playListeners.add(listener);
  }

  public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
    completeListeners.add(listener);
  }

  public void addOnAdRequestListener(AdvertisingEvents.OnAdRequestListener listener) {
    adRequestListeners.add(listener);
  }

  // The stand-in ad service plays no ad, so these listeners are never called.

  public void addOnAdPlayListener(AdvertisingEvents.OnAdPlayListener listener) {
  }

  public void addOnAdImpressionListener(AdvertisingEvents.OnAdImpressionListener listener) {
  }

  public void addOnAdCompleteListener(AdvertisingEvents.OnAdCompleteListener listener) {
  }

  public void addOnAdErrorListener(AdvertisingEvents.OnAdErrorListener listener) {
  }

  public void addOnAdClickListener(AdvertisingEvents.OnAdClickListener listener) {
  }

}
