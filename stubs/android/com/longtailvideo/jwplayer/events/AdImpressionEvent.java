// Stand-in for the JW Player SDK's AdImpressionEvent (the SDK is not served here): An ad was shown.
package com.longtailvideo.jwplayer.events;

public class AdImpressionEvent {
}
