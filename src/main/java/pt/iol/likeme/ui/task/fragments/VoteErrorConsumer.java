/*
 * Reports a failed vote on the poll detail screen through the fragment it was built with, reading
 * that fragment's event bus, config cache and resources directly.
 */
package pt.iol.likeme.ui.task.fragments;

import android.widget.Toast;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Error consumer for a vote request. It ends the waiting state and shows the generic error.
 */
public final class VoteErrorConsumer implements Consumer {
    final TasksPollDetailFragment fragment;

    public VoteErrorConsumer(TasksPollDetailFragment tasksPollDetailFragment) {
        this.fragment = tasksPollDetailFragment;
    }

    @Override
    public final void accept(@NonNull Object obj) throws Exception {
        TasksPollDetailFragment tasksPollDetailFragment = this.fragment;
        tasksPollDetailFragment.eventBus.post(new HideProgressDialogEvent());
        Toast.makeText(tasksPollDetailFragment.getActivity(), ContentText.getTextOrDefault(tasksPollDetailFragment.configCache, "REGISTER_GENERIC_ERROR", tasksPollDetailFragment.getResources().getString(R.string.REGISTER_GENERIC_ERROR)), Toast.LENGTH_LONG).show();
    }
}
