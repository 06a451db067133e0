// Stand-in for the JW Player SDK's MediaSource (the SDK is not served here): another file of a
// playlist item. The app makes none.
package com.longtailvideo.jwplayer.media.playlists;

public class MediaSource {

  private String file;

  /**
   * Nothing sets file here, so this gives null; the SDK's source returns its media file.
   */
  public String getFile() {
    return file;
  }

}
