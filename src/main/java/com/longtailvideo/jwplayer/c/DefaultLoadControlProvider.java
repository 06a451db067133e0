package com.longtailvideo.jwplayer.c;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;

public final class DefaultLoadControlProvider implements LoadControlProvider {

  /**
   * One DefaultLoadControl shared process-wide. Every call returns this same object.
   */
  private static final LoadControl DEFAULT_LOAD_CONTROL = new DefaultLoadControl();
  private LoadControl loadControl = DEFAULT_LOAD_CONTROL;

  @Override
  public LoadControl getLoadControl() {return loadControl;}


}
