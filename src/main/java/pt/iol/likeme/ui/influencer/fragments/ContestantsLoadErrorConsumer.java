/*
 * Raw-typed error consumer for the influencers fragment's contestant request. It casts the value
 * to Throwable, hands it to the fragment's errorAction and then logs it.
 */
package pt.iol.likeme.ui.influencer.fragments;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * Handles a failed contestant load. It passes the error to errorAction and logs it, and the strip
 * keeps only the recent and popular entries.
 */
final class ContestantsLoadErrorConsumer implements Consumer {
  final InfluencersFragment fragment;

  ContestantsLoadErrorConsumer(InfluencersFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void accept(Object o) throws Exception {
    // Any value that is not a Throwable fails this cast with ClassCastException.
    Throwable error = (Throwable) o;
    {
      fragment.errorAction.accept(error);
      // Runs after errorAction, so it is skipped if errorAction throws.
      Log.e("Like Me", "error", error);
    }
  }
}
