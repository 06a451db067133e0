// Stand-in for the JW Player SDK's PlaylistItem (the SDK is not served here): one media file and
// its ad schedule. The app gives no alternative sources and no DRM.
package com.longtailvideo.jwplayer.media.playlists;

import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.longtailvideo.jwplayer.media.ads.AdBreak;

import java.util.Collections;
import java.util.List;

public class PlaylistItem {

  private final String file;
  private List<AdBreak> adSchedule = Collections.emptyList();

  public PlaylistItem(String file) {
    this.file = file;
  }

  public String getFile() {
    return file;
  }

  /**
   * Always empty here, and the DRM callback below always null; the SDK returns those it was given.
   */
  public List<MediaSource> getSources() {
    return Collections.emptyList();
  }

  public MediaDrmCallback getMediaDrmCallback() {
    return null;
  }

  public List<AdBreak> getAdSchedule() {
    return adSchedule;
  }

  public void setAdSchedule(List<AdBreak> adSchedule) {
    this.adSchedule = adSchedule;
  }

}
