package pt.iol.likeme.ui.task.fragments;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.task.placeholders.FooterTag;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Success consumer for a vote request. It ends the waiting state, fills the thank-you texts and
 * posts FooterTag.
 */
public final class TasksPollDetailFragment$8 implements Consumer {
    final TasksPollDetailFragment fragment;

    public TasksPollDetailFragment$8(TasksPollDetailFragment tasksPollDetailFragment) {
        this.fragment = tasksPollDetailFragment;
    }

    @Override
    public final void accept(@NonNull Object obj) throws Exception {
        TasksPollDetailFragment tasksPollDetailFragment = this.fragment;
        tasksPollDetailFragment.eventBus.post(new HideProgressDialogEvent());
        tasksPollDetailFragment.pollVotedText.setText(ContentText.getTextOrDefault(tasksPollDetailFragment.configCache, "POLL_THANK_NO_COINS", tasksPollDetailFragment.getResources().getString(R.string.POLL_THANK_NO_COINS)));
        // Multiple-vote polls get the "with coins" description, all others the "no coins" one.
        if (tasksPollDetailFragment.poll.multiple) {
            tasksPollDetailFragment.poll_voted_desc.setText(ContentText.getTextOrDefault(tasksPollDetailFragment.configCache, "POLL_RESULTS_SOON_WITH_COINS", tasksPollDetailFragment.getResources().getString(R.string.POLL_RESULTS_SOON_WITH_COINS)));
        } else {
            tasksPollDetailFragment.poll_voted_desc.setText(ContentText.getTextOrDefault(tasksPollDetailFragment.configCache, "POLL_RESULTS_SOON_NO_COINS", tasksPollDetailFragment.getResources().getString(R.string.POLL_RESULTS_SOON_NO_COINS)));
        }
        // 0 is View.VISIBLE. This shows the thank-you panel.
        tasksPollDetailFragment.pollVoteDone.setVisibility(0);
        tasksPollDetailFragment.eventBus.post(new FooterTag());
    }
}
