/*
 * Plays a live video stream, with an optional pre-roll ad, beside a chat panel, a poll vote button
 * and a settings tooltip. onCreateView builds the player and three self-rescheduling runnables: a
 * poll check every 30 s, a chat refresh every 15 s, and a hide of the top controls after 5 s.
 * onResume starts the first two and onPause removes them, while onViewCreated does the first full
 * chat load and schedules the hide. Chat messages come from polling through addMessages, where the
 * replaceMessages and appendingMessages flags choose between replacing and appending, and from
 * pushed key/value pairs handled by onCommunitiesMessageReceivedEvent. Push topic subscriptions
 * follow the chat stored in showStateStore, and ad timeouts or errors fall back to loadPlaylist,
 * which plays the stream alone.
 */
package pt.iol.likeme.ui.show.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.config.AppConfig;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.model.community.CommunityDetails;
import pt.iol.likeme.model.community.CommunityMessage;
import pt.iol.likeme.poll.Poll;
import pt.iol.likeme.show.Show;
import pt.iol.likeme.show.ShowRef;
import pt.iol.likeme.ui.base.fragments.GenericDialogFragment;
import pt.iol.likeme.ui.base.support.FragmentChangeEvent;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;
import pt.iol.likeme.ui.base.support.PlaySoundEvent;
import pt.iol.likeme.ui.community.adapters.CommunityMessagesAdapter;
import pt.iol.likeme.ui.community.events.CommunitiesShowMessageNotificationEvent;
import pt.iol.likeme.ui.community.events.KeyValuePair;
import pt.iol.likeme.ui.show.model.ChatSelectedEvent;
import pt.iol.likeme.ui.show.model.KeyDownEvent;
import pt.iol.likeme.ui.task.fragments.TasksFragment;
import pt.iol.likeme.ui.task.fragments.TasksPollDetailFragment;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

import static android.content.Context.CONNECTIVITY_SERVICE;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static com.github.florent37.viewanimator.ViewAnimator.animate;

/**
 * Receives clicks for the close, send, vote, player-tap and settings views, all wired in
 * onCreateView and dispatched by id in onClick.
 */
public class ShowFragment extends BaseShowFragment implements View.OnClickListener {
    @BindView(R.id.player_click)
    View playerClick;
    @BindView(R.id.close_button)
    ImageView closeButton;
    @BindView(R.id.settings_button)
    ImageView settingsButton;
    @BindView(R.id.player)
    JWPlayerView playerView;
    @BindView(R.id.comment_text)
    EditText commentText;
    @BindView(R.id.comment_send)
    TextView commentSend;
    @BindView(R.id.chat_list)
    ListView chatList;
    @BindView(R.id.vote_button)
    RelativeLayout voteButton;
    @BindView(R.id.vote_button_text)
    TextView voteButtonText;
    @BindView(R.id.chat_input)
    RelativeLayout chatInput;
    @BindView(R.id.tab_message_notification)
    RelativeLayout tabMessageNotification;
    /**
     * Created in onCreateView with an empty list, so it is null before the view exists; every chat
     * path reads and writes it.
     */
    CommunityMessagesAdapter messageAdapter;
    /**
     * Cached profile read in onCreate; it may be null, and the chat code then treats the user id
     * as an empty string.
     */
    User currentUser;

    /**
     * Set when the user closes the chat from the tooltip; while true, pushed messages are ignored
     * and a chat change does not reload the thread.
     */
    boolean chatClosed = false;


    /**
     * Page size passed as a string to loadThread and loadFriendThread on both the full load and
     * the periodic refresh.
     */
    private int messageLimit = 100;
    /**
     * Upper bound for the trimmed comment length checked by CommentTextWatcher; replaced by
     * appConfig.limitMessageChat when that is set.
     */
    private int maxCommentLength = 140;
    private Handler messageHandler = new Handler();
    /**
     * Set by the refresh runnable so addMessages appends newer messages; addMessages resets it
     * only after a non-empty response.
     */
    private boolean appendingMessages = false;

    /**
     * TV mode: while true the chat list is hidden and the poll check never shows the vote button.
     */
    boolean chatListHidden = false;
    private Handler pollHandler = new Handler();
    private Handler controlsHandler = new Handler();
    /**
     * Tracks whether the close, settings and badge views are on screen; set false only when the
     * hide animation stops.
     */
    private boolean controlsVisible = true;
    private Runnable pollCheckRunnable;
    private Runnable messageRefreshRunnable;
    private Runnable hideControlsRunnable;
    /**
     * Flipped by the tooltip's show and dismiss listeners; while it is true, hideControlsRunnable
     * postpones itself in 5 s steps instead of hiding.
     */
    boolean tooltipShowing = false;


    /**
     * Non-null only when the fragment is being recreated, for example after a rotation.
     */
    private Bundle savedState;

    /**
     * Stream to play, read from the "streamUrl" argument; it stays empty when no argument is
     * given.
     */
    private String streamUrl = "";

    /**
     * Last text submitted to a public chat, used to skip an identical repeat; the send error
     * handler resets it to empty so the same text can be retried.
     */
    private String lastSentMessage = "";
    private int pendingCount = 0;

    /**
     * Posted on adHandler when an ad is requested and removed when the ad plays or fails; if it
     * runs, the stream is reloaded without ads.
     */
    Runnable adTimeoutRunnable;
    /**
     * Six seconds for an ad to start before the timeout reload.
     */
    private final int adTimeoutMs = 6000;
    Handler adHandler = new Handler();

    /**
     * True after loadMessages, so the next addMessages clears the adapter first; the refresh
     * runnable sets it false.
     */
    private boolean replaceMessages = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the show is playing.
        if (getActivity() != null)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getArguments() != null) {
            // Missing arguments leave streamUrl empty.
            streamUrl = getArguments().getString("streamUrl", "");
        }
        // The cached profile decides which messages the adapter treats as the user's own.
        currentUser = userManager.getCachedProfile();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.show, container, false);

        // Consume every touch on the root view
        view.setOnTouchListener((v, event) -> true);

        // Binds the @BindView fields; every field use below depends on this running first.
        ButterKnife.bind(this, view);

        // Kept so the fullscreen state further down is applied only on recreation.
        this.savedState = savedInstanceState;

        // The badge starts hidden in the layout and is shown when notifications are enabled.
        if (isNotificationsEnabled()) {
            tabMessageNotification.setVisibility(VISIBLE);
        }

        // Get config

        final AppConfig appConfig = configCache.getSettings();

        if (appConfig != null) {
            if (appConfig.limitMessageChat != null && !appConfig.limitMessageChat.isEmpty()) {
                // Integer.parseInt throws NumberFormatException for a non-numeric value; an empty
                // or null setting keeps the 140 default.
                maxCommentLength = Integer.parseInt(appConfig.limitMessageChat);
            }
        }

        commentText.setTypeface(regularTypeface);
        commentText.addTextChangedListener(new CommentTextWatcher());
        // Each text is looked up in the config cache by key, with the bundled string resource as
        // the fallback.
        commentText.setHint(ContentText.getTextOrDefault(configCache, "WHAT_DO_YOU_THINK", getResources().getString(R.string.WHAT_DO_YOU_THINK)));

        commentSend.setText(ContentText.getTextOrDefault(configCache, "SEND", getResources().getString(R.string.SEND)).toUpperCase());

        voteButtonText.setText(ContentText.getTextOrDefault(configCache, "SHOW_VOTE_NOW", getResources().getString(R.string.SHOW_VOTE_NOW)));

        voteButtonText.setTypeface(boldTypeface);
        commentSend.setTypeface(boldTypeface);
        voteButtonText.setTypeface(boldTypeface);

        // Send starts dimmed and not clickable; CommentTextWatcher enables it once the text is
        // valid.
        commentSend.setAlpha(0.5f);
        commentSend.setClickable(false);

        // Empty when there is no profile or the profile has no id.
        String currentUserId = "";

        if (currentUser != null) {
            if (currentUser.id != null && !currentUser.id.isEmpty()) {
                currentUserId = currentUser.id;
            }
        }

        // The last argument is true for any orientation other than portrait, so the adapter uses
        // its landscape layout.
        messageAdapter = new CommunityMessagesAdapter(getActivity(), this, new ArrayList<>(), currentUserId, getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT);
        chatList.setAdapter(messageAdapter);

        // Player setup

        List<PlaylistItem> playlist = new ArrayList<>();
        String adUrl = "";

        // Default ad tag. The live show's advertisementUrl replaces it, and a non-empty
        // appConfig.advertisementPreRoll replaces both, so the config value has the final word.
        adUrl = "http://pubads.g.doubleclick.net/gampad/ads?sz=720x576&iu=/YOUR_NETWORK_CODE/YOUR_AD_UNIT/videos&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=%5Breferrer_url%5D&correlator=%5bTEMPO_ATUAL_EM_MILISEGUNDOS%5d&ad_rule=1&cust_params%3Dpos%3Dpre";

        if (showStateStore.getLiveShown() != null) {
            if (showStateStore.getLiveShown().advertisementUrl != null) {
                adUrl = showStateStore.getLiveShown().advertisementUrl;
            }
        }

        // Chooses the ad source: only a vastIma value of exactly "vast" selects VAST; any other
        // value, or none, keeps IMA.
        boolean vastAds = false;

        if (appConfig != null) {
            if (appConfig.advertisementPreRoll != null && !appConfig.advertisementPreRoll.isEmpty()) {
                adUrl = appConfig.advertisementPreRoll;
            }
            if (appConfig.vastIma != null && !appConfig.vastIma.isEmpty()) {
                vastAds = appConfig.vastIma.equals("vast");
            }
        }

        // Reloads the plain stream when a requested ad has not started playing in time
        adTimeoutRunnable = () -> loadPlaylist();

        PlaylistItem item = new PlaylistItem(streamUrl);

        // An empty URL, which only a live show with an empty advertisementUrl and no config
        // override produces, leaves the item without an ad schedule.
        if (adUrl != null && !adUrl.isEmpty()) {
            AdSource source = AdSource.IMA;
            if (vastAds) {
                source = AdSource.VAST;
            }
            // A single break with the "pre" offset, so the ad runs before the stream.
            AdBreak adBreak = new AdBreak("pre", source, adUrl);
            List<AdBreak> adSchedule = new ArrayList<>();
            adSchedule.add(adBreak);
            item.setAdSchedule(adSchedule);
        }
        playlist.add(item);

        // Plays the item with the player's own controls hidden; this screen draws its own close
        // and settings buttons.
        playerView.load(item);
        playerView.setControls(false);
        playerView.play();

        // Each ad request starts the 6-second timeout; unless the ad plays or fails first, the
        // timeout reloads the stream without ads.
        playerView.addOnAdRequestListener(event -> {
            if (adTimeoutRunnable != null) {
                adHandler.postDelayed(adTimeoutRunnable, adTimeoutMs);
            }
        });

        // The ad has started, so the timeout reload is cancelled.
        playerView.addOnAdPlayListener(event -> {
            if (adHandler != null && adTimeoutRunnable != null) {
                adHandler.removeCallbacks(adTimeoutRunnable);
            }
        });

        // A failed ad cancels the timeout and reloads the stream alone, so playback does not wait
        // on the ad.
        playerView.addOnAdErrorListener(event -> {
            if (adHandler != null && adTimeoutRunnable != null) {
                adHandler.removeCallbacks(adTimeoutRunnable);
            }
            loadPlaylist();
        });

        playerView.addOnErrorListener(error -> {
            // The callback can arrive after the fragment is detached; resources and dialogs need
            // an attached context.
            if (!isAdded() || getContext() == null) {
                return;
            }

            // Starts as true, so a missing activity or ConnectivityManager is treated as no
            // connection and shows the dialog.
            boolean noConnection = true;

            if (getActivity() != null) {
                ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(CONNECTIVITY_SERVICE);
                if (conMgr != null) {
                    NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                    // Only an active network in the CONNECTED state counts as online; CONNECTING
                    // or no network shows the dialog.
                    noConnection = (netInfo == null || netInfo.getState() != NetworkInfo.State.CONNECTED);
                }
            }

            if (noConnection) {
                Bundle bundle = new Bundle();
                bundle.putString("dialogTitle", ContentText.getTextOrDefault(configCache, "NETWORK_UNAVAILABLE", getResources().getString(R.string.NETWORK_UNAVAILABLE)));
                bundle.putString("dialogText", ContentText.getTextOrDefault(configCache, "NETWORK_UNAVAILABLE_MESSAGE", getResources().getString(R.string.NETWORK_UNAVAILABLE_MESSAGE)));
                bundle.putString("dialogPositiveText", ContentText.getTextOrDefault(configCache, "NETWORK_UNAVAILABLE_SETTINGS", getResources().getString(R.string.NETWORK_UNAVAILABLE_SETTINGS)));
                // Action key that GenericDialogFragment receives for its positive button.
                bundle.putString("dialogAction", "wifiSettingsAction");
                DialogFragment dialogFragment = new GenericDialogFragment();
                dialogFragment.setArguments(bundle);
                if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                    dialogFragment.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                }
            } else {
                // Online, so the error is taken as a playback failure and the plain stream is
                // reloaded.
                loadPlaylist();
            }

        });

        // On recreation the player and window flags are made to match the new orientation:
        // portrait is windowed and landscape is fullscreen.
        if (savedState != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                playerView.setFullscreen(false, false);
                if (getActivity() != null) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                playerView.setFullscreen(true, false);
                if (getActivity() != null) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
            }
        }

        // Reschedules itself before fetching, so the 30-second cycle goes on even if a fetch
        // fails. The vote button is hidden first and shown again only in two cases: exactly one
        // open poll that allows multiple votes or has no vote yet, or more than one open poll
        // whatever its vote state. For example, one open poll already voted keeps it hidden, while
        // two voted open polls show it.
        pollCheckRunnable = () -> {
            if (pollHandler != null) {
                pollHandler.postDelayed(pollCheckRunnable, 30000);
            }
            Disposable pollsSubscription = taskRepository.fetchTasks()
                    .compose(bindToLifecycle())
                    .subscribe(polls -> {
                        voteButton.setVisibility(GONE);

                        if (polls != null) {
                            List<Poll> openPolls = new ArrayList<>();
                            for (Poll poll : polls) {
                                if (poll.status.equals("open")) openPolls.add(poll);
                            }
                            if (openPolls.size() == 1) {
                                Poll poll = openPolls.get(0);
                                if (poll.multiple || poll.voted == null) {
                                    // In TV mode the button stays hidden, and leaving TV mode
                                    // brings it back only at the next check.
                                    if (!chatListHidden) {
                                        voteButton.setVisibility(VISIBLE);
                                    }
                                }
                            } else if (openPolls.size() > 1) {
                                if (!chatListHidden) {
                                    voteButton.setVisibility(VISIBLE);
                                }
                            }
                        }
                    }, error -> {
                        errorAction.accept(error);
                    });
            disposables.add(pollsSubscription);
        };

        // Fetches the same page as the full load, but in append mode so addMessages adds only
        // newer messages, then schedules the next run 15 s later. The public or friend endpoint is
        // chosen by the current chat's type.
        messageRefreshRunnable = () -> {
            replaceMessages = false;
            appendingMessages = true;
            if (showStateStore.getChatShown().type.equals("public")) {
                Disposable messagesSubscription = communityRepository.loadThread(showStateStore.getChatShown().id, null, Integer.toString(messageLimit), true)
                        .compose(bindToLifecycle())
                        .subscribe(response -> addMessages(response), error -> {
                            errorAction.accept(error);
                        });
                disposables.add(messagesSubscription);
            } else {
                Disposable messagesSubscription = communityRepository.loadFriendThread(showStateStore.getChatShown().id, null, Integer.toString(messageLimit), true)
                        .compose(bindToLifecycle())
                        .subscribe(response -> addMessages(response), error -> {
                            errorAction.accept(error);
                        });
                disposables.add(messagesSubscription);
            }

            if (messageHandler != null) {
                messageHandler.postDelayed(messageRefreshRunnable, 15 * 1000);
            }
        };

        // Slides the top controls out, or tries again later while the tooltip flag is set
        hideControlsRunnable = () -> {
            // While the settings tooltip is open the hide is retried every 5 s instead of moving
            // the controls away from under it.
            if (tooltipShowing) {
                if (controlsHandler != null) {
                    controlsHandler.postDelayed(hideControlsRunnable, 5 * 1000);
                }
            } else {
                // Slides the three top views up 200 px while fading them out over 500 ms;
                // controlsVisible turns false only when the animation stops.
                animate(closeButton).translationY(0, -200).alpha(1, 0).andAnimate(settingsButton).translationY(0, -200).alpha(1, 0).andAnimate(tabMessageNotification).translationY(0, -200).alpha(1, 0).duration(500).start()
                        .onStop(() -> controlsVisible = false);
            }
        };

        // All five views go to onClick, which switches on the view id.
        closeButton.setOnClickListener(this);
        commentSend.setOnClickListener(this);
        voteButton.setOnClickListener(this);
        playerClick.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Public chats also have a per-community push topic; the "live" topic updates the live
        // show. onPause and onDestroy undo both subscriptions.
        if (showStateStore != null) {
            if (showStateStore.getChatShown() != null) {
                if (showStateStore.getChatShown().type.equals("public")) {
                    com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("community-" + showStateStore.getChatShown().id);
                }
            }
        }
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("live");

        if (commentText != null) {
            commentText.clearFocus();
        }

        if (playerView != null) {
            playerView.onResume();
            // Playback restarts only from IDLE or PAUSED, so a player that is already playing or
            // buffering is left alone.
            if (playerView.getState().equals(PlayerState.IDLE) || playerView.getState().equals(PlayerState.PAUSED)) {
                playerView.play();
            }
        }
        super.onResume();

        // The first poll check runs at once, and the runnable then schedules the next one 30 s
        // later.
        pollCheckRunnable.run();
        // Starts the 15-second chat refresh; onPause removes it.
        messageHandler.postDelayed(messageRefreshRunnable, 15 * 1000);

        // Records a page view for the show screen on each resume.
        AnalyticsTracker.trackPageview(analytics, getActivity(), "Show");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.onPause();
        }
        // Stops both repeating runnables so they do not fetch while the screen is in the
        // background; onResume starts them again.
        pollHandler.removeCallbacks(pollCheckRunnable);
        messageHandler.removeCallbacks(messageRefreshRunnable);
        if (showStateStore != null) {
            if (showStateStore.getChatShown() != null) {
                if (showStateStore.getChatShown().type.equals("public")) {
                    // Undoes the topic subscriptions made in onResume for the chat currently
                    // stored.
                    com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic("community-" + showStateStore.getChatShown().id);
                }
            }
        }
        com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic("live");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The topic unsubscriptions are repeated here, and the player is then destroyed.
        if (showStateStore != null) {
            if (showStateStore.getChatShown() != null) {
                if (showStateStore.getChatShown().type.equals("public")) {
                    com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic("community-" + showStateStore.getChatShown().id);
                }
            }
        }
        com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic("live");

        if (playerView != null) {
            playerView.onDestroy();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First full load in replace mode; the periodic refresh only starts from onResume.
        loadMessages();
        if (controlsHandler != null) {
            // The top controls hide 5 s after the view appears, unless the tooltip is open.
            controlsHandler.postDelayed(hideControlsRunnable, 5 * 1000);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_button:
                // HideProgressDialogEvent is posted before finishing; the back-key handler onKeyDownEvent does
                // the same.
                eventBus.post(new HideProgressDialogEvent());
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.comment_send:
                AnalyticsTracker.trackEvent(analytics, "Show", "sendChatMessage");

                String commentRaw = commentText.getText().toString();

                // Whitespace-only input sends nothing and leaves the field as it is.
                if (!commentRaw.isEmpty() && !commentRaw.trim().isEmpty()) {
                    commentRaw = commentRaw.trim();

                    commentText.setText("");
                    hideKeyboard();

                    // Line breaks are flattened to single spaces: "a\r\nb" becomes "a\r b" and
                    // then "a b".
                    commentRaw = commentRaw.replace("\n", " ").replace("\r", "");

                    // Local placeholder with a random id, shown at once; updateLastMessageId or a
                    // pushed copy through updateMessage takes its place later.
                    CommunityMessage pendingMessage = new CommunityMessage();
                    pendingMessage.id = UUID.randomUUID().toString();
                    pendingMessage.message = commentRaw;
                    pendingMessage.user = currentUser;
                    pendingMessage.type = "text";
                    // The timestamp uses the Date.toString text of the device's current time.
                    pendingMessage.date = Calendar.getInstance().getTime().toString();
                    pendingMessage.timestamp = pendingMessage.date;

                    eventBus.post(new PlaySoundEvent("send_message_sound"));
                    messageAdapter.appendMessage(pendingMessage);
                    messageAdapter.notifyDataSetChanged();
                    // Scrolls to the end so the placeholder is in view.
                    chatList.setSelection(messageAdapter.getCount());

                    if (showStateStore.getChatShown().type.equals("public")) {
                        // A repeat of the last public message is not submitted; the local
                        // placeholder is still added. A failed send can be sent again.
                        if (!lastSentMessage.equals(commentRaw)) {
                            lastSentMessage = commentRaw;
                            Disposable submitSubscription = communityRepository.sendMessage(showStateStore.getChatShown().id, commentRaw)
                                    .compose(bindToLifecycle())
                                    .subscribe(newMessage -> {
                                        // Only a reply with non-empty text updates the adapter's
                                        // last message with the id from the server.
                                        if (newMessage != null && !newMessage.message.isEmpty()) {
                                            messageAdapter.updateLastMessageId(newMessage);
                                        }
                                    }, error -> { lastSentMessage = ""; Toast.makeText(getActivity(), ContentText.getTextOrDefault(configCache, "REGISTER_GENERIC_ERROR", getResources().getString(R.string.REGISTER_GENERIC_ERROR)), Toast.LENGTH_LONG).show(); });
                            disposables.add(submitSubscription);
                        }
                    } else {
                        // Friend chats have no repeat check, so identical texts are submitted each
                        // time.
                        Disposable submitSubscription = communityRepository.sendFriendMessage(showStateStore.getChatShown().id, commentRaw)
                                .compose(bindToLifecycle())
                                .subscribe(newMessage -> {
                                    if (newMessage != null && !newMessage.message.isEmpty()) {
                                        messageAdapter.updateLastMessageId(newMessage);
                                    }
                                }, error -> Toast.makeText(getActivity(), ContentText.getTextOrDefault(configCache, "REGISTER_GENERIC_ERROR", getResources().getString(R.string.REGISTER_GENERIC_ERROR)), Toast.LENGTH_LONG).show());
                        disposables.add(submitSubscription);
                    }
                }
                break;
            case R.id.player_click:
                // A tap while the controls are visible does nothing; otherwise they slide back in
                // and hide again after 5 s.
                if (!controlsVisible) {
                    animate(closeButton).translationY(-200, 0).alpha(0, 1).andAnimate(settingsButton).translationY(-200, 0).alpha(0, 1).andAnimate(tabMessageNotification).translationY(-200, 0).alpha(0, 1).duration(500).start();
                    if (controlsHandler != null) {
                        controlsHandler.postDelayed(hideControlsRunnable, 5 * 1000);
                    }
                    controlsVisible = true;
                }
                break;
            case R.id.vote_button:
                // Fetches the polls again instead of trusting the button's state. No open poll
                // gives a toast and hides the button. One open poll opens its detail dialog when
                // it allows multiple votes or has no vote yet, and otherwise gives a toast and
                // hides the button. Several open polls open TasksFragment, limited to active
                // polls.
                Disposable pollsSubscription = taskRepository.fetchTasks()
                        .compose(bindToLifecycle())
                        .subscribe(polls -> {
                            if (polls != null) {
                                List<Poll> openPolls = new ArrayList<>();
                                for (Poll poll : polls) {
                                    if (poll.status.equals("open")) openPolls.add(poll);
                                }
                                if (openPolls.isEmpty()) {
                                    Toast.makeText(getActivity(), ContentText.getTextOrDefault(configCache, "POLL_NOT_AVAILABLE", getResources().getString(R.string.POLL_NOT_AVAILABLE)), Toast.LENGTH_SHORT).show();
                                    voteButton.setVisibility(GONE);
                                } else if (openPolls.size() == 1) {
                                    Poll poll = openPolls.get(0);
                                    if (poll.multiple || poll.voted == null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("pollId", poll.id);
                                        bundle.putBoolean("isLandscape", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                                        DialogFragment dialogFragment = new TasksPollDetailFragment();
                                        dialogFragment.setArguments(bundle);
                                        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                                            // commitAllowingStateLoss is used because the callback
                                            // can arrive after the activity has saved its state,
                                            // when a plain commit would throw.
                                            getActivity().getSupportFragmentManager().beginTransaction().add(dialogFragment, "dialogFragment").commitAllowingStateLoss();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), ContentText.getTextOrDefault(configCache, "POLL_NOT_AVAILABLE_ALREADY_VOTED", getResources().getString(R.string.POLL_NOT_AVAILABLE_ALREADY_VOTED)), Toast.LENGTH_SHORT).show();
                                        voteButton.setVisibility(GONE);
                                    }
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("onlyShowActive", true);
                                    TasksFragment tasksFragment = new TasksFragment();
                                    tasksFragment.setArguments(bundle);
                                    FragmentChangeEvent animator = new FragmentChangeEvent(tasksFragment);
                                    animator.addToBackStack = true;
                                    animator.tag = null;
                                    animator.setDefaultAnimations();
                                    // The fragment change is requested through the event bus with
                                    // the back stack and default animations instead of a direct
                                    // transaction.
                                    eventBus.post(animator);
                                }
                            }
                        }, error -> {
                            errorAction.accept(error);
                        });
                disposables.add(pollsSubscription);
                break;

            case R.id.settings_button:
                // The tooltip's show and dismiss listeners set tooltipShowing, which pauses the
                // automatic hide of the controls.
                SimpleTooltip tooltip = new SimpleTooltip.Builder(getContext())
                        .anchorView(settingsButton)
                        .gravity(Gravity.BOTTOM)
                        .dismissOnOutsideTouch(true)
                        .dismissOnInsideTouch(false)
                        .contentView(R.layout.show_tooltip)
                        .onDismissListener(t -> tooltipShowing = false)
                        .onShowListener(t -> tooltipShowing = true)
                        .build();

                LinearLayout tooltipTv = tooltip.findViewById(R.id.tooltip_tv_l);
                TextView tooltipTvText = tooltip.findViewById(R.id.tooltip_tv);
                RelativeLayout tooltipChat = tooltip.findViewById(R.id.tooltip_chat_l);
                LinearLayout tooltipChatHide = tooltip.findViewById(R.id.tooltip_chat_hide_l);
                TextView tooltipChatHideText = tooltip.findViewById(R.id.tooltip_chat_hide);
                RelativeLayout tabMessageNotif = tooltip.findViewById(R.id.tab_message_notification);

                TextView tooltipChatText = tooltip.findViewById(R.id.tooltip_chat);
                tooltipChatText.setText(ContentText.getTextOrDefault(configCache, "SHOW_CHOOSE_CHAT", getResources().getString(R.string.SHOW_CHOOSE_CHAT)));

                if (isNotificationsEnabled()) {
                    tabMessageNotif.setVisibility(VISIBLE);
                } else {
                    tabMessageNotif.setVisibility(GONE);
                }

                // The TV mode option is offered only in landscape.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    tooltipTv.setVisibility(VISIBLE);
                } else {
                    tooltipTv.setVisibility(GONE);
                }
                // The labels are chosen from the current chatClosed and chatListHidden state each
                // time the tooltip is built.
                if (chatClosed) {
                    tooltipChatHideText.setText(ContentText.getTextOrDefault(configCache, "SHOW_CLOSE_CHAT_ON", getResources().getString(R.string.SHOW_CLOSE_CHAT_ON)));
                } else {
                    tooltipChatHideText.setText(ContentText.getTextOrDefault(configCache, "SHOW_CLOSE_CHAT_OFF", getResources().getString(R.string.SHOW_CLOSE_CHAT_OFF)));
                }
                if (chatListHidden) {
                    tooltipTvText.setText(ContentText.getTextOrDefault(configCache, "SHOW_OPTIONS_TV_MODE_OFF", getResources().getString(R.string.SHOW_OPTIONS_TV_MODE_OFF)));
                } else {
                    tooltipTvText.setText(ContentText.getTextOrDefault(configCache, "SHOW_OPTIONS_TV_MODE_ON", getResources().getString(R.string.SHOW_OPTIONS_TV_MODE_ON)));
                }

                // Toggles TV mode. Entering it hides the list and the vote button, and hides the
                // input only in landscape; leaving it shows the input and the list in any
                // orientation.
                tooltipTv.setOnClickListener(v -> {
                    if (tooltip.isShowing()) {
                        tooltip.dismiss();
                    }
                    if (!chatListHidden) {
                        chatListHidden = !chatListHidden;
                        chatList.setVisibility(GONE);
                        voteButton.setVisibility(GONE);
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            chatInput.setVisibility(GONE);
                        }
                    } else {
                        chatInput.setVisibility(VISIBLE);
                        chatList.setVisibility(VISIBLE);
                        chatListHidden = !chatListHidden;
                    }
                });

                // Opens the chat picker dialog; a chat picked there reaches onChangeChatEvent as a
                // ChatSelectedEvent.
                tooltipChat.setOnClickListener(v -> {
                    if (tooltip.isShowing()) {
                        tooltip.dismiss();
                    }
                    if (getActivity() != null) {
                        DialogFragment dialogFragment = new ShowChooseChatFragment();
                        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                            dialogFragment.show(getActivity().getSupportFragmentManager(), "dialogFragment");
                        }
                    }
                });

                // Toggles the chat. Reopening shows the input, only the send views in landscape or
                // the whole input row in portrait, and reloads the thread. Closing makes the same
                // views INVISIBLE, so they keep their space, and empties the adapter. The flag
                // flips only after the branch has run.
                tooltipChatHide.setOnClickListener(v -> {
                    if (tooltip.isShowing()) {
                        tooltip.dismiss();
                    }
                    if (chatClosed) {
                        tooltipChatHideText.setText(ContentText.getTextOrDefault(configCache, "SHOW_CLOSE_CHAT_ON", getResources().getString(R.string.SHOW_CLOSE_CHAT_ON)));
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            commentSend.setVisibility(VISIBLE);
                            commentText.setVisibility(VISIBLE);
                        } else {
                            chatInput.setVisibility(VISIBLE);
                        }
                        loadMessages();
                    } else {
                        tooltipChatHideText.setText(ContentText.getTextOrDefault(configCache, "SHOW_CLOSE_CHAT_OFF", getResources().getString(R.string.SHOW_CLOSE_CHAT_OFF)));
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            commentSend.setVisibility(INVISIBLE);
                            commentText.setVisibility(INVISIBLE);
                        } else {
                            chatInput.setVisibility(INVISIBLE);
                        }
                        messageAdapter.clearMessages();
                        messageAdapter.notifyDataSetChanged();
                    }
                    chatClosed = !chatClosed;
                });

                // Show the tooltip
                tooltip.show();
                break;
        }
    }

    /**
     * Enables send only when the trimmed text has between 1 and maxCommentLength characters; with
     * the default 140, "  hi  " counts 2 and enables it, while 141 characters disable it.
     */
    final class CommentTextWatcher implements TextWatcher {

        private CommentTextWatcher() {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming first means spaces or newlines alone never enable send.
            String text = s.toString().trim();
            if (text.length() > 0 && text.length() <= maxCommentLength) {
                commentSend.setAlpha(1);
                commentSend.setClickable(true);
            } else {
                commentSend.setAlpha(0.5f);
                commentSend.setClickable(false);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Moves the push subscription from the old public chat to the new one, stores the new chat,
     * empties the list and reloads it unless the chat is closed. The badge visibility is refreshed
     * from the notification setting.
     */
    @Subscribe
    public void onChangeChatEvent(ChatSelectedEvent event) {
        if (isNotificationsEnabled()) {
            tabMessageNotification.setVisibility(VISIBLE);
        } else {
            tabMessageNotification.setVisibility(GONE);
        }

        if (showStateStore.getChatShown().type.equals("public")) {
            com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic("community-" + showStateStore.getChatShown().id);
        }

        showStateStore.setChatShown(new ShowRef(event.chatId, event.kind));

        if (event.kind.equals("public")) {
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("community-" + event.chatId);
        }

        messageAdapter.clearMessages();
        messageAdapter.notifyDataSetChanged();
        if (!chatClosed) {
            loadMessages();
        }
    }

    /**
     * Classifies a pushed message by the part of its key after "topics/": "/topics/community-42"
     * splits into "/" and "community-42", so it is a community message. A key without "topics/"
     * gives an empty type and is ignored.
     */
    @Subscribe
    public void onCommunitiesMessageReceivedEvent(KeyValuePair pair) {
        String type = "";
        String[] topics = pair.key.split("topics/");
        if (topics.length > 1) {
            if (topics[1].startsWith("community-")) {
                type = "community";
            } else if (topics[1].startsWith("user-")) {
                type = "user";
            } else if (topics[1].startsWith("live")) {
                type = "live";
            }
        }

        if (!type.isEmpty()) {
            // Live payloads only replace the stored live show and do not touch the chat.
            if (type.equals("live")) {
                Show show = gson.fromJson(pair.value, Show.class);
                showStateStore.setLiveShown(show);
                return;
            }

            final CommunityMessage message = gson.fromJson(pair.value, CommunityMessage.class);

            // While a public chat is shown, community and live pushes are handled here and never
            // reach the badge. Only a message for the shown community is used: the user's own
            // message, or one without a user, goes through updateMessage, and any other is added
            // as new. User-topic pushes fall through to the badge.
            if (showStateStore.getChatShown().type.equals("public")) {
                if (!type.equals("user")) {
                    if (!chatClosed && message != null && message.community.equals(showStateStore.getChatShown().id)) {
                        if (currentUser == null || message.user == null || message.user.id.equals(currentUser.id)) {
                            messageAdapter.updateMessage(message);
                        } else {
                            messageAdapter.addNewMessage(message);
                            messageAdapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
            } else {
                if (message == null) {
                    return;
                }
                // In a private chat, only messages whose sender is the chat partner are shown;
                // user-topic ones are also marked read. One without a sender goes to the badge.
                if (message.user != null && message.user.id.equals(showStateStore.getChatShown().id)) {
                    if (!chatClosed) {
                        if (type.equals("user")) {
                            communityRepository.markMessageRead(message.id);
                        }
                        if (currentUser == null || message.user == null || message.user.id.equals(currentUser.id)) {
                            messageAdapter.updateMessage(message);
                        } else {
                            messageAdapter.addNewMessage(message);
                            messageAdapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
            }

            // The message belongs to another chat: flag it for the notification badge
            if (pair != null && pair.key != null) {
                String[] receiverTopic = pair.key.split("topics/");
                if (receiverTopic.length > 1) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("notifApp", true);
                    editor.putBoolean("notifList", true);
                    // commit writes synchronously, so the flags are stored before the event is
                    // posted.
                    editor.commit();
                    eventBus.post(new CommunitiesShowMessageNotificationEvent());
                }
            }
        }
    }

    /**
     * The back key closes the screen the same way the close button does.
     */
    @Subscribe
    public void onKeyDownEvent(final KeyDownEvent event) {
        eventBus.post(new HideProgressDialogEvent());
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Subscribe
    public void onCommunitiesShowMessageNotificationEvent(CommunitiesShowMessageNotificationEvent event) {
        // Controls are revealed only when they are hidden and the badge is GONE; in every case the
        // badge is then made visible.
        if (!controlsVisible && tabMessageNotification.getVisibility() == GONE) {
            animate(closeButton).translationY(-200, 0).alpha(0, 1).andAnimate(settingsButton).translationY(-200, 0).alpha(0, 1).andAnimate(tabMessageNotification).translationY(-200, 0).alpha(0, 1).duration(500).start();
            if (controlsHandler != null) {
                controlsHandler.postDelayed(hideControlsRunnable, 5 * 1000);
            }
            controlsVisible = true;
        }
        tabMessageNotification.setVisibility(VISIBLE);
    }

    /**
     * Starts a full load that replaces the adapter's content; nothing is requested when no chat is
     * stored. The response goes to addMessages, which reads the replace flag set here.
     */
    final void loadMessages() {
        replaceMessages = true;
        if (showStateStore != null && showStateStore.getChatShown() != null) {
            if (showStateStore.getChatShown().type.equals("public")) {
                Disposable messagesSubscription = communityRepository.loadThread(showStateStore.getChatShown().id, null, Integer.toString(messageLimit), true)
                        .compose(bindToLifecycle())
                        .subscribe(response -> addMessages(response), error -> {
                            errorAction.accept(error);
                        });
                disposables.add(messagesSubscription);
            } else {
                Disposable messagesSubscription = communityRepository.loadFriendThread(showStateStore.getChatShown().id, null, Integer.toString(messageLimit), true)
                        .compose(bindToLifecycle())
                        .subscribe(response -> addMessages(response), error -> {
                            errorAction.accept(error);
                        });
                disposables.add(messagesSubscription);
            }
        }
    }

    public final void addMessages(CommunityDetails response) {
        // A null or empty response changes nothing and leaves both mode flags as they were.
        if (response.messages != null) {
            if (!response.messages.isEmpty()) {
                int previousCount = messageAdapter.getCount();
                if (appendingMessages) {
                    // Refresh mode hands the page to appendNewerMessages, which is given the whole
                    // page and adds the newer entries.
                    messageAdapter.appendNewerMessages(response.messages);
                } else {
                    if (replaceMessages) {
                        // Replace mode empties the adapter before adding the page.
                        messageAdapter.clear();
                    }
                    messageAdapter.addMessages(response.messages, replaceMessages);
                }
                messageAdapter.notifyDataSetChanged();
                int newCount = messageAdapter.getCount();
                // The growth in item count, e.g. 100 before and 150 after gives an offset of 50.
                int offset = newCount - previousCount;
                // The selection moves only when neither flag is set and the count changed, to
                // offset + 1, which is 51 in the example above.
                if (!appendingMessages && !replaceMessages) {
                    if (previousCount != messageAdapter.getCount()) {
                        chatList.setSelection(offset + 1);
                    }
                }
                appendingMessages = false;
            }
        }
    }

    /**
     * Rebuilds the player with a playlist holding only the stream and no ad schedule, so a retry
     * after an ad timeout or error does not request the ad again. Controls are kept hidden and
     * playback starts at once.
     */
    public final void loadPlaylist() {
        List<PlaylistItem> playlist = new ArrayList<>();
        playlist.add(new PlaylistItem(streamUrl));
        PlayerConfig config = new PlayerConfig.Builder().playlist(playlist).build();
        playerView.setup(config);
        playerView.setControls(false);
        playerView.play();
    }
}
