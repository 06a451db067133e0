/*
 * Colour parsing for caption styling that never throws on a colour string it cannot read.
 */
package com.longtailvideo.jwplayer.e;

import android.graphics.Color;

public final class CaptionUtils {

  private CaptionUtils() {
  }

  /**
   * Returns the RGB (no alpha) of a colour such as "#FFFF00" or "yellow", or defaultRgb when the
   * colour is missing or cannot be read.
   */
  public static int colorOrDefault(String color, int defaultRgb) {
    if (color == null) {
      return defaultRgb;
    }
    try {
      // The mask drops the alpha byte; for example, "#80FF0000" gives 0xFF0000.
      return 0xFFFFFF & Color.parseColor(color);
    } catch (IllegalArgumentException e) {
      return defaultRgb;
    }
  }

}
