// Stand-in for the JW Player SDK's PlayerConfig (the SDK is not served here): the playlist the
// app sets, and the SDK's defaults for what the app never sets.
package com.longtailvideo.jwplayer.configuration;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

public class PlayerConfig {

  private final List<PlaylistItem> playlist;
  private CaptionsConfig captionsConfig;

  private PlayerConfig(List<PlaylistItem> playlist) {
    this.playlist = playlist;
  }

  /** The player's own list: JWPlayerView.load replaces its items. */
  public List<PlaylistItem> getPlaylist() {
    return playlist;
  }

  public CaptionsConfig getCaptionsConfig() {
    return captionsConfig;
  }

  public void setCaptionsConfig(CaptionsConfig captionsConfig) {
    this.captionsConfig = captionsConfig;
  }

  /** Video on a SurfaceView. */
  public boolean useTextureView() {
    return false;
  }

  /** An http source may redirect to https and back. */
  public boolean getAllowCrossProtocolRedirects() {
    return true;
  }

  /** The video fills the player at its own aspect ratio. */
  public String getStretching() {
    return "uniform";
  }

  public static class Builder {

    /**
     * This Builder sets only the playlist; the SDK's Builder has many more options, such as
     * autostart and controls.
     */
    private final List<PlaylistItem> playlist = new ArrayList<>();

    public Builder playlist(List<PlaylistItem> playlist) {
      this.playlist.clear();
      this.playlist.addAll(playlist);
      return this;
    }

    public PlayerConfig build() {
      return new PlayerConfig(new ArrayList<>(playlist));
    }

  }

}
