// Stand-in for the JW Player SDK's ErrorEvent (the SDK is not served here): The player failed.
package com.longtailvideo.jwplayer.events;

public class ErrorEvent {

  private final String message;

  public ErrorEvent(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

}
