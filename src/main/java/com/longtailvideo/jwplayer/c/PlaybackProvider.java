/*
 * Contract for owning one Playback at a time: preparePlayer builds it for a URL and start
 * position, and releasePlayer discards it.
 */
package com.longtailvideo.jwplayer.c;

/**
 * Makes and releases the one player that plays the current media URL.
 */
public interface PlaybackProvider {

  Playback preparePlayer(String url, long position);

  void releasePlayer(boolean clearSurface);

  String getMediaUrl();

  Playback getPlayer();

}
