// Stand-in for the JW Player SDK's CompleteEvent (the SDK is not served here): The item played to its end.
package com.longtailvideo.jwplayer.events;

public class CompleteEvent {
}
