/*
 * Wraps one ExoPlayer built for a single media item and relays its callbacks. The constructor
 * wires the data sources, optional DRM, the TrackSelector and the handler's looper, then sets the
 * media item. Nothing loads until prepare is called. Player callbacks update playbackState and go
 * out to every EventListener, while subtitle cues go to the single Listener. The placeholder
 * surface field is static, so setVideoSurface on any wrapper and clearSurface act on the same
 * reference.
 */
package com.longtailvideo.jwplayer.c;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.video.PlaceholderSurface;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One ExoPlayer for one media URL. It runs on the looper of the handler it is given, loads the URL
 * (HTTP with the given request headers, or a local file) with the given load control, and hands
 * the player's state, errors, video size and subtitles on to its listeners.
 */
public class PlayerWrapper implements Playback {

  /** The placeholder surface last given to a player, released by clearSurface. */
  private static PlaceholderSurface placeholderSurface;

  /**
   * Public so callers can reach ExoPlayer calls that are not wrapped here; like every player call,
   * these must come from the handler's looper thread.
   */
  public final ExoPlayer exoPlayer;
  /** Whether playback goes on when the player is restored after a pause. */
  public boolean resumeOnRestore;
  /** The last state the player reported: one of the Player.STATE_* values. */
  public int playbackState = Player.STATE_IDLE;
  /**
   * The one subtitle receiver. Setting a new one replaces the old, and cues are dropped while it
   * is null.
   */
  public Listener listener;

  private final TrackSelector trackSelector;
  /**
   * Copy-on-write, so a listener added during dispatch does not disturb the loop in progress.
   * Nothing removes entries, and a listener added twice hears each event twice.
   */
  private final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();

  public PlayerWrapper(Context context, String url, int subtitlesTrack,
      boolean allowCrossProtocolRedirects, Map<String, String> requestHeaders, Handler handler,
      MediaDrmCallback mediaDrmCallback, LoadControlProvider loadControlProvider) {
    trackSelector = new TrackSelector(context);

    // Cross-protocol redirects, such as http to https, are followed only when the caller allows
    // them.
    DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
        .setAllowCrossProtocolRedirects(allowCrossProtocolRedirects);
    // With null headers the factory sends no extra request properties.
    if (requestHeaders != null) {
      httpFactory.setDefaultRequestProperties(requestHeaders);
    }
    // DefaultDataSource chooses by URI scheme: http(s) goes to httpFactory, and file and other
    // local schemes are handled by DefaultDataSource itself.
    DefaultMediaSourceFactory mediaSourceFactory =
        new DefaultMediaSourceFactory(new DefaultDataSource.Factory(context, httpFactory));
    // Without a callback the media source factory keeps its default DRM handling. With one, every
    // media item gets a fresh DefaultDrmSessionManager built on that callback.
    if (mediaDrmCallback != null) {
      mediaSourceFactory.setDrmSessionManagerProvider(
          item -> new DefaultDrmSessionManager.Builder().build(mediaDrmCallback));
    }

    // The looper fixes the thread on which callbacks arrive and from which the player must be
    // used.
    exoPlayer = new ExoPlayer.Builder(context)
        .setTrackSelector(trackSelector)
        .setLoadControl(loadControlProvider.getLoadControl())
        .setMediaSourceFactory(mediaSourceFactory)
        .setLooper(handler.getLooper())
        .build();
    exoPlayer.addListener(new Player.Listener() {
      @Override
      public void onPlaybackStateChanged(int state) {
        // Cached because onPlayWhenReadyChanged is not given a state; without this cache it would
        // keep reporting STATE_IDLE.
        playbackState = state;
        for (EventListener eventListener : eventListeners) {
          // Listeners always get both values together, for example (true, STATE_BUFFERING) while
          // waiting to play.
          eventListener.onStateChanged(exoPlayer.getPlayWhenReady(), state);
        }
      }

      @Override
      public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        for (EventListener eventListener : eventListeners) {
          // Uses the cached state, so pausing while ready reports (false, STATE_READY).
          eventListener.onStateChanged(playWhenReady, playbackState);
        }
      }

      @Override
      public void onPlayerError(PlaybackException error) {
        for (EventListener eventListener : eventListeners) {
          // Errors go to every listener exactly as ExoPlayer reports them; nothing here retries or
          // resets the player.
          eventListener.onError(error);
        }
      }

      @Override
      public void onVideoSizeChanged(VideoSize size) {
        for (EventListener eventListener : eventListeners) {
          // The rotation passed on is the one the renderer did not apply, so a listener can rotate
          // and stretch the view itself.
          eventListener.onVideoSizeChanged(size.width, size.height,
              size.unappliedRotationDegrees, size.pixelWidthHeightRatio);
        }
      }

      @Override
      public void onCues(CueGroup cueGroup) {
        // Cues of a text track chosen on purpose are forced on screen.
        if (listener != null) {
          // In TrackSelector's numbering, renderer 2 is text. Any override there makes forceUpdate
          // true, while subtitles chosen automatically pass false.
          listener.onCues(cueGroup.cues, getSelectedTrack(2) != C.INDEX_UNSET);
        }
      }
    });
    // Only sets the item; loading waits for prepare().
    exoPlayer.setMediaItem(MediaItem.fromUri(url));
  }

  /** Releases the placeholder surface given to the last suspended player, if any. */
  public static void clearSurface() {
    if (placeholderSurface != null) {
      placeholderSurface.release();
      placeholderSurface = null;
    }
  }

  public void restore(boolean resumeOnRestore) {
    // Only records the flag; it neither starts nor pauses the player.
    this.resumeOnRestore = resumeOnRestore;
  }

  public void setVideoSurface(Surface surface) {
    // Only placeholder surfaces are remembered for clearSurface, and only the latest one; a real
    // surface is passed on without being kept.
    if (surface instanceof PlaceholderSurface) {
      placeholderSurface = (PlaceholderSurface) surface;
    }
    exoPlayer.setVideoSurface(surface);
  }

  public void setPlaybackSpeed(float speed) {
    // A multiplier of normal speed; for example, 2.0f plays twice as fast.
    exoPlayer.setPlaybackSpeed(speed);
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    exoPlayer.setPlayWhenReady(playWhenReady);
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public void addAnalyticsListener(AnalyticsListener analyticsListener) {
    exoPlayer.addAnalyticsListener(analyticsListener);
  }

  public void seekTo(long position) {
    exoPlayer.seekTo(position);
  }

  public void prepare() {
    // Call after construction. Loading starts, and the state moves out of STATE_IDLE.
    exoPlayer.prepare();
  }

  public void selectTrack(int renderer, int index) {
    // Ignored until the tracks are known. A negative index returns the renderer to automatic
    // choice.
    trackSelector.selectTrack(renderer, index);
  }

  public int getSelectedTrack(int renderer) {
    return trackSelector.getSelectedTrack(renderer);
  }

  @Override
  public void addEventListener(EventListener eventListener) {
    eventListeners.add(eventListener);
  }

  @Override
  public long getCurrentPosition() {
    return exoPlayer.getCurrentPosition();
  }

  @Override
  public long getDuration() {
    // C.TIME_UNSET while the duration is not yet known.
    return exoPlayer.getDuration();
  }

  @Override
  public int getPlaybackState() {
    // The value from the last state callback; the player itself is not asked.
    return playbackState;
  }

  @Override
  public TrackSelector getTrackSelector() {
    return trackSelector;
  }

  public interface Listener {

    /** forceUpdate: the cues come from a text track chosen on purpose. */
    void onCues(List<Cue> cues, boolean forceUpdate);

  }

}
