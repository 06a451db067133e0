// Stand-in for the JW Player SDK's PlayEvent (the SDK is not served here): Playback started.
package com.longtailvideo.jwplayer.events;

public class PlayEvent {
}
