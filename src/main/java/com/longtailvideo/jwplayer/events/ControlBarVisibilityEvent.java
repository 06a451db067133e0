/*
 * Immutable event with one flag, true when the control bar became visible.
 */
package com.longtailvideo.jwplayer.events;

/**
 * The player's control bar was shown or hidden.
 */
public class ControlBarVisibilityEvent {

  private final boolean visible;

  public ControlBarVisibilityEvent(boolean visible) {
    this.visible = visible;
  }

  public boolean isVisible() {
    return visible;
  }

}
