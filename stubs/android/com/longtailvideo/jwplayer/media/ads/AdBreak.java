// Stand-in for the JW Player SDK's AdBreak (the SDK is not served here): one scheduled ad.
package com.longtailvideo.jwplayer.media.ads;

public class AdBreak {

  /**
   * Stored only: unlike the SDK's AdBreak, this stub has no getters for them.
   */
  private final String offset;
  private final AdSource source;
  private final String tag;

  /** offset: "pre" before the content; tag: the ad server's URL. */
  public AdBreak(String offset, AdSource source, String tag) {
    this.offset = offset;
    this.source = source;
    this.tag = tag;
  }

}
