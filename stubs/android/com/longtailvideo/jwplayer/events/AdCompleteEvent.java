// Stand-in for the JW Player SDK's AdCompleteEvent (the SDK is not served here): An ad played to its end.
package com.longtailvideo.jwplayer.events;

public class AdCompleteEvent {
}
