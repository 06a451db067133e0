// Stand-in for the JW Player SDK's AdSource (the SDK is not served here): the ad client.
package com.longtailvideo.jwplayer.media.ads;

public enum AdSource {
  IMA,
  VAST
}
