/*
 * Groups one single-method listener interface per player event. Each can be a lambda, and callers
 * subscribe only to the events they need.
 */
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ControlBarVisibilityEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;

/**
 * Listeners for the events of the video player itself (not of its ads).
 */
public interface VideoPlayerEvents {

  interface OnControlBarVisibilityListener {
    void onControlBarVisibilityChanged(ControlBarVisibilityEvent event);
  }

  interface OnPlayListener {
    void onPlay(PlayEvent event);
  }

  interface OnCompleteListener {
    void onComplete(CompleteEvent event);
  }

  interface OnErrorListener {
    void onError(ErrorEvent event);
  }

}
