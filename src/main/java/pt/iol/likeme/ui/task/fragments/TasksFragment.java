/*
 * Shows the polls list from the repository's cached tasks and keeps it current. It refetches on
 * pull-to-refresh, on every resume once the view exists, and on each posted TasksRefreshEvent.
 * onCreateView fills the adapter from the cache and wires the adapter's two click listeners, which
 * read a poll id from the clicked row's tag and open either the detail dialog or the results
 * dialog. refreshTasks is the single reload path: it fetches, replaces the polls map with the
 * fresh cache and refills the adapter. A pollId argument opens the detail dialog straight away in
 * onCreate, before any view exists.
 */
package pt.iol.likeme.ui.task.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.trello.rxlifecycle3.components.support.RxDialogFragment;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.poll.Poll;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.task.placeholders.TasksRefreshEvent;
import pt.iol.likeme.ui.task.adapters.TasksAdapter;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

public class TasksFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.tasksTitle)
    TextView tasksTitle;

    @BindView(R.id.tasksBackButton)
    ImageView tasksBackButton;

    @BindView(R.id.tasksListRefresh)
    SwipeRefreshLayout tasksListRefresh;

    @BindView(R.id.tasksList)
    ListView tasksList;

    /**
     * Read from the arguments in onCreate, like onlyShowActive; false when there are no arguments
     * or the key is absent.
     */
    public boolean onlyShowClosed = false;

    public boolean onlyShowActive = false;

    /**
     * Poll id to poll map taken from the repository cache; the click listeners check ids against
     * it, and refreshTasks replaces it after every successful fetch.
     */
    LinkedHashMap<String, Poll> polls;

    TasksAdapter adapter;

    /**
     * Set to true in onViewCreated and never reset, so every onResume after the view is first
     * created triggers a refresh.
     */
    private boolean refreshOnResume;

    public TasksFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pollId = "";
        if (getArguments() != null) {
            pollId = getArguments().getString("pollId", "");

            onlyShowClosed = getArguments().getBoolean("onlyShowClosed", false);
            onlyShowActive = getArguments().getBoolean("onlyShowActive", false);

            // An absent pollId reads as an empty string, which skips the dialog entirely.
            if (!pollId.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putString("pollId", pollId);


                RxDialogFragment df = new TasksPollDetailFragment();
                df.setArguments(bundle);
                // show commits at once, while the row clicks below use commitAllowingStateLoss,
                // which does not throw if the activity state is already saved.
                if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
                    df.show(getActivity().getSupportFragmentManager(), "dialogFragment");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tasks, container, false);
        ButterKnife.bind(this, v);

        tasksTitle.setTypeface(boldTypeface);
        tasksTitle.setText(ContentText.getTextOrDefault(configCache, "POLLS", getResources().getString(R.string.POLLS)));

        // The adapter starts from the cache so the list has rows before the first fetch returns;
        // the map's values come in insertion order.
        polls = taskRepository.getCachedTasks();

        adapter = new TasksAdapter(getActivity(), this, new ArrayList<>(polls.values()));
        tasksList.setAdapter(adapter);


        // The pull gesture runs the same reload as resume and the event bus.
        tasksListRefresh.setOnRefreshListener(this::refreshTasks);


        adapter.openItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows carry their poll id as the view tag; an empty tag or an id not in the
                // current polls map does nothing.
                String pollId = (String) view.getTag();
                if (!TextUtils.isEmpty(pollId) && polls.containsKey(pollId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pollId", pollId);
                    RxDialogFragment df = new TasksPollDetailFragment();
                    df.setArguments(bundle);
                    if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
                        getActivity().getSupportFragmentManager().beginTransaction().add(df, "dialogFragment").commitAllowingStateLoss();
                }
            }
        };

        adapter.closedItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pollId = (String) view.getTag();
                if (!TextUtils.isEmpty(pollId) && polls.containsKey(pollId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pollId", pollId);
                    // Closed rows open the results dialog instead of the detail dialog; both
                    // dialogs are added under the same tag.
                    RxDialogFragment df = new TasksPollResultsFragment();
                    df.setArguments(bundle);
                    if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
                        getActivity().getSupportFragmentManager().beginTransaction().add(df, "dialogFragment").commitAllowingStateLoss();
                }
            }
        };


        // Back pops the host's back stack; with no fragment manager the tap is ignored.
        tasksBackButton.setOnClickListener(view -> {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        });

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageview(analytics, getActivity(), "Polls");
        if (refreshOnResume)
            refreshTasks();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshOnResume = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * EventBus subscriber: a posted TasksRefreshEvent reloads the list.
     */
    @Subscribe
    public void onTasksRefreshEvent(TasksRefreshEvent event) {
        refreshTasks();
    }

    // Reloads the polls and refills the list while the refresh spinner shows
    private void refreshTasks() {
        // Posting to the refresh view runs the body later on the UI thread, through that view's
        // message queue.
        tasksListRefresh.post(() -> {
            tasksListRefresh.setRefreshing(true);
            // bindToLifecycle ends the fetch with the fragment. The disposable is also kept in
            // compositeDisposable.
            Disposable disposable = taskRepository.fetchTasks()
                    .compose(bindToLifecycle())
                    .subscribe(filteredPolls -> {
                        // The map is re-read from the cache on every success, even when the
                        // fetched list is empty, so later clicks check against the newest cache.
                        polls = taskRepository.getCachedTasks();
                        // A null or empty result leaves the old rows on screen; only a non-empty
                        // result clears the adapter, gives it a fresh items list and refills it.
                        if (filteredPolls != null && !filteredPolls.isEmpty()) {
                            adapter.clear();
                            adapter.items = new ArrayList<>();
                            adapter.populateItems(filteredPolls);
                            adapter.notifyDataSetChanged();
                        }
                        // The spinner stops on both the success and the error path; on error the
                        // throwable then goes to errorAction.
                        tasksListRefresh.setRefreshing(false);
                    }, throwable -> {
                        tasksListRefresh.setRefreshing(false);
                        errorAction.accept(throwable);
                    });
            compositeDisposable.add(disposable);
        });
    }
}
