// Stand-in for the JW Player SDK's AdErrorEvent (the SDK is not served here): An ad failed.
package com.longtailvideo.jwplayer.events;

public class AdErrorEvent {

  private final String message;

  public AdErrorEvent(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

}
