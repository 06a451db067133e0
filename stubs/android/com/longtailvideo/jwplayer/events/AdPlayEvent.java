// Stand-in for the JW Player SDK's AdPlayEvent (the SDK is not served here): An ad started playing.
package com.longtailvideo.jwplayer.events;

public class AdPlayEvent {
}
