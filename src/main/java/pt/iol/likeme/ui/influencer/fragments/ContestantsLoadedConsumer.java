/*
 * Raw-typed success consumer that casts its value to List, then updates the influencers fragment's
 * contestant lookup map and its strip adapter.
 */
package pt.iol.likeme.ui.influencer.fragments;

import java.util.List;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * Handles the contestant list loaded when the cache was empty. It refreshes contestantsById from
 * the cache so user taps can resolve. A non-empty result is added to the strip after the recent
 * and popular entries.
 */
final class ContestantsLoadedConsumer implements Consumer {
  final InfluencersFragment fragment;

  ContestantsLoadedConsumer(InfluencersFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void accept(@NonNull Object o) throws Exception {
    List contestants = (List) o;
    {
      // Runs even for a null or empty result, so the map matches the cache after every load.
      fragment.contestantsById = fragment.contestantRepository.getCachedContestants();
      if (contestants != null && !contestants.isEmpty()) {
        // Appended rather than replaced, so entries already in items stay in front.
        fragment.contestantsAdapter.items.addAll(contestants);
        fragment.contestantsAdapter.notifyDataSetChanged();
      }
    }
  }
}
