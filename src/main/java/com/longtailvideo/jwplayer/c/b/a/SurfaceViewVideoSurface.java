/*
 * Wraps a SurfaceView and tells one listener whenever the holder creates the surface, which is the
 * only point at which a player should be given it.
 */
package com.longtailvideo.jwplayer.c.b.a;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.longtailvideo.jwplayer.c.b.SurfaceReadyListener;

/**
 * Draws the video on a SurfaceView. Its surface is ready when the holder creates it.
 */
public class SurfaceViewVideoSurface implements VideoSurface, SurfaceHolder.Callback {

  private final SurfaceView view;
  /**
   * Set it before the view is attached, because a surface created earlier is not reported again.
   */
  private SurfaceReadyListener listener;

  public SurfaceViewVideoSurface(Context context) {
    view = new SurfaceView(context);
    view.getHolder().addCallback(this);
  }

  @Override
  public Surface getSurface() {
    // Usable only between surface creation and destruction, so callers should wait for
    // onSurfaceReady.
    return view.getHolder().getSurface();
  }

  @Override
  public View getView() {
    return view;
  }

  @Override
  public void setSurfaceReadyListener(SurfaceReadyListener listener) {
    this.listener = listener;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Fires on every creation, including after the view is hidden and shown again.
    if (listener != null) {
      listener.onSurfaceReady();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
  }

}
