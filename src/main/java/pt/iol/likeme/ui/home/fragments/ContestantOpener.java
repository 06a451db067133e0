/*
 * Success callback built with a fixed contestant id. Whatever list arrives only acts as the
 * go-ahead, and the id given at construction is what the new screen receives.
 */
package pt.iol.likeme.ui.home.fragments;

import android.os.Bundle;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.List;

import pt.iol.likeme.ui.contestant.fragments.ContestantFragment;

/**
 * Opens the contestant screen for contestantId once the contestant list arrives. The list is not
 * passed on, and a null list opens nothing.
 */
public final class ContestantOpener implements Consumer<List<?>> {
    final HomeFragment homeFragment;
    final String contestantId;

    public ContestantOpener(HomeFragment homeFragment, String contestantId) {
        this.homeFragment = homeFragment;
        this.contestantId = contestantId;
    }

    @Override
    public final void accept(@NonNull List<?> contestants) throws Exception {
        // The list's size is never checked, so an empty list still opens the screen.
        if (contestants != null) {
            Bundle bundle = new Bundle();
            // A null contestantId is stored under the key as it is.
            bundle.putString("contestantId", contestantId);

            ContestantFragment fragment = new ContestantFragment();
            fragment.setArguments(bundle);
            homeFragment.postFragmentEvent(fragment);
        }
    }
}
