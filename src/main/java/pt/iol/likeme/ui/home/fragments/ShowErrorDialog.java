/*
 * Failure path for the show request on the home card. Whatever value arrives, it brings the
 * countdown card back and asks over the event bus for the progress dialog to close. It then builds
 * a GenericDialogFragment from bundle keys and shows it only while an activity and its fragment
 * manager exist.
 */
package pt.iol.likeme.ui.home.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Error handler for the show request. It swaps in the countdown card, posts an HideProgressDialogEvent and
 * shows a one-button dialog keyed STREAM_TITLE_PORTUGAL.
 */
public final class ShowErrorDialog implements Consumer<Object> {
    final HomeFragment homeFragment;
    final CardView countdownCard;
    final CardView liveCard;

    public ShowErrorDialog(HomeFragment homeFragment, CardView countdownCard, CardView liveCard) {
        this.homeFragment = homeFragment;
        this.countdownCard = countdownCard;
        this.liveCard = liveCard;
    }

    @Override
    public final void accept(@NonNull Object result) throws Exception {
        // Cards switch before the dialog, so the card state changes even when no activity is there
        // to host the dialog.
        countdownCard.setVisibility(View.VISIBLE);
        liveCard.setVisibility(View.GONE);

        // Posted before the dialog is built, so the progress dialog closes even when no error
        // dialog follows.
        homeFragment.eventBus.post(new HideProgressDialogEvent());

        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", ContentText.getTextOrDefault(homeFragment.configCache, "GENERIC_ERROR_TITLE", homeFragment.getResources().getString(R.string.GENERIC_ERROR_TITLE)));
        bundle.putString("dialogText", ContentText.getTextOrDefault(homeFragment.configCache, "STREAM_TITLE_PORTUGAL", homeFragment.getResources().getString(R.string.STREAM_TITLE_PORTUGAL)));
        // Only one button is shown, and its action key is dismissAction.
        bundle.putBoolean("dialogHideNegativeButton", true);
        bundle.putString("dialogAction", "dismissAction");

        DialogFragment dialogFragment = new GenericDialogFragment();
        dialogFragment.setArguments(bundle);
        if (homeFragment.getActivity() != null && homeFragment.getActivity().getSupportFragmentManager() != null) {
            // show performs a normal commit, so it has to run before the activity saves its state.
            dialogFragment.show(homeFragment.getActivity().getSupportFragmentManager(), "dialogFragment");
        }
    }
}
