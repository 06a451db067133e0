/*
 * Shows one poll from the task cache as a dialog, looked up by the "pollId" argument. The user
 * picks an answer, chooses a vote count on the seek bar and confirms. The seek bar listener keeps
 * totalCost in step with the chosen count, and the OK button compares that cost against
 * coinBalance. On a shortfall the OK button posts ConfirmTasksEvent; otherwise it opens a
 * confirmation GenericDialogFragment. onConfirmTasksEvent sends the vote, lowers the cached
 * credits, refreshes the profile and switches to the thank-you panel, or offers the store.
 * EventBus handlers run only between onResume and onPause, because registration follows those two
 * callbacks.
 */
package pt.iol.likeme.ui.task.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.components.support.RxDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.AppApplication;
import pt.iol.likeme.R;
import pt.iol.likeme.data.local.LocalCache;
import pt.iol.likeme.error.ErrorAction;
import pt.iol.likeme.config.AppConfig;
import pt.iol.likeme.poll.Poll;
import pt.iol.likeme.poll.PollAnswer;
import pt.iol.likeme.data.model.user.NotificationSettings;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.repository.ConfigCache;
import pt.iol.likeme.repository.TaskRepository;
import pt.iol.likeme.repository.UserManager;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.base.support.ShowProgressDialogEvent;
import pt.iol.likeme.ui.feed.adapters.FeedPostGalleryAdapter;
import pt.iol.likeme.ui.store.purchase.PurchaseFinishedEvent;
import pt.iol.likeme.ui.task.adapters.TasksPollAdapter;
import pt.iol.likeme.ui.task.placeholders.ConfirmTasksEvent;
import pt.iol.likeme.ui.task.placeholders.SendSMSEvent;
import pt.iol.likeme.ui.task.placeholders.TasksRefreshEvent;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;
import pt.iol.likeme.ui.utils.views.PagerContainer;

/**
 * Dialog for one cached poll. The user picks an answer, chooses 1 to 100 votes on the seek bar and
 * confirms. The vote is then sent through taskRepository, or the user is sent to the store when
 * the cost exceeds coinBalance.
 */
public class TasksPollDetailFragment extends RxDialogFragment {
    /**
     * Cached profile, read in onCreateView for the balance and fetched again in onSendSMSEvent for
     * its id.
     */
    private User user;
    /**
     * Parsed from the cached profile's userCredits. It stays 0 when no profile is cached, so any
     * nonzero cost counts as a shortfall.
     */
    public int coinBalance = 0;
    public FirebaseAnalytics analytics;
    /**
     * Looked up in onCreateView from taskRepository's cached tasks; onConfirmTasksEvent and the
     * seek bar listener read it.
     */
    public Poll poll;
    /**
     * Taken from the arguments, defaulting to "" when the key is absent; it stays null when there
     * are no arguments.
     */
    public String pollId;
    @Inject
    public ConfigCache configCache;
    /**
     * Holds the vote and profile subscriptions created in onConfirmTasksEvent.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    @BindView(R.id.poll_cancel)
    TextView pollCancel;
    @BindView(R.id.poll_ok)
    TextView pollOk;
    @BindView(R.id.poll_text)
    TextView pollText;
    @BindView(R.id.poll_selected_desc)
    TextView poll_selected_desc;
    @BindView(R.id.user_balance)
    TextView userBalance;
    @BindView(R.id.poll_voted_text)
    TextView pollVotedText;
    @BindView(R.id.poll_voted_ok)
    TextView pollVotedOk;
    @BindView(R.id.poll_voted_desc)
    TextView poll_voted_desc;
    @BindView(R.id.task_vote_text)
    TextView task_vote_text;

    @BindView(R.id.poll_vote_done)
    RelativeLayout pollVoteDone;

    /**
     * The three seek bar labels. seek_bar_value holds the count that the OK handler parses into
     * voteCount.
     */
    @BindView(R.id.seek_bar_vote)
    TextView seek_bar_vote;
    @BindView(R.id.seek_bar_value)
    TextView seek_bar_value;
    @BindView(R.id.seek_bar_cost)
    TextView seek_bar_cost;

    @BindView(R.id.grid_l)
    public RelativeLayout grid_l;
    @BindView(R.id.poll_no_media)
    ImageView poll_no_media;
    @BindView(R.id.pager_container_l)
    RelativeLayout pager_container_l;
    @BindView(R.id.vote_seek_bar)
    DiscreteSeekBar seekBar;

    @BindView(R.id.pager_container)
    PagerContainer pagerContainer;

    /**
     * Loaded in onCreate only when an activity is attached; otherwise they stay null.
     */
    public Typeface boldTypeface;
    public Typeface ultraTypeface;
    public Typeface semiboldTypeface;
    public Typeface regularTypeface;

    @BindView(R.id.poll_option_selected)
    public RelativeLayout pollOptionSelected;
    @BindView(R.id.poll_close)
    public ImageView pollClose;
    @BindView(R.id.poll_selected_text)
    public TextView pollSelectedText;

    @BindView(R.id.poll_options_grid)
    public GridView optionsGrid;
    @Inject
    public LocalCache localCache;
    @Inject
    public UserManager userManager;
    @Inject
    public TaskRepository taskRepository;

    @Inject
    public ErrorAction errorAction;
    @Inject
    public SharedPreferences preferences;

    @Inject
    public EventBus eventBus;

    @Inject
    public Gson gson;

    /**
     * Set from seek_bar_value when OK is clicked. onConfirmTasksEvent reads it for the vote
     * request and to choose singular or plural error wording.
     */
    private int voteCount;
    /**
     * Coins per vote. This default applies unless the remote settings carry a nonempty
     * costPerVote, which onCreateView parses.
     */
    private int voteCost = 100;
    /**
     * Coins that the seek bar's current count costs. onCreateView sets it for a count of 1 and
     * every progress change sets it again. The OK handler and onConfirmTasksEvent both compare it
     * with coinBalance.
     */
    int totalCost = 100;
    /**
     * Read by the OK handler and by onConfirmTasksEvent. Within this class it is assigned only for
     * an open, single-choice poll that was already voted on.
     */
    public PollAnswer selectedOption;
    /**
     * When true, the pager container is hidden once the view is built.
     */
    private boolean isLandscape = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pollId = getArguments().getString("pollId", "");
            isLandscape = getArguments().getBoolean("isLandscape", false);
        }
        if (getActivity() != null) {
            ((AppApplication) getActivity().getApplication()).appComponent.inject(this);
            analytics = FirebaseAnalytics.getInstance(getActivity());

            boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwbold.ttf");
            semiboldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwsemibold.ttf");
            regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwregular.ttf");
            ultraTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/amsipronarwultra.ttf");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind must run before any bound view is touched below.
        View view = inflater.inflate(R.layout.tasks_poll_detail, container, false);
        ButterKnife.bind(this, view);

        //Vote cost from remote settings
        AppConfig settings = configCache.getSettings();

        // The value must be a decimal integer string, since Integer.parseInt throws
        // NumberFormatException for anything else.
        if (settings != null && settings.costPerVote != null && !settings.costPerVote.isEmpty()) {
            voteCost = Integer.parseInt(settings.costPerVote);
        }

        seek_bar_cost.setTypeface(boldTypeface);
        seek_bar_value.setTypeface(boldTypeface);
        seek_bar_vote.setTypeface(boldTypeface);

        userBalance.setTypeface(boldTypeface);

        pollText.setTypeface(boldTypeface);
        poll_voted_desc.setTypeface(regularTypeface);

        pollSelectedText.setTypeface(boldTypeface);
        pollCancel.setTypeface(boldTypeface);
        pollOk.setTypeface(boldTypeface);

        pollVotedText.setTypeface(boldTypeface);
        pollVotedOk.setTypeface(boldTypeface);

        poll_selected_desc.setTypeface(regularTypeface);
        task_vote_text.setTypeface(boldTypeface);

        //Set Seekbar design
        seekBar.setMax(100);
        seekBar.setMin(1);
        seekBar.setIndicatorPopupEnabled(false);
        seekBar.setThumbColor(ContextCompat.getColor(getActivity(), R.color.c5b34b2), ContextCompat.getColor(getActivity(), R.color.c5b34b2));
        seekBar.setRippleColor(ContextCompat.getColor(getActivity(), R.color.c5b34b2));
        seekBar.setScrubberColor(ContextCompat.getColor(getActivity(), R.color.c5b34b2));
        seekBar.setTrackColor(ContextCompat.getColor(getActivity(), R.color.c5b34b2));

        //Texts from remote config, falling back to resources

        pollCancel.setText(ContentText.getTextOrDefault(configCache, "CANCEL", getResources().getString(R.string.CANCEL)));
        pollOk.setText(ContentText.getTextOrDefault(configCache, "OK", getResources().getString(R.string.OK)));
        pollVotedOk.setText(ContentText.getTextOrDefault(configCache, "OK", getResources().getString(R.string.OK)));
        poll_selected_desc.setText(ContentText.getTextOrDefault(configCache, "POLL_COINS_HOW_MANY_VOTES", getResources().getString(R.string.POLL_COINS_HOW_MANY_VOTES)));
        task_vote_text.setText(ContentText.getTextOrDefault(configCache, "VOTE_NOW", getResources().getString(R.string.VOTE_NOW)).toUpperCase());

        // Cached tasks are keyed by id; the entry is cast to Poll.
        poll = (Poll) taskRepository.getCachedTasks().get(pollId);
        // If the poll is not cached, the dialog is dismissed and the inflated view is returned
        // with no listeners attached.
        if (poll == null) {
            dismiss();
            if (isLandscape) {
                pager_container_l.setVisibility(View.GONE);
            }
            return view;
        }

        // Matches the seek bar's starting count of 1: free when the user has not voted, otherwise
        // one voteCost (100 with the default).
        if (poll.voted != null) {
            totalCost = voteCost;
        } else {
            totalCost = 0;
        }

        ViewPager pager = pagerContainer.getViewPager();
        // Gallery for the poll media. An absent or empty media array shows the no-media image and
        // collapses the pager to zero height.
        if (poll.media != null) {
            JsonArray media = poll.media.getAsJsonArray();
            PagerAdapter adapter = new FeedPostGalleryAdapter(getActivity(), media, "");

            if (adapter.getCount() != 0) {
                pager.setAdapter(adapter);
                // Keeps every page alive, so swiping never rebuilds a page.
                pager.setOffscreenPageLimit(adapter.getCount());
                pager.setPageMargin(15);
                pager.setClipChildren(false);
                // With more than one item, side margins and clipChildren false let neighbouring
                // pages show at the edges.
                if (media.size() > 1) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pager.getLayoutParams();
                    // Converts 15 dp to pixels. For example, 480 dpi gives 480 / 160 * 15 = 45 px
                    // on each side.
                    int margin = (int) (getActivity().getResources().getDisplayMetrics().densityDpi / 160.0f * 15.0f);
                    layoutParams.setMargins(margin, 0, margin, 0);
                    pager.setLayoutParams(layoutParams);
                    pager.setPageMargin(10);
                }
                pager.setClipChildren(false);
            } else {
                poll_no_media.setVisibility(View.VISIBLE);
                pager.getLayoutParams().height = 0;
                pager.removeAllViews();
            }
        } else {
            poll_no_media.setVisibility(View.VISIBLE);
            pager.getLayoutParams().height = 0;
            pager.removeAllViews();
        }

        user = userManager.getCachedProfile();
        if (user != null) {
            // userCredits must be a decimal integer string; Integer.parseInt throws otherwise.
            coinBalance = Integer.parseInt(user.userCredits);
        }
        userBalance.setText(coinBalance + "");

        //Poll Text
        pollText.setText(poll.text);
        // More than four answers switch to two columns. Five answers give 2 columns; four give 1.
        if (poll.answers != null) {
            if (poll.answers.size() > 4) {
                optionsGrid.setNumColumns(2);
            } else {
                optionsGrid.setNumColumns(1);
            }
        }

        // The adapter receives this fragment as well as the answers.
        TasksPollAdapter pollAdapter = new TasksPollAdapter(getActivity(), this, poll.answers);
        optionsGrid.setAdapter(pollAdapter);

        // Initial labels match the seek bar's starting progress of 1.
        seek_bar_vote.setText(ContentText.getTextOrDefault(configCache, "VOTE_SINGULAR", getActivity().getResources().getString(R.string.VOTE_SINGULAR)) + " =");
        seek_bar_value.setText("1");
        if (poll.voted != null) {
            seek_bar_cost.setText(voteCost + "");
        } else {
            seek_bar_cost.setText(ContentText.getTextOrDefault(configCache, "POLL_COST_FREE", getActivity().getResources().getString(R.string.POLL_COST_FREE)));
        }


        // Each progress change updates the count label, the singular or plural word, totalCost and
        // the cost label together.
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {
                seek_bar_value.setText(String.valueOf(i));

                if (i == 1) {
                    seek_bar_vote.setText(ContentText.getTextOrDefault(configCache, "VOTE_SINGULAR", getActivity().getResources().getString(R.string.VOTE_SINGULAR)) + " =");
                } else {
                    seek_bar_vote.setText(ContentText.getTextOrDefault(configCache, "VOTE_PLURAL", getActivity().getResources().getString(R.string.VOTE_PLURAL)) + " =");
                }

                // Both branches below replace this value.
                totalCost = voteCost;

                // The first vote is free unless the user has already voted
                if (poll.voted != null) {
                    // For example, with voteCost 100 and 3 votes after an earlier vote, the cost
                    // is 300.
                    totalCost = voteCost * i;
                } else {
                    if (i == 1) {
                        totalCost = 0;
                    } else {
                        // For example, with voteCost 100 and 3 votes on a first vote, the cost is
                        // 300 - 100 = 200.
                        totalCost = (voteCost * i) - voteCost;
                    }
                }


                // A zero cost shows the configured "free" text instead of a number.
                if (totalCost == 0) {
                    seek_bar_cost.setText(ContentText.getTextOrDefault(configCache, "POLL_COST_FREE", getActivity().getResources().getString(R.string.POLL_COST_FREE)));
                } else {
                    seek_bar_cost.setText(totalCost + "");
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }
        });

        pollOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Analytics
                AnalyticsTracker.trackLabeledEvent(analytics, "Poll", "confirmChoosePollOption", "id_" + pollId);


                // The label is the source of the count, because onProgressChanged writes it and
                // onCreateView sets it to "1".
                String votes = seek_bar_value.getText().toString();
                voteCount = Integer.parseInt(votes);

                // A shortfall posts ConfirmTasksEvent as well, which reaches onConfirmTasksEvent.
                // That handler repeats the balance check and shows the store dialog.
                if (totalCost > coinBalance) {
                    eventBus.post(new ConfirmTasksEvent());
                } else {
                    String confirmation;
                    // The wording is singular only when the label text is exactly "1".
                    if (votes.equals("1")) {
                        // selectedOption must be set by now, because its text is inserted into the
                        // confirmation message.
                        confirmation = ContentText.formatTextOrDefault(configCache, "POLL_COINS_CONFIRM_VOTE_SINGULAR", getResources().getString(R.string.POLL_COINS_CONFIRM_VOTE_SINGULAR), votes, selectedOption.text);
                    } else {
                        confirmation = ContentText.formatTextOrDefault(configCache, "POLL_COINS_CONFIRM_VOTE_PLURAL", getResources().getString(R.string.POLL_COINS_CONFIRM_VOTE_PLURAL), votes, selectedOption.text);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "POLL_CATEGORY", getResources().getString(R.string.POLL_CATEGORY)));
                    bundle.putString("dialogText", confirmation);
                    // The "pollTasksConfirm" action is handed to GenericDialogFragment along with
                    // the title and text.
                    bundle.putString("dialogAction", "pollTasksConfirm");

                    DialogFragment dialogFragment = new GenericDialogFragment();
                    dialogFragment.setArguments(bundle);
                    // When the fragment is detached there is no fragment manager, and no dialog is
                    // shown.
                    if (getFragmentManager() != null) {
                        dialogFragment.show(getFragmentManager(), "dialogFragment");
                    }
                }
            }

        });
        pollCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Analytics
                AnalyticsTracker.trackLabeledEvent(analytics, "Poll", "cancelChoosePollOption", "id_" + pollId);
                // Returns from the selected-option panel to the answer grid and restores the close
                // button.
                pollOptionSelected.setVisibility(View.GONE);
                grid_l.setVisibility(View.VISIBLE);
                optionsGrid.setVisibility(View.VISIBLE);
                pollClose.setVisibility(View.VISIBLE);

            }
        });

        pollClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Analytics
                AnalyticsTracker.trackLabeledEvent(analytics, "Poll", "confirmationCancelPollOption", "id_" + pollId);
                // Closes the dialog without voting.
                dismiss();
            }
        });

        pollVotedOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Analytics
                AnalyticsTracker.trackLabeledEvent(analytics, "Poll", "confirmationChoosePollOption", "id_" + pollId);
                // Closes the dialog from the thank-you panel.
                dismiss();
            }
        });

        // An open single-choice poll that already has a vote cannot be voted on again. The grid is
        // hidden and the thank-you panel names the earlier answer.
        if (poll.status.equals("open") && !poll.multiple && poll.voted != null) {
            optionsGrid.setVisibility(View.GONE);
            pollClose.setVisibility(View.GONE);
            pollOptionSelected.setVisibility(View.GONE);

            // Finds the answer whose id equals poll.voted; if several match, the last one wins.
            for (PollAnswer answer : poll.answers) {
                if (poll.voted.equals(answer.id)) {
                    selectedOption = answer;
                }
            }

            // The earlier answer's text is inserted into the already-voted message.
            String hasVoted_no_coins = ContentText.formatTextOrDefault(configCache, "POLL_RESULTS_SOON_NO_COINS_ALREADY_VOTED", getResources().getString(R.string.POLL_RESULTS_SOON_NO_COINS_ALREADY_VOTED), selectedOption.text);
            pollVotedText.setText(ContentText.getTextOrDefault(configCache, "POLL_THANK_NO_COINS", getResources().getString(R.string.POLL_THANK_NO_COINS)));
            poll_voted_desc.setText(hasVoted_no_coins);

            pollVoteDone.setVisibility(View.VISIBLE);

        }

        // The landscape layout hides the pager container.
        if (isLandscape) {
            pager_container_l.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Keeps the screen on while the dialog window is shown.
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle must come before super.onCreateDialog, or the dialog is built without the
        // style.
        setStyle(DialogFragment.STYLE_NORMAL,
                R.style.dialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus throws when a subscriber registers twice, hence the guard. Pairing with onPause
        // means events are handled only while resumed.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // A page view is recorded on every resume, not only the first.
        AnalyticsTracker.trackPageview(analytics, getActivity(), "Poll");
    }

    @Override
    public void onPause() {
        // Unregistering here stops ConfirmTasksEvent and the other handlers from reaching a paused
        // dialog.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onConfirmTasksEvent(ConfirmTasksEvent event) {
        // The event comes from the OK shortfall path as well as from other posters, so the balance
        // check here decides between sending the vote and offering the store.
        if (totalCost <= coinBalance) {
            // Without a poll or a selected answer there is nothing to send, so the dialog closes.
            if (taskRepository == null || poll == null || selectedOption == null) {
                dismiss();
            } else {
                // Both outcomes below post HideProgressDialogEvent after this ShowProgressDialogEvent.
                eventBus.post(new ShowProgressDialogEvent(R.string.GENERIC_AWAIT, R.string.SENDING));
                // bindUntilEvent drops the result if the fragment is destroyed before the request
                // completes.
                Disposable dispo = taskRepository.vote(poll.id, selectedOption.id, voteCount)
                        .compose(bindUntilEvent(FragmentEvent.DESTROY))
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(@NonNull Object o) throws Exception {
                                eventBus.post(new HideProgressDialogEvent());
                                UserManager userRepository = TasksPollDetailFragment.this.userManager;
                                // The cached credits are reduced by totalCost right away, so the
                                // balance reflects the spend before the profile refresh below. For
                                // example, 500 credits and a cost of 200 leave "300". Without a
                                // cached profile only the refresh below stores one.
                                User user = userRepository.getCachedProfile();
                                if (user != null) {
                                    user.userCredits = String.valueOf(Integer.parseInt(user.userCredits) - totalCost);
                                    userRepository.cacheProfile(user);
                                }

                                // Fetches the profile on the io scheduler and handles it on the
                                // main thread. Errors go to the repository's handler and then to
                                // errorAction.
                                Disposable disposable = userRepository.api.getProfile()
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doOnError(userRepository.errorHandler)
                                        .compose(bindUntilEvent(FragmentEvent.DESTROY))
                                        .subscribe(new Consumer() {

                                            @Override
                                            public void accept(@NonNull Object o) throws Exception {
                                                // The response is a JSON object; Gson maps it to
                                                // User.
                                                JsonObject profile = (JsonObject) o;
                                                User user = gson.fromJson(profile, User.class);
                                                // Notification settings are parsed separately from
                                                // the "notifications" member.
                                                user.notifications = gson.fromJson(profile.get("notifications"), NotificationSettings.class);

                                                SharedPreferences.Editor editor = preferences.edit();
                                                // Stores the profile id under "user_id" in the
                                                // injected preferences.
                                                editor.putString("user_id", user.id);
                                                editor.apply();

                                                // Replaces the cached profile under
                                                // "st_user_profile" with the refreshed one.
                                                localCache.put("st_user_profile", user);
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(final Throwable throwable) {
                                                errorAction.accept(throwable);
                                            }
                                        });
                                disposables.add(disposable);

                                // Swaps the answer panel for the thank-you panel.
                                pollVoteDone.setVisibility(View.VISIBLE);
                                pollOptionSelected.setVisibility(View.GONE);

                                // Multiple-choice polls get the with-coins results text;
                                // single-choice polls get the no-coins text.
                                if (poll.multiple) {
                                    poll_voted_desc.setText(ContentText.getTextOrDefault(configCache, "POLL_RESULTS_SOON_WITH_COINS", getResources().getString(R.string.POLL_RESULTS_SOON_WITH_COINS)));
                                } else {
                                    poll_voted_desc.setText(ContentText.getTextOrDefault(configCache, "POLL_RESULTS_SOON_NO_COINS", getResources().getString(R.string.POLL_RESULTS_SOON_NO_COINS)));
                                }
                                pollVotedText.setText(ContentText.getTextOrDefault(configCache, "POLL_THANK_NO_COINS", getResources().getString(R.string.POLL_THANK_NO_COINS)));

                                // Posts TasksRefreshEvent for any subscribers that reload the task
                                // list.
                                eventBus.post(new TasksRefreshEvent());
                            }
                        }, new Consumer() {
                            @Override
                            public void accept(@NonNull Object o) throws Exception {
                                // On failure, the progress dialog is closed and a generic error
                                // toast is shown; the balance and panels stay unchanged.
                                eventBus.post(new HideProgressDialogEvent());
                                Toast.makeText(getActivity(), ContentText.getTextOrDefault(configCache, "REGISTER_GENERIC_ERROR", getResources().getString(R.string.REGISTER_GENERIC_ERROR)), Toast.LENGTH_LONG).show();
                            }
                        });
                disposables.add(dispo);
            }
        } else {

            String messageError;
            // The shortfall message depends on whether the user voted before and on the count. For
            // example, no earlier vote and 3 votes select POLL_COINS_ERROR_BUY_PLURAL_FREE_VOTE.
            if (selectedOption != null) {
                if (poll.voted != null) {
                    if (voteCount == 1) {
                        messageError = ContentText.formatTextOrDefault(configCache, "POLL_COINS_ERROR_BUY_SINGULAR", getResources().getString(R.string.POLL_COINS_ERROR_BUY_SINGULAR), "" + voteCount, selectedOption.text);
                    } else {
                        messageError = ContentText.formatTextOrDefault(configCache, "POLL_COINS_ERROR_BUY_PLURAL", getResources().getString(R.string.POLL_COINS_ERROR_BUY_PLURAL), "" + voteCount, selectedOption.text);
                    }
                } else {
                    if (voteCount == 1) {
                        messageError = ContentText.formatTextOrDefault(configCache, "POLL_COINS_ERROR_BUY_SINGULAR_FREE_VOTE", getResources().getString(R.string.POLL_COINS_ERROR_BUY_SINGULAR_FREE_VOTE), "" + voteCount, selectedOption.text);
                    } else {
                        messageError = ContentText.formatTextOrDefault(configCache, "POLL_COINS_ERROR_BUY_PLURAL_FREE_VOTE", getResources().getString(R.string.POLL_COINS_ERROR_BUY_PLURAL_FREE_VOTE), "" + voteCount, selectedOption.text);
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "GENERIC_ERROR_TITLE", getResources().getString(R.string.GENERIC_ERROR_TITLE)));
                bundle.putString("dialogText", messageError);
                // The positive button is labelled with the store text, and the "goToStore" action
                // goes to GenericDialogFragment.
                bundle.putString("dialogPositiveText", ContentText.getTextOrDefault(configCache, "STORE", getResources().getString(R.string.STORE)));

                bundle.putString("dialogAction", "goToStore");
                DialogFragment dialogFragment = new GenericDialogFragment();
                dialogFragment.setArguments(bundle);
                // The store offer is shown through the activity's support fragment manager, so it
                // needs an attached activity.
                if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                    dialogFragment.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                }
            } else {
                // A shortfall with no selected answer just closes the dialog.
                dismiss();
            }
        }
    }

    @Subscribe
    public void onGoToStoreEvent(PurchaseFinishedEvent event) {
        // After a purchase finishes, this dialog records the event and closes.
        AnalyticsTracker.trackLabeledEvent(analytics, "Poll", "buyCoinsChoosePollOption", "id_" + pollId);
        dismiss();
    }

    @Subscribe
    public void onSendSMSEvent(SendSMSEvent event) {
        // Default shortcode and prefix apply unless the settings supply nonempty values.
        String smsCode = "12345";
        String appPrefix = "likeme";
        AppConfig settings = configCache.getSettings();
        if (settings != null) {
            if (settings.shortcodeNumber != null && !settings.shortcodeNumber.isEmpty()) {
                smsCode = settings.shortcodeNumber;
            }
            if (settings.shortcodePrefix != null && !settings.shortcodePrefix.isEmpty()) {
                appPrefix = settings.shortcodePrefix;
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Option and poll ids come from default SharedPreferences and default to "". The local
        // pollId hides the field of the same name.
        String optionId = prefs.getString("option_id_sms", "");
        String pollId = prefs.getString("poll_id_sms", "");
        // The profile is read from cache again, since its id goes into the message.
        user = userManager.getCachedProfile();

        // Space-separated message. For example, prefix "p", user "u1", poll "p9" and option "a2"
        // give "p P u1 p9 a2".
        String message = appPrefix + " P " + user.id + " " + pollId + " " + optionId;
        String number = smsCode;

        try {
            // An ACTION_SENDTO intent with an "smsto:" URI and an "sms_body" extra hands the
            // prefilled message to an SMS app.
            Uri uri = Uri.parse("smsto:" + number);
            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
            i.putExtra("sms_body", message);
            try {
                // A failure to start the activity is only logged, and the dialog still closes
                // below.
                startActivity(i);
            } catch (Exception e) {
                Log.e("Like Me", "send sms error", e);
            }

            dismiss();

        } catch (Exception exc) {
            // Any other failure while building the intent restores the grid and close button and
            // shows an error toast.
            optionsGrid.setVisibility(View.VISIBLE);
            pollClose.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), R.string.SENT_SMS_ERROR, Toast.LENGTH_LONG).show();
        }
    }


}
