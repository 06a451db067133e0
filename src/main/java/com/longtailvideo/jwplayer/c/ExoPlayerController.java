/*
 * Builds and tears down the wrapped ExoPlayer for a JWPlayerView, and keeps its video surface,
 * subtitle view and caption style in step with it. preparePlayer posts creation of the surface and
 * subtitle views to the handler, builds a PlayerWrapper with a DRM callback found by matching the
 * URL against the playlist, registers this object as its listener and adds it to the event hub;
 * releasePlayer undoes that. A CountDownLatch created before the wrapper and counted down after it
 * makes the surface-ready callback wait until a player exists. suspendPlayer and restorePlayer
 * swap the real surface for a placeholder and back, and an audio capability change rebuilds the
 * player at its current position.
 */
package com.longtailvideo.jwplayer.c;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.video.PlaceholderSurface;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.CaptionsConfig;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.c.b.SurfaceReadyListener;
import com.longtailvideo.jwplayer.c.b.a.SurfaceViewVideoSurface;
import com.longtailvideo.jwplayer.c.b.a.TextureVideoSurface;
import com.longtailvideo.jwplayer.c.b.a.VideoSurface;
import com.longtailvideo.jwplayer.core.PlayerConfigHolder;
import com.longtailvideo.jwplayer.core.PlayerEventHub;
import com.longtailvideo.jwplayer.e.CaptionUtils;
import com.longtailvideo.jwplayer.events.ControlBarVisibilityEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.MediaSource;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ExoPlayerController implements AudioCapabilitiesReceiver.Listener,
    PlaybackProvider, Playback.EventListener, PlayerWrapper.Listener, PlayerEventHub.Listener,
    VideoPlayerEvents.OnControlBarVisibilityListener {

  private static final String LOG_TAG = "c";
  private final Handler handler;
  final Context context;
  private final PlayerConfigHolder playerConfigHolder;
  public final AudioCapabilitiesReceiver audioCapabilitiesReceiver;
  public PlayerEventHub eventHub;
  final JWPlayerView playerView;
  public PlayerCreatedListener playerCreatedListener;
  public AnalyticsListener analyticsListener;
  public PlayerWrapper player;
  /**
   * Headers from the last preparePlayer call, reused when an audio capability change rebuilds the
   * player.
   */
  public Map<String, String> requestHeaders;
  private LoadControlProvider loadControlProvider;

  /**
   * While true, preparePlayer returns the current player instead of building one.
   */
  public boolean preparing;
  /**
   * Set from control bar events; when false, onSubtitleOffset divides the bottom padding by eight.
   */
  private boolean controlBarVisible;
  /**
   * True from suspendPlayer until restorePlayer; while set, preparePlayer attaches no new surface.
   */
  private boolean surfaceDetached;
  /**
   * Makes the non-forced branch of onCues deselect renderer 2 only once per prepared player;
   * preparePlayer resets it.
   */
  private boolean captionsPending;
  /**
   * Renderer 0 selection saved by suspendPlayer, or -1 when nothing is saved.
   */
  private int savedVideoTrack = -1;
  private String mediaUrl;

  /**
   * One cookie manager for the process, accepting cookies only from the original server; each
   * constructor installs it as the default CookieHandler if it is not already.
   */
  private final static CookieManager COOKIE_MANAGER = new CookieManager();

  static {
    COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  private VideoSurface videoSurface;
  private AspectRatioFrameLayout aspectRatioLayout;
  /**
   * A fresh latch per preparePlayer; onSurfaceReady blocks on it until the PlayerWrapper has been
   * built.
   */
  private CountDownLatch surfaceLatch;
  /**
   * Called by the video surface once it is ready. With no latch yet (no prepare has run) it does
   * nothing; otherwise it waits for the wrapper and hands it the surface.
   */
  private SurfaceReadyListener surfaceReadyListener = new SurfaceReadyListener() {
    @Override
    public final void onSurfaceReady() {
      try {
        if (surfaceLatch != null) {
          surfaceLatch.await();
          if (player != null) {
            player.setVideoSurface(videoSurface.getSurface());
          }
        }
      } catch (final InterruptedException e) {
        e.printStackTrace();
      }
    }
  };
  /**
   * Built lazily on the handler and inserted at index 1 of the player view, above the video layout
   * at index 0.
   */
  SubtitleView subtitleView;

  public ExoPlayerController(Context context, JWPlayerView playerView, Handler handler,
      PlayerConfigHolder playerConfigHolder, LoadControlProvider loadControlProvider) {
    this.context = context;
    this.playerView = playerView;
    this.handler = handler;
    this.playerConfigHolder = playerConfigHolder;
    this.loadControlProvider = loadControlProvider;

    // Registered at construction, so capability callbacks can arrive before any player exists;
    // onAudioCapabilitiesChanged returns early in that case.
    audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(context, this);
    audioCapabilitiesReceiver.register();
    if (CookieHandler.getDefault() != COOKIE_MANAGER) {
      CookieHandler.setDefault(COOKIE_MANAGER);
    }
  }

  @Override
  public void onAudioCapabilitiesChanged(final AudioCapabilities audioCapabilities) {
    if (player == null) {
      return;
    }
    // State is captured first because releasePlayer nulls both player and mediaUrl.
    boolean resumeOnRestore = player.resumeOnRestore;
    boolean playWhenReady = player.exoPlayer.getPlayWhenReady();
    long position = player.exoPlayer.getCurrentPosition();
    String url = mediaUrl;
    // False keeps the surface views attached for the rebuilt player.
    releasePlayer(false);

    // Callback true so playerCreatedListener sees the new wrapper; subtitle track is reset to
    // unset and speed to 1.
    preparePlayer(url, playWhenReady, position, true, C.INDEX_UNSET, requestHeaders, 1);
    player.restore(resumeOnRestore);
  }

  @Override
  public void onControlBarVisibilityChanged(final ControlBarVisibilityEvent event) {
    controlBarVisible = event.isVisible();
    // Asks the hub to refresh this listener after the visibility change.
    eventHub.refresh(this);
  }

  @Override
  public final Playback preparePlayer(String url, long position) {
    // Short form: paused, no creation callback, unset subtitle track, no headers, speed 1.
    return preparePlayer(url, false, position, false, C.INDEX_UNSET, null, 1);
  }

  public final Playback preparePlayer(String url, boolean playWhenReady, long position,
      boolean callback, final int subtitlesTrack, final Map<String, String> requestHeaders,
      float playbackSpeed) {

    if (preparing) {
      return player;
    }

    // Callers must releasePlayer before preparing again.
    if (player != null) {
      throw new IllegalStateException("There is still an active player for this ExoPlayerController!");
    }

    this.mediaUrl = url;
    this.requestHeaders = requestHeaders;


    // Created before the surface is attached so a surface that becomes ready first waits for the
    // wrapper.
    surfaceLatch = new CountDownLatch(1);

    // The views are built on the handler, so videoSurface may still be null further down; the
    // surface then reaches the player through surfaceReadyListener.
    if (videoSurface == null && !surfaceDetached) {
      attachSurface(playerConfigHolder.config.useTextureView());
    }

    if (subtitleView == null) {
      handler.post(new Runnable() {
        public void run() {
          FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
          params.gravity = Gravity.CENTER;
          subtitleView = new SubtitleView(context);
          subtitleView.setLayoutParams(params);
          playerView.addView(subtitleView, 1);
        }
      });
    }

    // Null when the playlist is missing or lists no matching file.
    MediaDrmCallback mediaDrmCallback = this.createDrmCallback(url);

    boolean allowCrossProtocolRedirects =
        this.playerConfigHolder.config.getAllowCrossProtocolRedirects();
    player = new PlayerWrapper(context, url, subtitlesTrack, allowCrossProtocolRedirects,
        requestHeaders, handler, mediaDrmCallback, loadControlProvider);

    // Releases any onSurfaceReady call waiting for the wrapper.
    surfaceLatch.countDown();

    player.setPlaybackSpeed(playbackSpeed);
    player.setPlayWhenReady(playWhenReady);
    player.addEventListener(this);
    player.setListener(this);
    if (analyticsListener != null) {
      player.addAnalyticsListener(analyticsListener);
    }
    // A negative position skips the seek.
    if (position >= 0) {
      player.seekTo(position);
    }
    // If the surface already exists and is valid it is attached now; otherwise the ready listener
    // attaches it later.
    if (videoSurface != null) {
      Surface surface = videoSurface.getSurface();
      if (surface.isValid()) {
        player.setVideoSurface(surface);
      }
    }
    player.prepare();
    eventHub.listeners.add(this);

    // Clears cues left from the previous item.
    postCues(Collections.<Cue>emptyList());
    captionsPending = false;

    // Notified only when the caller asked for it, as the rebuild path does.
    if (playerCreatedListener != null && callback) {
      playerCreatedListener.onPlayerCreated(player);
    }
    return player;
  }

  @Override
  public final void releasePlayer(boolean clearSurface) {
    mediaUrl = null;
    if (player != null) {
      player.playbackState = Player.STATE_IDLE;
      player.listener = null;
      player.exoPlayer.release();
      player = null;
    }
    if (eventHub != null) {
      eventHub.listeners.remove(this);
    }
    if (clearSurface) {
      detachSurface();
    }
  }

  /**
   * No-op unless suspendPlayer ran; reapplies the saved renderer 0 selection, reattaches a surface
   * if none exists, and clears the saved state.
   */
  public final void restorePlayer() {
    if (!surfaceDetached) {
      return;
    }

    if (player != null) {
      player.selectTrack(0, savedVideoTrack);
    }
    if (videoSurface == null) {
      attachSurface(playerConfigHolder.config.useTextureView());
    }
    savedVideoTrack = -1;
    surfaceDetached = false;
  }

  /**
   * On the handler, wraps a TextureView-based or SurfaceView-based surface in an
   * AspectRatioFrameLayout and inserts it at index 0 of the player view, behind the subtitles.
   */
  private void attachSurface(final boolean textureView) {
    handler.post(new Runnable() {
      public void run() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        aspectRatioLayout = new AspectRatioFrameLayout(context);
        aspectRatioLayout.setLayoutParams(params);

        videoSurface =
            textureView ? new TextureVideoSurface(context) : new SurfaceViewVideoSurface(context);
        videoSurface.getView().setLayoutParams(params);
        videoSurface.setSurfaceReadyListener(surfaceReadyListener);

        aspectRatioLayout.addView(videoSurface.getView());
        playerView.addView(aspectRatioLayout, 0);
      }


    });
  }

  /**
   * Saves the renderer 0 selection and gives the player a PlaceholderSurface, so it keeps a valid
   * surface while the real view is removed. The PlaceholderSurface call requires API 17.
   */
  public final void suspendPlayer() {
    if (player == null) {
      return;
    }
    // Set before detaching so a later preparePlayer does not attach a fresh surface.
    surfaceDetached = true;
    savedVideoTrack = player.getSelectedTrack(0);
    PlayerWrapper.clearSurface();
    Surface surface = PlaceholderSurface.newInstanceV17(context, false);
    // The placeholder goes in before the real view is removed, so the player is never left without
    // a surface.
    player.setVideoSurface(surface);
    detachSurface();
  }

  /**
   * Unhooks and removes the surface view immediately, but removing its layout from the player view
   * is posted to the handler; aspectRatioLayout keeps its reference.
   */
  private void detachSurface() {
    if (videoSurface != null) {
      videoSurface.setSurfaceReadyListener(null);
      aspectRatioLayout.removeView(videoSurface.getView());
      videoSurface = null;
    }
    handler.post(new Runnable() {
      public void run() {
        if (aspectRatioLayout != null) {
          playerView.removeView(aspectRatioLayout);
        }
      }
    });
  }

  /**
   * Runs on the handler and drops the cues if the subtitle view has not been created yet.
   */
  private void postCues(final List<Cue> cueList) {
    handler.post(new Runnable() {
      public void run() {
        if (subtitleView != null) {
          eventHub.refresh(ExoPlayerController.this);
          subtitleView.setCues(cueList);
        }
      }
    });
  }

  /**
   * Forced or empty cue lists are displayed. Any other list is not shown; the first one after a
   * prepare deselects renderer 2's track once.
   */
  @Override
  public final void onCues(List<Cue> cuesWithStyles, boolean forceUpdate) {

    if (forceUpdate || cuesWithStyles.isEmpty()) {
      postCues(cuesWithStyles);
    } else {
      if (!captionsPending) {
        captionsPending = true;
        player.selectTrack(2, -1);
      }
    }
  }

  /**
   * Padding is the share of the view's height above offset plus panel height. Example: height
   * 1000, panel 100, offset 50 gives 1 - 150/1000 = 0.85, and with the control bar hidden 0.85 / 8
   * = 0.10625.
   */
  @Override
  public final void onSubtitleOffset(int panelHeight, int offset) {
    if (subtitleView != null) {
      float padding = 1 - ((float) (offset + panelHeight) / subtitleView.getHeight());
      if (!controlBarVisible) {
        padding /= 8f;
      }
      if (subtitleView != null) {
        subtitleView.setBottomPaddingFraction(padding);
      }
    }
  }

  /**
   * Does nothing until the subtitle view exists. A missing captions config is replaced by a
   * default one that is also stored back into the PlayerConfig.
   */
  public final void applyCaptionsConfig(PlayerConfig config) {
    if (subtitleView == null) {
      return;
    }

    CaptionsConfig captionsConfig = config.getCaptionsConfig();
    if (captionsConfig == null) {
      // Create default config
      captionsConfig = new CaptionsConfig.Builder().build();
      config.setCaptionsConfig(captionsConfig);
    }

    int baseChannel = 0xFFFFFF & CaptionStyleCompat.DEFAULT.foregroundColor;
    // Font opacity is an int from 0 -> 100. The internal foreground color alpha value
    // is 0xFF * opacity percent.
    int alpha = 0xFF * captionsConfig.getFontOpacity() / 100;
    // The default style's RGB, with its alpha removed, is the fallback color.
    int fontColor = CaptionUtils.colorOrDefault(captionsConfig.getColor(), baseChannel);
    int fontColorWithAlpha = fontColor | (alpha << 24);

    baseChannel = 0xFFFFFF & CaptionStyleCompat.DEFAULT.backgroundColor;
    alpha = 0xFF * captionsConfig.getBackgroundOpacity() / 100;
    int backgroundColor = CaptionUtils.colorOrDefault(captionsConfig.getBackgroundColor(), baseChannel);
    int backgroundColorWithAlpha = backgroundColor | (alpha << 24);

    baseChannel = 0xFFFFFF & CaptionStyleCompat.DEFAULT.windowColor;
    alpha = 0xFF * captionsConfig.getWindowOpacity() / 100;
    int windowColor = CaptionUtils.colorOrDefault(captionsConfig.getWindowColor(), baseChannel);
    int windowColorWithAlpha = windowColor | (alpha << 24);

    int edgeType;
    // "uniform" maps to an outline edge; unrecognised strings keep the default edge type.
    switch (captionsConfig.getEdgeStyle()) {
      case "none":
        edgeType = CaptionStyleCompat.EDGE_TYPE_NONE;
        break;
      case "dropshadow":
        edgeType = CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW;
        break;
      case "uniform":
        edgeType = CaptionStyleCompat.EDGE_TYPE_OUTLINE;
        break;
      default:
        edgeType = CaptionStyleCompat.DEFAULT.edgeType;
    }
    // The edge color is the default's own, with its own alpha; no config value changes it.
    baseChannel = 0xFFFFFF & CaptionStyleCompat.DEFAULT.edgeColor;
    alpha = CaptionStyleCompat.DEFAULT.edgeColor >>> 24;
    int edgeColorWithAlpha = baseChannel | (alpha << 24);

    Typeface font = CaptionStyleCompat.DEFAULT.typeface;

    CaptionStyleCompat style = new CaptionStyleCompat(
        fontColorWithAlpha,
        backgroundColorWithAlpha,
        windowColorWithAlpha,
        edgeType,
        edgeColorWithAlpha,
        font);
    subtitleView.setStyle(style);
    // Font size from the config is applied in density-independent pixels.
    subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_DIP, captionsConfig.getFontSize());
  }

  @Override
  public final void onVideoSizeChanged(final int width, final int height,
      final int unappliedRotationDegrees, final float pixelWidthHeightRatio) {

    // Only the "uniform", "fill" and "none" stretching modes change the layout, each on the
    // handler and only if the layout exists. Uniform uses width over height, so 1920x1080 gives
    // about 1.78, and a zero height gives 1.
    switch (playerConfigHolder.config.getStretching()) {
      case "uniform":
        final float aspectRatio = height > 0 ? (float) width / height : 1;
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (aspectRatioLayout != null) {
              aspectRatioLayout.setAspectRatio(aspectRatio);
            }
          }
        });
        break;
      case "fill":
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (aspectRatioLayout != null) {
              aspectRatioLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            }
          }
        });
        break;
      case "none":
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (aspectRatioLayout != null) {
              // A ratio of 0 is passed straight to the layout.
              aspectRatioLayout.setAspectRatio(0);
            }
          }
        });
        break;
      default:
        break;
    }

  }

  @Override
  public final String getMediaUrl() { return mediaUrl; }

  @Override
  public final Playback getPlayer() {
    return player;
  }

  /**
   * Returns the DRM callback of the first playlist item whose file, or any of whose source files,
   * equals the URL ignoring case; the item's own file is checked before its sources.
   */
  private MediaDrmCallback createDrmCallback(String file) {
    List<PlaylistItem> playlist = this.playerConfigHolder.config.getPlaylist();

    if (playlist != null) {
      for (PlaylistItem item : playlist) {
        if (item.getFile() != null && item.getFile().equalsIgnoreCase(file)) {
          return new PlaylistDrmCallback(item.getMediaDrmCallback());
        }

        List<MediaSource> sources = item.getSources();

        if (sources == null) {
          continue;
        }

        for (MediaSource source : sources) {
          if (source.getFile().equalsIgnoreCase(file)) {
            return new PlaylistDrmCallback(item.getMediaDrmCallback());
          }
        }
      }
    } else {
      return null;
    }

    return null;
  }

  /**
   * Receives the wrapper from preparePlayer only when its callback argument is true.
   */
  public interface PlayerCreatedListener {
    void onPlayerCreated(PlayerWrapper player);
  }

  @Override
  public void onStateChanged(boolean playWhenReady, int playbackState) {

  }

  @Override
  public void onError(Exception error) {

  }


}
