/*
 * Success consumer for a single poll lookup. It hands the poll's id to a detail dialog, which is
 * added under the tag "dialogFragment" in the activity's fragment manager.
 */
package pt.iol.likeme.ui.home.fragments;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import pt.iol.likeme.poll.Poll;
import pt.iol.likeme.ui.task.fragments.TasksPollDetailFragment;

/**
 * Opens the poll detail dialog by poll id, adding it through a fragment transaction rather than
 * DialogFragment.show. A null poll, or no host activity, opens nothing.
 */
public final class PollDetailOpener implements Consumer<Poll> {
    final HomeFragment homeFragment;

    public PollDetailOpener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public final void accept(@NonNull Poll poll) throws Exception {
        if (poll != null) {
            Bundle bundle = new Bundle();
            // Only the id is passed on; a null id is stored as it is.
            bundle.putString("pollId", poll.id);

            DialogFragment dialogFragment = new TasksPollDetailFragment();
            dialogFragment.setArguments(bundle);
            if (homeFragment.getActivity() != null && homeFragment.getActivity().getSupportFragmentManager() != null) {
                // commitAllowingStateLoss commits even after onSaveInstanceState, where a plain
                // commit would throw IllegalStateException; the dialog may then be missing after a
                // restore.
                homeFragment.getActivity().getSupportFragmentManager().beginTransaction().add(dialogFragment, "dialogFragment").commitAllowingStateLoss();
            }
        }
    }
}
