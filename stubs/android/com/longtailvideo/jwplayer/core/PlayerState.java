// Stand-in for the JW Player SDK's PlayerState (the SDK is not served here).
package com.longtailvideo.jwplayer.core;

public enum PlayerState {
  IDLE,
  BUFFERING,
  PLAYING,
  PAUSED,
  COMPLETE
}
