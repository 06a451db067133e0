// Stand-in for the JW Player SDK's AdClickEvent (the SDK is not served here): An ad was clicked.
package com.longtailvideo.jwplayer.events;

public class AdClickEvent {
}
