/*
 * Read-only view of a prepared player's position, duration, state and track selector, plus
 * listener registration; ExoPlayerController implements EventListener to receive state, error and
 * video size changes.
 */
package com.longtailvideo.jwplayer.c;

import com.google.android.exoplayer2.Timeline;

public interface Playback {

  long getCurrentPosition();

  long getDuration();

  int getPlaybackState();

  TrackSelector getTrackSelector();

  interface EventListener {

    void onStateChanged(boolean playWhenReady, int playbackState);

    void onError(Exception error);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

  }

  public interface TimelineListener {

    void onTimelineChanged(Timeline timeline);

  }

  void addEventListener(EventListener listener);

}
