/*
 * Error consumer for the poll refresh that resets the home fragment's refresh state before
 * delegating.
 */
package pt.iol.likeme.ui.home.fragments;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * Stops the pull-to-refresh spinner before passing the error to errorAction, so a failed refresh
 * doesn't leave it spinning.
 */
public final class OpenPollsErrorHandler implements Consumer<Throwable> {
    final HomeFragment homeFragment;

    public OpenPollsErrorHandler(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public final void accept(@NonNull Throwable throwable) throws Exception {
        // Runs first, so the spinner has already stopped even if errorAction then throws.
        homeFragment.homeListRefresh.setRefreshing(false);

        homeFragment.errorAction.accept(throwable);
    }
}
