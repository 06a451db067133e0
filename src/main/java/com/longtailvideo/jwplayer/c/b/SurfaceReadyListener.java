/*
 * Callback a VideoSurface makes each time its surface becomes usable for drawing.
 */
package com.longtailvideo.jwplayer.c.b;

/**
 * Told when a VideoSurface has a surface that a player can draw on.
 */
public interface SurfaceReadyListener {

  void onSurfaceReady();

}
