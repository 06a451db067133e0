/*
 * Supplies a LoadControl; the controller passes its provider to each PlayerWrapper it builds.
 */
package com.longtailvideo.jwplayer.c;

import com.google.android.exoplayer2.LoadControl;

public interface LoadControlProvider {

  LoadControl getLoadControl();

}
