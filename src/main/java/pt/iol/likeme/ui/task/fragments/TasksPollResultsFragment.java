/*
 * Dialog that shows one poll's results, found in the repository's cached tasks by the pollId
 * argument. onCreate stores the id, and onCreateView looks the poll up, sets its text, and then
 * either fills a results adapter or shows the POLL_RESULTS_SOON text. The close icon dismisses the
 * dialog, any pause dismisses it too, and each resume records a page view.
 */
package pt.iol.likeme.ui.task.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import pt.iol.likeme.R;
import pt.iol.likeme.poll.Poll;
import pt.iol.likeme.ui.base.fragments.BaseDialogFragment;
import pt.iol.likeme.ui.task.adapters.TasksPollResultsAdapter;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

public class TasksPollResultsFragment extends BaseDialogFragment {

    @BindView(R.id.results_image)
    ImageView resultsImage;

    @BindView(R.id.poll_close)
    ImageView pollClose;

    @BindView(R.id.poll_text)
    TextView pollText;

    @BindView(R.id.options_list)
    ListView optionsList;

    @BindView(R.id.poll_no_results)
    TextView pollNoResults;

    private String pollId;

    public TasksPollResultsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments pollId stays null, and the cache lookup below is made with that
            // null key.
            pollId = getArguments().getString("pollId", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tasks_poll_results, container, false);
        ButterKnife.bind(this, v);
        pollText.setTypeface(boldTypeface);
        pollNoResults.setTypeface(boldTypeface);
        pollNoResults.setText(ContentText.getTextOrDefault(configCache, "POLL_RESULTS_SOON", getResources().getString(R.string.POLL_RESULTS_SOON)));
        Poll poll = taskRepository.getCachedTasks().get(pollId);
        // When the id is not in the cache, neither branch runs: the poll text is never set and the
        // list gets no adapter.
        if (poll != null) {
            pollText.setText(poll.text);

            if (poll.responses != null && !poll.responses.isEmpty()) {
                // The adapter starts with an empty list; addResults builds its rows from the poll,
                // and notifyDataSetChanged redraws the list.
                TasksPollResultsAdapter adapter = new TasksPollResultsAdapter(getActivity(), this, new ArrayList<>());
                optionsList.setAdapter(adapter);
                adapter.clear();
                adapter.results = new ArrayList<>();
                adapter.addResults(poll);
                adapter.notifyDataSetChanged();
            } else {
                pollNoResults.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the list's space in the layout while the message is shown.
                optionsList.setVisibility(View.INVISIBLE);
            }
        }

        pollClose.setOnClickListener(view -> {
            dismiss();
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // dismiss runs before super.onPause, so the dialog does not outlast a pause and must be
        // reopened from the list.
        dismiss();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageview(analytics, getActivity(), "Poll: Results");
    }
}
