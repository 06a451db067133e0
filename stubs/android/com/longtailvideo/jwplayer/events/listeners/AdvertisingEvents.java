// Stand-in for the JW Player SDK's AdvertisingEvents (the SDK is not served here): listeners for
// the events of the player's ads.
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.AdClickEvent;
import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.AdErrorEvent;
import com.longtailvideo.jwplayer.events.AdImpressionEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdRequestEvent;

public interface AdvertisingEvents {

  /**
   * Six listeners only; the SDK also has others, such as ad pause, skip and time.
   */
  interface OnAdRequestListener {
    void onAdRequest(AdRequestEvent event);
  }

  interface OnAdPlayListener {
    void onAdPlay(AdPlayEvent event);
  }

  interface OnAdImpressionListener {
    void onAdImpression(AdImpressionEvent event);
  }

  interface OnAdCompleteListener {
    void onAdComplete(AdCompleteEvent event);
  }

  interface OnAdErrorListener {
    void onAdError(AdErrorEvent event);
  }

  interface OnAdClickListener {
    void onAdClick(AdClickEvent event);
  }

}
