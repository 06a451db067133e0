// Stand-in for the JW Player SDK's CaptionsConfig (the SDK is not served here): the default
// caption style, which the app never changes. Colours left unset (null) take ExoPlayer's default
// caption colours.
package com.longtailvideo.jwplayer.configuration;

public class CaptionsConfig {

  private CaptionsConfig() {
  }

  public String getColor() {
    return null;
  }

  public int getFontOpacity() {
    return 100;
  }

  public String getBackgroundColor() {
    return null;
  }

  public int getBackgroundOpacity() {
    return 100;
  }

  public String getWindowColor() {
    return null;
  }

  public int getWindowOpacity() {
    return 0;
  }

  public String getEdgeStyle() {
    return "none";
  }

  public int getFontSize() {
    return 14;
  }

  public static class Builder {

    /**
     * This Builder has no setters, unlike the SDK's, so the caption style is always the fixed
     * default here.
     */
    public CaptionsConfig build() {
      return new CaptionsConfig();
    }

  }

}
