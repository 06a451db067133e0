package com.longtailvideo.jwplayer.c;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;

public final class DefaultLoadControlProvider implements LoadControlProvider {

  /**
   * One DefaultLoadControl for each provider, so players of different providers don't share its
   * buffering state and allocator.
   */
  private LoadControl loadControl = new DefaultLoadControl();

  @Override
  public LoadControl getLoadControl() {return loadControl;}


}
