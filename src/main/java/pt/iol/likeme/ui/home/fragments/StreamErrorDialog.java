/*
 * Failure path for the stream URL request. It ignores what failed, asks over the event bus for the
 * progress dialog to close, and builds a GenericDialogFragment from bundle keys. The title uses
 * GENERIC_ERROR_TITLE, and config texts win over the bundled strings given as defaults.
 */
package pt.iol.likeme.ui.home.fragments;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Error handler for the stream URL request. It posts a HideProgressDialogEvent, then shows a one-button
 * dialog keyed STREAM_TITLE_NOT_PORTUGAL, whatever the error was.
 */
public final class StreamErrorDialog implements Consumer<Object> {
    final HomeFragment homeFragment;

    public StreamErrorDialog(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public final void accept(@NonNull Object result) throws Exception {
        // Posted first, so the progress dialog closes whether or not the error dialog can be
        // shown.
        homeFragment.eventBus.post(new HideProgressDialogEvent());

        Bundle bundle = new Bundle();
        // Example: with no config text under GENERIC_ERROR_TITLE, the bundled resource string
        // becomes the title.
        bundle.putString("dialogTitle", ContentText.getTextOrDefault(homeFragment.configCache, "GENERIC_ERROR_TITLE", homeFragment.getResources().getString(R.string.GENERIC_ERROR_TITLE)));
        bundle.putString("dialogText", ContentText.getTextOrDefault(homeFragment.configCache, "STREAM_TITLE_NOT_PORTUGAL", homeFragment.getResources().getString(R.string.STREAM_TITLE_NOT_PORTUGAL)));
        bundle.putString("dialogAction", "dismissAction");
        // Together with dismissAction, this leaves a single button whose action is to dismiss.
        bundle.putBoolean("dialogHideNegativeButton", true);

        DialogFragment dialogFragment = new GenericDialogFragment();
        dialogFragment.setArguments(bundle);
        // With no activity there is no fragment manager, so the dialog is skipped.
        if (homeFragment.getActivity() != null && homeFragment.getActivity().getSupportFragmentManager() != null) {
            dialogFragment.show(homeFragment.getActivity().getSupportFragmentManager(), "dialogFragment");
        }
    }
}
