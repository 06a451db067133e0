/*
 * Consumer for a failed contestant request. It writes the throwable and its stack trace to the
 * error log and returns normally, so the failure goes no further.
 */
package pt.iol.likeme.ui.home.fragments;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * Error handler that only logs under the "Like Me" tag; the user sees nothing.
 */
public final class ContestantErrorLogger implements Consumer<Throwable> {
    final HomeFragment homeFragment;

    public ContestantErrorLogger(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public final void accept(Throwable throwable) throws Exception {
        // Nothing is rethrown, so the stream's error stops here.
        Log.e("Like Me", "error", throwable);
    }
}
