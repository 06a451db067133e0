/*
 * Adds manual track choice per renderer on top of DefaultTrackSelector by writing selection
 * overrides into its parameters, which makes the player select tracks again. Overrides are tied to
 * the renderer's current track groups, so they apply only while those groups stay the same.
 */
package com.longtailvideo.jwplayer.c;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * The track selector of one PlayerWrapper. A track is chosen per renderer (0 video, 1 audio,
 * 2 text) by its group index; C.INDEX_UNSET leaves the renderer to the automatic choice.
 */
public class TrackSelector extends DefaultTrackSelector {

  public TrackSelector(Context context) {
    super(context);
  }

  /** Does nothing until the player knows its tracks. */
  public void selectTrack(int renderer, int index) {
    MappedTrackInfo info = getCurrentMappedTrackInfo();
    if (info == null) {
      return;
    }
    Parameters.Builder parameters = buildUponParameters();
    if (index < 0) {
      parameters.clearSelectionOverrides(renderer);
    } else {
      // Picks track 0 inside the chosen group; for example, index 3 selects the first track of
      // group 3.
      parameters.setSelectionOverride(renderer, info.getTrackGroups(renderer),
          new SelectionOverride(index, 0));
    }
    setParameters(parameters);
  }

  public int getSelectedTrack(int renderer) {
    MappedTrackInfo info = getCurrentMappedTrackInfo();
    if (info == null) {
      return C.INDEX_UNSET;
    }
    SelectionOverride override =
        getParameters().getSelectionOverride(renderer, info.getTrackGroups(renderer));
    // Reports the group set by selectTrack, not what automatic selection picked.
    return override == null ? C.INDEX_UNSET : override.groupIndex;
  }

}
