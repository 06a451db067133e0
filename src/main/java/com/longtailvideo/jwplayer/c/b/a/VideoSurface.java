/*
 * Common contract for the SurfaceView and TextureView backends: the view to place in the layout,
 * its current surface, and a readiness callback.
 */
package com.longtailvideo.jwplayer.c.b.a;

import android.view.Surface;
import android.view.View;

import com.longtailvideo.jwplayer.c.b.SurfaceReadyListener;

/**
 * A view that the video is drawn on, and its surface.
 */
public interface VideoSurface {

  Surface getSurface();

  View getView();

  void setSurfaceReadyListener(SurfaceReadyListener listener);

}
