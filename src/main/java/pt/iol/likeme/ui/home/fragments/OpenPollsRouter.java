/*
 * Success consumer for the poll list request. It keeps only the open polls and branches on how
 * many remain. The result is a toast, a detail dialog added through the activity's fragment
 * manager, or the task list posted through the home fragment. A null list does nothing at all.
 */
package pt.iol.likeme.ui.home.fragments;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import pt.iol.likeme.R;
import pt.iol.likeme.poll.Poll;
import pt.iol.likeme.ui.task.fragments.TasksFragment;
import pt.iol.likeme.ui.task.fragments.TasksPollDetailFragment;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Routes to polls by how many are open. None shows a toast; exactly one opens its detail dialog
 * directly; two or more open the task list instead.
 */
public final class OpenPollsRouter implements Consumer<List<Poll>> {
    final HomeFragment homeFragment;

    public OpenPollsRouter(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public final void accept(@NonNull List<Poll> polls) throws Exception {
        // A null list ends here with no toast; an empty list reaches the POLL_NOT_AVAILABLE toast.
        if (polls != null) {
            List<Poll> openPolls = new ArrayList<>();

            // Example: statuses open, closed, open leave two open polls and lead to the task list;
            // the match is case-sensitive, so "Open" would not count.
            for (Poll poll : polls) {
                // Only status exactly "open" counts, and every poll needs a non-null status here.
                if (poll.status.equals("open")) {
                    openPolls.add(poll);
                }
            }

            if (openPolls.isEmpty()) {
                Toast.makeText(homeFragment.getActivity(), ContentText.getTextOrDefault(homeFragment.configCache, "POLL_NOT_AVAILABLE", homeFragment.getResources().getString(R.string.POLL_NOT_AVAILABLE)), Toast.LENGTH_SHORT).show();
            } else if (openPolls.size() == 1) {
                Poll poll = openPolls.get(0);

                // A single-vote poll that already has a vote is not opened again; multiple-vote
                // polls always open.
                if (!poll.multiple && poll.voted != null) {
                    Toast.makeText(homeFragment.getActivity(), ContentText.getTextOrDefault(homeFragment.configCache, "POLL_NOT_AVAILABLE_ALREADY_VOTED", homeFragment.getResources().getString(R.string.POLL_NOT_AVAILABLE_ALREADY_VOTED)), Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    // Only the id goes into the dialog's arguments, under pollId.
                    bundle.putString("pollId", poll.id);

                    DialogFragment dialogFragment = new TasksPollDetailFragment();
                    dialogFragment.setArguments(bundle);
                    if (homeFragment.getActivity() != null && homeFragment.getActivity().getSupportFragmentManager() != null) {
                        // commitAllowingStateLoss lets the add go through even after the activity
                        // has saved its state, at the cost that the dialog may be missing after a
                        // restore.
                        homeFragment.getActivity().getSupportFragmentManager().beginTransaction().add(dialogFragment, "dialogFragment").commitAllowingStateLoss();
                    }
                }
            } else {
                // The bundle stays empty; TasksFragment gets no poll selection.
                Bundle bundle = new Bundle();

                TasksFragment fragment = new TasksFragment();
                fragment.setArguments(bundle);
                homeFragment.postFragmentEvent(fragment);
            }
        }
    }
}
