/*
 * Updates the poll detail screen after a successful vote by writing straight into the fragment's
 * views, then asks for the task list to be reloaded.
 */
package pt.iol.likeme.ui.task.fragments;

import android.view.View;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.task.placeholders.TasksRefreshEvent;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Success consumer for a vote request. It ends the waiting state, fills the thank-you texts and
 * posts TasksRefreshEvent.
 */
public final class VoteSuccessConsumer implements Consumer {
    final TasksPollDetailFragment fragment;

    public VoteSuccessConsumer(TasksPollDetailFragment tasksPollDetailFragment) {
        this.fragment = tasksPollDetailFragment;
    }

    @Override
    public final void accept(@NonNull Object obj) throws Exception {
        TasksPollDetailFragment tasksPollDetailFragment = this.fragment;
        tasksPollDetailFragment.eventBus.post(new HideProgressDialogEvent());
        // The heading is the no-coins thank-you for every poll; only the description below it
        // varies with the poll.
        tasksPollDetailFragment.pollVotedText.setText(ContentText.getTextOrDefault(tasksPollDetailFragment.configCache, "POLL_THANK_NO_COINS", tasksPollDetailFragment.getResources().getString(R.string.POLL_THANK_NO_COINS)));
        // Multiple-vote polls get the "with coins" description, all others the "no coins" one.
        if (tasksPollDetailFragment.poll.multiple) {
            tasksPollDetailFragment.poll_voted_desc.setText(ContentText.getTextOrDefault(tasksPollDetailFragment.configCache, "POLL_RESULTS_SOON_WITH_COINS", tasksPollDetailFragment.getResources().getString(R.string.POLL_RESULTS_SOON_WITH_COINS)));
        } else {
            tasksPollDetailFragment.poll_voted_desc.setText(ContentText.getTextOrDefault(tasksPollDetailFragment.configCache, "POLL_RESULTS_SOON_NO_COINS", tasksPollDetailFragment.getResources().getString(R.string.POLL_RESULTS_SOON_NO_COINS)));
        }
        // Shows the thank-you panel.
        tasksPollDetailFragment.pollVoteDone.setVisibility(View.VISIBLE);
        // Posted last, once the thank-you panel is showing; this consumer itself reloads nothing.
        tasksPollDetailFragment.eventBus.post(new TasksRefreshEvent());
    }
}
