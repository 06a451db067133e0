// Stand-in for the JW Player SDK's AdRequestEvent (the SDK is not served here): An ad was asked of the ad service.
package com.longtailvideo.jwplayer.events;

public class AdRequestEvent {
}
