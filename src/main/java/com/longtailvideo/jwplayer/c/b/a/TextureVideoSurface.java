/*
 * Wraps a TextureView, turning its SurfaceTexture into a Surface when the texture becomes
 * available and releasing that Surface when the texture is destroyed. getSurface is therefore
 * non-null only in between, and the listener hears of each new surface.
 */
package com.longtailvideo.jwplayer.c.b.a;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.longtailvideo.jwplayer.c.b.SurfaceReadyListener;

/**
 * Draws the video on a TextureView. Its surface exists from when the texture is available until
 * it is destroyed.
 */
public class TextureVideoSurface implements VideoSurface, TextureView.SurfaceTextureListener {

  private final TextureView view;
  private Surface surface;
  /**
   * Must be set before the texture becomes available, or that availability goes unreported.
   */
  private SurfaceReadyListener listener;

  public TextureVideoSurface(Context context) {
    view = new TextureView(context);
    view.setSurfaceTextureListener(this);
  }

  @Override
  public Surface getSurface() {
    return surface;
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
  public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
    // A new Surface is made on every availability, for example after the view is detached and
    // attached again.
    surface = new Surface(texture);
    if (listener != null) {
      listener.onSurfaceReady();
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
    // Released here because this class created it.
    surface.release();
    surface = null;
    // Returning true lets the TextureView release the SurfaceTexture itself, and nothing more is
    // drawn to it.
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture texture) {
  }

}
