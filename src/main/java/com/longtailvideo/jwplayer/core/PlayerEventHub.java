/*
 * Keeps the last panel measurement so that a listener registered late can be brought up to date
 * through refresh.
 */
package com.longtailvideo.jwplayer.core;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the size and place of the control bar panel, which the player view measures, and hands
 * them on to the listeners that place subtitles by it.
 */
public class PlayerEventHub {

  /**
   * Copy-on-write, so listeners can be added while others are being notified.
   */
  public final Collection<Listener> listeners = new CopyOnWriteArrayList<>();
  /** Height of the control bar panel in pixels; 0 until the view has measured it. */
  public int panelHeight;
  /** Distance in pixels from the panel's bottom to the player's bottom. */
  public int offset;

  /** Gives listener the last measured panel, once there is one. */
  public void refresh(Listener listener) {
    // A height of 0 means nothing has been measured yet; for example, height 0 with offset 40
    // sends nothing.
    if (panelHeight > 0) {
      listener.onSubtitleOffset(panelHeight, offset);
    }
  }

  public interface Listener {

    void onSubtitleOffset(int panelHeight, int offset);

  }

}
