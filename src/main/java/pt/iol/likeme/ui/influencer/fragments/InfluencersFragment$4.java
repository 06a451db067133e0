package pt.iol.likeme.ui.influencer.fragments;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import pt.iol.likeme.model.contestant.Contestant;

/**
 * Handles the contestant list loaded when the cache was empty. It refreshes contestantsById from
 * the cache so user taps can resolve. A non-empty result replaces the strip with a single visible
 * "-1" entry, which matches the default selection.
 */
final class InfluencersFragment$4 implements Consumer {
  final InfluencersFragment fragment;

  InfluencersFragment$4(InfluencersFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void accept(@NonNull Object o) throws Exception {
    List contestantsById = (List) o;
    {
      fragment.contestantsById = fragment.serviceProvider.getCachedContestants();
      if (contestantsById != null && !contestantsById.isEmpty()) {
        fragment.contestantsAdapter.items = new ArrayList<>();
        List itemAux = new ArrayList();
        fragment.contestantsAdapter.items = itemAux;
        Contestant contestant = new Contestant("-1", "Todos", true);
        fragment.contestantsAdapter.items.add(0, contestant);
        fragment.contestantsAdapter.notifyDataSetChanged();
      }
    }
  }
}
