/*
 * Shows a poll's answer options as tappable rows and handles a tap. getView reuses recycled rows
 * through the holder in their tag and gives each option a click listener that records the choice
 * on the fragment and in default shared preferences. For polls marked multiple, a tap either opens
 * an SMS dialog or switches the fragment's views to a voted-on message. Otherwise it posts a
 * progress event, sends a vote through the fragment's repository and hides the options. Most state
 * lives on the fragment: poll, pollId, coinBalance, views and disposables.
 */
package pt.iol.likeme.ui.task.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.disposables.Disposable;

import java.util.List;

import pt.iol.likeme.R;
import pt.iol.likeme.poll.PollAnswer;
import pt.iol.likeme.ui.base.support.ShowProgressDialogEvent;
import pt.iol.likeme.ui.task.fragments.TasksPollDetailFragment;
import pt.iol.likeme.ui.task.fragments.TasksSMSDialogFragment;
import pt.iol.likeme.ui.task.fragments.VoteErrorConsumer;
import pt.iol.likeme.ui.task.fragments.VoteSuccessConsumer;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

public final class TasksPollAdapter extends ArrayAdapter<PollAnswer> {
    private Context context;
    private int itemLayoutId;
    private List<PollAnswer> options;
    private TasksPollDetailFragment fragment;

    public TasksPollAdapter(Context context, TasksPollDetailFragment fragment, List<PollAnswer> objects) {
        super(context, R.layout.tasks_poll_item, objects);
        this.context = context;
        this.fragment = fragment;
        // Default row layout; getView uses the grid layout instead when there are more than four
        // options.
        this.itemLayoutId = R.layout.tasks_poll_item;
        this.options = objects;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder vh;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView != null) { // Recycling cenas
            vh = (ViewHolder) convertView.getTag();
            view = convertView;
        } else {
            // The layout is chosen only when inflating, from the current option count: 5 or more
            // options use the grid row, 4 or fewer the list row. A recycled view keeps whichever
            // layout it was made with.
            if (options.size() > 4) {
                view = inflater.inflate(R.layout.tasks_poll_grid_item, null, false);
            } else {
                view = inflater.inflate(itemLayoutId, null, false);
            }
            vh = new ViewHolder(view,fragment);
            view.setTag(vh);
        }
        // Clears any listener on the row root; taps are handled by the listener on optionLayout.
        view.setOnClickListener(null);
        final PollAnswer answer = options.get(position);
        vh.option.setText(answer.text);

        // A fresh listener is attached on each bind and captures this position's answer, so a
        // recycled row always acts on the answer it now shows.
        vh.optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AnalyticsTracker.trackLabeledEvent(fragment.analytics, "Poll", "choosePollOption", "id_" + fragment.pollId);

                fragment.selectedOption = answer;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
                // Three separate edits, each applied; the SMS branch below reads option_text_sms
                // back from these preferences.
                sp.edit().putString("option_id_sms", answer.id).apply();
                sp.edit().putString("option_text_sms", answer.text).apply();
                sp.edit().putString("poll_id_sms", fragment.pollId).apply();

                if (fragment.poll.multiple) {

                    // A null activity counts as having no telephony feature.
                    boolean hasSMSMeans =  fragment.getActivity() != null && fragment.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

                    // The SMS dialog opens only with telephony, a coin balance of exactly 0 and a
                    // non-null voted value; every other case shows the voted-on text and hides the
                    // option grid.
                    if ( hasSMSMeans && (fragment.coinBalance == 0 && fragment.poll.voted != null) ){
                        String pollText = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity())
                                .getString("option_text_sms", "");

                        Bundle dialogFragmentBundle = new Bundle();
                        dialogFragmentBundle.putString("dialogTitle", ContentText.getTextOrDefault(fragment.configCache, "POLL_CATEGORY", fragment.getResources().getString(R.string.POLL_CATEGORY)));
                        dialogFragmentBundle.putString("dialogText", ContentText.getTextOrDefault(fragment.configCache, "SEND_SMS_DESC", fragment.getResources().getString(R.string.SEND_SMS_DESC)));
                        // The selected-option line is formatted with the option text stored just
                        // above.
                        dialogFragmentBundle.putString("dialogSelected", ContentText.formatTextOrDefault(fragment.configCache, "SEND_SMS_SELECTED_POLL", fragment.getResources().getString(R.string.SEND_SMS_SELECTED_POLL), pollText));
                        dialogFragmentBundle.putString("dialogPositiveText", ContentText.getTextOrDefault(fragment.configCache, "SEND_POLL_SMS_CONFIRM",fragment.getResources().getString(R.string.SEND_POLL_SMS_CONFIRM)));
                        dialogFragmentBundle.putString("dialogNegativeText", ContentText.getTextOrDefault(fragment.configCache, "SEND_POLL_SMS_CANCEL_STORE", fragment.getResources().getString(R.string.SEND_POLL_SMS_CANCEL_STORE)));

                        DialogFragment dialog = new TasksSMSDialogFragment();
                        dialog.setArguments(dialogFragmentBundle);

                        // Showing needs an attached activity; otherwise the dialog is built but
                        // never shown.
                        if(fragment.getActivity() != null && fragment.getActivity().getSupportFragmentManager() != null)
                            dialog.show(fragment.getActivity().getSupportFragmentManager(), "dialogFragment");
                    }
                    else {

                        String voted_text = ContentText.formatTextOrDefault(fragment.configCache, "POLL_COINS_VOTED_ON",
                                                        fragment.getResources().getString(R.string.POLL_COINS_VOTED_ON), answer.text);
                        fragment.pollSelectedText.setText(voted_text);

                        fragment.grid_l.setVisibility(View.GONE);
                        fragment.pollOptionSelected.setVisibility(View.VISIBLE);
                        fragment.optionsGrid.setVisibility(View.GONE);
                        fragment.pollClose.setVisibility(View.GONE);
                    }
                } else {
                    fragment.eventBus.post(new ShowProgressDialogEvent(R.string.GENERIC_AWAIT, R.string.SENDING));
                    // The vote is bound to the fragment's lifecycle and its disposable is kept in
                    // fragment.disposables; the two consumer classes handle success and failure
                    // with the fragment.
                    Disposable disposable = fragment.taskRepository.vote(fragment.poll.id, answer.id, 1)
                            .compose(fragment.bindToLifecycle())
                            .subscribe(new VoteSuccessConsumer(fragment), new VoteErrorConsumer(fragment));
                    fragment.disposables.add(disposable);
                    // The options and close control are hidden at once, before the vote result
                    // arrives.
                    fragment.optionsGrid.setVisibility(View.GONE);
                    fragment.pollClose.setVisibility(View.GONE);
                }
            }

        });

        return view;
    }


    static class ViewHolder {
        @BindView(R.id.option_layout)
        RelativeLayout optionLayout;
        @BindView(R.id.option)
        TextView option;

        /**
         * ViewHolder constructor.
         *
         * @param view     The view
         * @param fragment The fragment, used for the option font
         */
        public ViewHolder(View view, TasksPollDetailFragment fragment) {
            ButterKnife.bind(this, view);
            option.setTypeface(fragment.boldTypeface);
        }

    }

}
