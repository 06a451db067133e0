/*
 * Passes provisioning and licence key requests straight to itemCallback, returning its response
 * bytes and letting its MediaDrmCallbackException propagate unchanged. It adds no caching, headers
 * or retries of its own, so the behaviour is exactly that of the wrapped callback.
 */
package com.longtailvideo.jwplayer.c;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;

import java.util.UUID;

/**
 * Hands the DRM requests of a player on to the callback of the playlist item it plays.
 */
public class PlaylistDrmCallback implements MediaDrmCallback {

  private final MediaDrmCallback itemCallback;

  public PlaylistDrmCallback(MediaDrmCallback itemCallback) {
    this.itemCallback = itemCallback;
  }

  @Override
  public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request)
      throws MediaDrmCallbackException {
    return itemCallback.executeProvisionRequest(uuid, request);
  }

  @Override
  public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request)
      throws MediaDrmCallbackException {
    return itemCallback.executeKeyRequest(uuid, request);
  }

}
