/*
 * Shows one community chat thread: a message list, an input box and, when communityType is
 * "public", a like toggle, a fan count and a highlighted post. Messages reach the adapter in four
 * ways. A full load (refreshMessages) runs on resume or pull. A poll (refreshTask) runs every 15
 * seconds and merges newer messages. An older-page load (onScroll) runs when the list nears its
 * top. Push payloads arrive on the event bus. communityType, read in onCreate, picks the public or
 * friend repository calls and whether a push topic is subscribed; the load handlers share
 * loadingMore, reloading, firstLoad and lastMessageTimestamp, which decide how a response is
 * merged and where the list scrolls.
 */
package pt.iol.likeme.ui.community.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.model.community.Community;
import pt.iol.likeme.model.community.CommunityDetails;
import pt.iol.likeme.model.community.CommunityMessage;
import pt.iol.likeme.config.AppConfig;
import pt.iol.likeme.model.contestantfeed.Post;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.repository.SilentConsumer;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.base.support.PlaySoundEvent;
import pt.iol.likeme.ui.community.adapters.CommunityMessagesAdapter;
import pt.iol.likeme.ui.community.events.CommunitiesShowMessageNotificationEvent;
import pt.iol.likeme.ui.community.events.KeyValuePair;
import pt.iol.likeme.ui.feed.fragments.FeedPostFragment;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.CompactNumbers;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Acts as the click listener for the tab, back and send buttons and as the list's scroll listener.
 * The scroll listener is attached only inside a successful load handler while firstLoad is set, so
 * older-page loading cannot start before the first messages are shown.
 */
public class CommunityFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    @BindView(R.id.tabHomeButton)
    ConstraintLayout tabHomeButton;

    @BindView(R.id.tabHomeText)
    TextView tabHomeText;

    /**
     * Badge on the communities tab. This class only ever makes it visible, either from
     * isListNotificationEnabled in onCreateView or on a CommunitiesShowMessageNotificationEvent.
     */
    @BindView(R.id.communitiesMessageNotification)
    ConstraintLayout communitiesMessageNotification;

    @BindView(R.id.tabFeedButton)
    ConstraintLayout tabFeedButton;

    @BindView(R.id.tabFeedText)
    TextView tabFeedText;

    @BindView(R.id.tabCommunitiesButton)
    ConstraintLayout tabCommunitiesButton;

    @BindView(R.id.tabCommunitiesImage)
    ImageView tabCommunitiesImage;

    @BindView(R.id.tabCommunitiesText)
    TextView tabCommunitiesText;

    @BindView(R.id.tabStoreButton)
    ConstraintLayout tabStoreButton;

    @BindView(R.id.tabStoreText)
    TextView tabStoreText;

    @BindView(R.id.communityBackButton)
    ImageView communityBackButton;

    @BindView(R.id.communityTitle)
    TextView communityTitle;

    @BindView(R.id.communityFans)
    TextView communityFans;

    /**
     * The loading header added in onCreateView sits at list position 0, so a message at adapter
     * index i is at list position i + 1; the setSelection arithmetic in the load handlers depends
     * on this offset.
     */
    @BindView(R.id.communityMessagesList)
    ListView communityMessagesList;

    @BindView(R.id.communityInput)
    EditText communityInput;

    /**
     * Starts at half alpha and unclickable; MessageTextWatcher turns it on and off as the trimmed
     * input length enters or leaves the range 1 to maxMessageLength.
     */
    @BindView(R.id.communitySendButton)
    TextView communitySendButton;

    @BindView(R.id.communityPost)
    RelativeLayout communityPost;

    @BindView(R.id.communityPostImage)
    ImageView communityPostImage;

    @BindView(R.id.communityPostTitle)
    TextView communityPostTitle;

    /**
     * Its tag holds "likeTrue" or "likeFalse", and the tap listener reads the tag, not the
     * community object, to choose between like and unlike. Every load handler on a public thread
     * sets the tag and icon again from the server's data.
     */
    @BindView(R.id.communityUserLikes)
    ImageView communityUserLikes;

    /**
     * A pull in either direction calls refreshMessages. Every load success and error handler calls
     * setRefreshing(false), so the indicator stops whichever load finishes.
     */
    @BindView(R.id.communityMessagesListRefresh)
    SwipyRefreshLayout communityMessagesListRefresh;

    /**
     * Cached profile read once in onCreateView; it may be null. It becomes the user of locally
     * sent messages and is compared with push senders to tell the current user's own messages
     * apart.
     */
    private User currentUser;

    /**
     * Created in onCreateView with an empty list and the current user's id, or "" when there is no
     * cached profile.
     */
    CommunityMessagesAdapter messagesAdapter;
    /**
     * Spinning image inside the list header; shown and animated only when onScroll starts an
     * older-page load, and hidden again by every load handler.
     */
    ImageView loadingIndicator;
    /**
     * Guard that keeps onScroll from starting a second page load while one is in flight.
     * refreshMessages and onScroll set it, and every success and error handler clears it.
     */
    boolean loadingMore = false;
    /**
     * Sent as a string to every load call as the page size, and also used by onScroll: more than
     * pageSize - 5 messages, so 96 or more with 100, must be in the adapter before paging starts.
     */
    private int pageSize = 100;
    /**
     * Cursor for older pages: the timestamp of the last message in the latest full-load or page
     * response that had messages, as a string. refreshMessages empties it before a full load, and
     * the poll never changes it.
     */
    String lastMessageTimestamp = "";
    /**
     * Upper bound on the trimmed input length for enabling the send button; 140 unless the app
     * config's limitMessageChat replaces it in onCreateView. Longer text is not cut; the button
     * just stays off.
     */
    private int maxMessageLength = 140;
    /**
     * Set in onCreateView and cleared by the first successful load handler, which attaches the
     * scroll listener at that moment. A failed load leaves it set, so the next success attaches
     * the listener instead.
     */
    boolean firstLoad = false;
    /**
     * Last text sent on a public thread. A send whose cleaned text equals it shows the local row
     * but makes no request; the send error handler resets it so any text counts as new.
     */
    private String lastSentText = "";
    /**
     * Id passed to every repository call and used in the push topic name "community-" + id. In
     * non-public threads it is also compared with the push sender's user id.
     */
    private String communityId = "";
    /**
     * Only the exact value "public" selects the public API calls, topic subscription, like toggle
     * and fan count; any other value, including the default from onCreate, takes the non-public
     * path.
     */
    String communityType = "";
    /**
     * Used only as the title of non-public threads; public threads take the title from the cached
     * community.
     */
    private String communityName = "";
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; refreshTask runs there and touches views directly.
     */
    private Handler handler = new Handler();
    /**
     * Set in onViewCreated and never cleared; onResume refreshes only once it is set.
     */
    private boolean viewCreated;
    /**
     * Built in onCreateView; onResume schedules it and onPause removes it. Each run reschedules
     * itself, so it repeats every 15 seconds while the fragment is resumed.
     */
    private Runnable refreshTask;
    /**
     * Community from the repository cache, looked up once for public threads and used by the like
     * toggle and the send analytics label. The load handlers read their own local community, so
     * this field keeps the cached object and its locally adjusted likesCount.
     */
    private Community community;
    /**
     * Set by refreshTask before its load so the success handler merges with appendNewerMessages
     * and leaves the scroll position alone. It is cleared only when a response carries messages,
     * so it stays set after a poll that returns none.
     */
    boolean reloading = false;

    /**
     * Copies the three arguments into fields; a missing key or a null argument bundle leaves the
     * empty-string defaults in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            communityId = getArguments().getString("communityId", "");
            communityType = getArguments().getString("communityType", "");
            communityName = getArguments().getString("communityName", "");
        }
    }

    /**
     * Builds the whole screen: binds views, applies fonts and texts, and sets up the adapter,
     * refresh listener, list header, public-only like toggle, poll task and item click handling.
     * It starts no load; the first load comes from onResume.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching to container; the returned view is attached by the fragment
        // manager.
        View view = inflater.inflate(R.layout.community, container, false);
        ButterKnife.bind(this, view);

        // Marks the communities tab as the current one with the active icon and color.
        tabCommunitiesImage.setImageDrawable(getDrawableCompat(R.drawable.icon_chat_active));
        tabCommunitiesText.setTextColor(getColorCompat(R.color.c5b34b2));

        tabHomeText.setTypeface(semiboldTypeface);
        tabFeedText.setTypeface(semiboldTypeface);
        tabCommunitiesText.setTypeface(semiboldTypeface);
        tabStoreText.setTypeface(semiboldTypeface);

        // Shows the badge when the base class reports the list notification as enabled; otherwise
        // the layout's visibility stays.
        if(isListNotificationEnabled()) communitiesMessageNotification.setVisibility(View.VISIBLE);

        communityTitle.setTypeface(boldTypeface);
        // Hidden here and shown again only for public threads below; its text is filled in by a
        // load response or a like tap.
        communityFans.setVisibility(View.GONE);
        communityFans.setTypeface(boldTypeface);
        communityPostTitle.setTypeface(boldTypeface);
        communityInput.setTypeface(regularTypeface);
        communitySendButton.setTypeface(boldTypeface);

        // Hint and button label come from the config cache by key, with the bundled string
        // resource as the fallback.
        communityInput.setHint(ContentText.getTextOrDefault(configCache, "WHAT_DO_YOU_THINK", getResources().getString(R.string.WHAT_DO_YOU_THINK)));
        communitySendButton.setText(ContentText.getTextOrDefault(configCache, "SEND", getResources().getString(R.string.SEND)).toUpperCase());
        // The button starts off because the input is empty; MessageTextWatcher takes over on the
        // first edit.
        communitySendButton.setAlpha(.5f);
        communitySendButton.setClickable(false);

        // Message length limit from the app config
        AppConfig appConfig = configCache.getSettings();
        if (appConfig != null) {
            if (appConfig.limitMessageChat != null && !appConfig.limitMessageChat.isEmpty()) {
                // limitMessageChat must hold a decimal integer, since Integer.parseInt throws
                // NumberFormatException otherwise and that would abort onCreateView. A null or
                // empty value keeps 140.
                maxMessageLength = Integer.parseInt(appConfig.limitMessageChat);
            }
        }

        // Registered before any text is typed, so every change to the input, including the
        // setText("") after a send, updates the button.
        communityInput.addTextChangedListener(new MessageTextWatcher());
        currentUser = userManager.getCachedProfile();
        // An empty id is passed when the profile or its id is missing.
        String userId = (currentUser != null && currentUser.id != null) ? currentUser.id : "";
        // The adapter receives this fragment and the current user's id, and starts with no
        // messages.
        messagesAdapter = new CommunityMessagesAdapter(getActivity(), this, new ArrayList<CommunityMessage>(), userId);
        communityMessagesList.setAdapter(messagesAdapter);

        // The direction reported by SwipyRefreshLayout is ignored; pulling from the top or the
        // bottom both do a full reload.
        communityMessagesListRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh(SwipyRefreshLayoutDirection direction) {
                refreshMessages();
            }
        });

        // The scroll listener is attached after the first load
        firstLoad = true;

        // Loading indicator shown above the messages
        View loadingHeader = inflater.inflate(R.layout.base_loading_footer, null, false);
        // loadingImage inside base_loading_footer becomes loadingIndicator, which onScroll
        // animates.
        loadingIndicator = loadingHeader.findViewById(R.id.loadingImage);
        // Added as a header, so it stays above the first message and shifts every list position by
        // one.
        communityMessagesList.addHeaderView(loadingHeader);

        // Only the public path shows the fans text and sets up the like toggle; every other type
        // hides both.
        if (communityType.equals("public")) {
            communityFans.setVisibility(View.VISIBLE);

            // Lookup by communityId in the repository's cached map. A community that isn't cached
            // gives null; then the icon starts off, the title is not set here and the like tap
            // does nothing.
            community = communityRepository.getCachedCommunities().get(communityId);
            if (community != null) {
                // Icon and tag mirror the cached userLikes value until the first load response
                // replaces them.
                if (community.userLikes) {
                    communityUserLikes.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed));
                    communityUserLikes.setTag("likeTrue");
                } else {
                    communityUserLikes.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed_off));
                    communityUserLikes.setTag("likeFalse");
                }
                communityTitle.setText(community.name);

            } else {
                communityUserLikes.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed_off));
                communityUserLikes.setTag("likeFalse");
            }
            if (community != null) {
                CompactNumbers.formatCompactPt(community.likesCount);
            }


            // Tap handler that flips the like state locally and sends the matching request; the
            // current state is read from the icon's tag.
            communityUserLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is null when the community wasn't cached, because the load
                    // handlers never assign it, so the tap is ignored in that case.
                    if (community != null) {
                        // The tag string decides the direction: "likeTrue" means the user
                        // currently likes the community, so the tap unlikes.
                        if (communityUserLikes.getTag().equals("likeTrue")) {
                            if (community != null && community.id != null) {
                                // The response goes to SilentConsumer and failures to
                                // communityRepository.errorHandler; both run on the main thread
                                // because of observeOn.
                                communityRepository.api.unlikeCommunity(community.id)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new SilentConsumer(communityRepository), communityRepository.errorHandler);
                            }
                            // The icon, tag and local count change right away, whatever the server
                            // later answers. Errors go only to communityRepository.errorHandler. The next
                            // poll or refresh sets the icon and fans text again from the server's
                            // data.
                            communityUserLikes.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed_off));
                            communityUserLikes.setTag("likeFalse");
                            community.userLikes = false;
                            // The cached community's likesCount drops by one, and the fans text
                            // below is built from it.
                            community.likesCount = community.likesCount - 1;

                            // A count of exactly 1 uses the singular CONTESTANT_FAN text; every
                            // other count, zero included, uses the plural. Example: 2 fans,
                            // unlike, count 1, singular text.
                            if (community.likesCount == 1) {
                                communityFans.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FAN", getResources().getString(R.string.CONTESTANT_FAN), CompactNumbers.formatCompactPt(community.likesCount)).toUpperCase());
                            } else {
                                communityFans.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FANS", getResources().getString(R.string.CONTESTANT_FANS), CompactNumbers.formatCompactPt(community.likesCount)).toUpperCase());
                            }

                            // The analytics label is "id_" followed by the community id, so an id
                            // of 42 gives "id_42".
                            AnalyticsTracker.trackLabeledEvent(analytics, "Communities: Detail", "unlike", "id_" + community.id);

                        } else {
                            if (community != null && community.id != null) {
                                // Same pipeline as unlike, calling likeCommunity.
                                communityRepository.api.likeCommunity(community.id)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new SilentConsumer(communityRepository), communityRepository.errorHandler);
                            }
                            communityUserLikes.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed));
                            communityUserLikes.setTag("likeTrue");
                            community.userLikes = true;
                            community.likesCount = community.likesCount + 1;

                            // Example: 0 fans, like, count 1, singular text; 1 fan, like, count 2,
                            // plural text.
                            if (community.likesCount == 1) {
                                communityFans.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FAN", getResources().getString(R.string.CONTESTANT_FAN), CompactNumbers.formatCompactPt(community.likesCount)).toUpperCase());
                            } else {
                                communityFans.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FANS", getResources().getString(R.string.CONTESTANT_FANS), CompactNumbers.formatCompactPt(community.likesCount)).toUpperCase());
                            }


                            // Tracked as "like" with the same "id_" label as the unlike event.
                            AnalyticsTracker.trackLabeledEvent(analytics, "Communities: Detail", "like", "id_" + community.id);
                        }
                    }
                }
            });


        } else {
            // Non-public threads take their title from the communityName argument, since no cached
            // community is looked up for them.
            communityTitle.setText(communityName);
            //hide fans number if private
            communityFans.setVisibility(View.GONE);
            communityUserLikes.setVisibility(View.GONE);
        }

        // Poll task. It starts a load of the newest page, then posts itself again 15 seconds
        // later, whether or not that load has finished.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                // Marks this load as a poll, so the success handler merges with
                // appendNewerMessages instead of addMessages. The older-page cursor is left as it
                // is.
                reloading = true;

                // Chooses the public or friend load call; the two success handlers below differ
                // only in which call they follow.
                if (communityType.equals("public")) {
                    // Null cursor and true as the last argument, the same arguments a full refresh
                    // uses; only the reloading flag makes the handler merge instead of replace.
                    Disposable disposable = communityRepository.loadThread(communityId, null, Integer.toString(pageSize), true)
                            .compose(bindToLifecycle())
                            .subscribe(
                                    new Consumer<CommunityDetails>() {
                                        @Override
                                        public void accept(@NonNull CommunityDetails communityDetails) throws Exception {

                                            // Always false on the poll path, so the list is never
                                            // cleared and the scroll-to-bottom branch never runs.
                                            boolean clearList = false;

                                            // Always true here, since this call is only made for
                                            // public threads.
                                            if (communityType.equals("public")) {

                                                // A local variable, so the field used by the like
                                                // toggle keeps the cached object.
                                                final Community community = communityDetails.community;
                                                // The response is expected to carry the community
                                                // object on public threads; the icon and tag are set
                                                // from its userLikes value.
                                                if (community.userLikes) {
                                                    communityUserLikes.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed));
                                                    communityUserLikes.setTag("likeTrue");
                                                } else {
                                                    communityUserLikes.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed_off));
                                                    communityUserLikes.setTag("likeFalse");
                                                }
                                                // Singular text for exactly 1, plural otherwise,
                                                // formatted from the server's likesCount.
                                                if (community.likesCount == 1) {
                                                    communityFans.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FAN", getResources().getString(R.string.CONTESTANT_FAN), CompactNumbers.formatCompactPt(community.likesCount)).toUpperCase());
                                                } else {
                                                    communityFans.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FANS", getResources().getString(R.string.CONTESTANT_FANS), CompactNumbers.formatCompactPt(community.likesCount)).toUpperCase());
                                                }

                                                // A non-null highlight shows the post card; null
                                                // hides it.
                                                final Post highlight = communityDetails.highlight;
                                                if (highlight != null) {
                                                    communityPost.setVisibility(View.VISIBLE);
                                                    communityPostTitle.setText(highlight.title);

                                                    if (highlight.media != null) {
                                                        JsonArray mediaJsonArray = highlight.media.getAsJsonArray();
                                                        // Only the first media element is used, and only its
                                                        // "thumb" string, loaded by Picasso into the card
                                                        // image. An empty array leaves the previous image.
                                                        if (mediaJsonArray.size() > 0) {
                                                            String image = mediaJsonArray.get(0).getAsJsonObject().get("thumb").getAsString();
                                                            Picasso.get().load(image).into(communityPostImage);
                                                        }
                                                    }
                                                    // A new listener replaces the previous one on every
                                                    // response, so the card always opens the latest
                                                    // highlight.
                                                    communityPost.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // The highlight's id is the post id; an empty or
                                                            // null id makes the tap do nothing.
                                                            final String tag = highlight.id;
                                                            if (!TextUtils.isEmpty(tag)) {
                                                                // A post already in the feed cache opens at once.
                                                                if (feedRepository.getCachedPosts().containsKey(tag)) {
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("postId", tag);

                                                                    FeedPostFragment postFragment = new FeedPostFragment();
                                                                    postFragment.setArguments(bundle);
                                                                    postFragmentEvent(postFragment);
                                                                } else {
                                                                    // Otherwise the post is fetched, cached and then
                                                                    // opened, so a second tap finds it in the cache.
                                                                    final Disposable disposable = feedRepository.getPost(tag)
                                                                            .compose(bindToLifecycle())
                                                                            .subscribe(
                                                                                    new Consumer<Post>() {
                                                                                        @Override
                                                                                        public void accept(@NonNull Post post) throws Exception {
                                                                                            // A null post opens nothing.
                                                                                            if (post != null) {
                                                                                                feedRepository.cachePost(post);

                                                                                                Bundle bundle = new Bundle();
                                                                                                bundle.putString("postId", tag);

                                                                                                FeedPostFragment postFragment = new FeedPostFragment();
                                                                                                postFragment.setArguments(bundle);
                                                                                                postFragmentEvent(postFragment);
                                                                                            }
                                                                                        }
                                                                                    },
                                                                                    new Consumer<Throwable>() {
                                                                                        @Override
                                                                                        public void accept(@NonNull Throwable error) throws Exception {

                                                                                            // Fetch errors are only logged; the user sees no
                                                                                            // message.
                                                                                            Log.e("Like Me", "error", error);
                                                                                        }
                                                                                    }
                                                                            );

                                                                    compositeDisposable.add(disposable);
                                                                }
                                                            }
                                                        }
                                                    });

                                                } else {
                                                    communityPost.setVisibility(View.GONE);

                                                }


                                            }

                                            // An empty or missing message list skips the merge,
                                            // leaves the scroll position and leaves reloading set.
                                            if (communityDetails.messages != null && !communityDetails.messages.isEmpty()) {
                                                // Count before the merge, used to work out how many
                                                // rows were added.
                                                int initcount = messagesAdapter.getCount();

                                                if (reloading) {
                                                    // reloading is normally true here because
                                                    // refreshTask set it, so newer messages are merged
                                                    // in place.
                                                    messagesAdapter.appendNewerMessages(communityDetails.messages);
                                                } else {
                                                    if (clearList) {
                                                        messagesAdapter.clear();
                                                    }
                                                    messagesAdapter.addMessages(communityDetails.messages, clearList);
                                                }

                                                messagesAdapter.notifyDataSetChanged();

                                                // While reloading is still set, neither selection
                                                // branch below runs, so the user's scroll position
                                                // is kept.
                                                int added = messagesAdapter.getCount() - initcount;

                                                //scroll to bottom after a full reload
                                                if (clearList) {
                                                    communityMessagesList.setSelection(messagesAdapter.getCount());
                                                }

                                                //keep the earlier first message in view
                                                if (!reloading && !clearList && initcount != messagesAdapter.getCount()) {
                                                    communityMessagesList.setSelection(added + 1);
                                                }

                                                // Clearing it here means a later full load or page
                                                // load merges normally.
                                                reloading = false;
                                            }

                                            // The spinner and refresh state are cleared even when
                                            // the response carried no messages.
                                            loadingMore = false;
                                            communityMessagesListRefresh.setRefreshing(false);
                                            loadingIndicator.clearAnimation();
                                            loadingIndicator.setVisibility(View.GONE);

                                            // The first successful response of any kind attaches
                                            // the scroll listener; the poll can be that response
                                            // when it finishes first.
                                            if (firstLoad) {
                                                communityMessagesList.setOnScrollListener(CommunityFragment.this);
                                                firstLoad = false;
                                            }

                                        }
                                    },
                                    new Consumer<Throwable>() {
                                        @Override
                                        public void accept(@NonNull Throwable error) throws Exception {

                                            // On failure the spinner and refresh state are cleared
                                            // and the error goes to errorAction. The list and
                                            // cursor are left as they were.
                                            loadingMore = false;
                                            communityMessagesListRefresh.setRefreshing(false);
                                            loadingIndicator.clearAnimation();
                                            loadingIndicator.setVisibility(View.GONE);

                                            errorAction.accept(error);

                                        }
                                    }
                            );

                    // Disposables are collected in compositeDisposable from the base class, and
                    // each chain also passes through bindToLifecycle.
                    compositeDisposable.add(disposable);

                } else {

                    // Non-public threads poll with loadFriendThread. The public-only block inside
                    // this handler is skipped because communityType is not "public" on this path.
                    Disposable disposable = communityRepository.loadFriendThread(communityId, null, Integer.toString(pageSize), true)
                            .compose(bindToLifecycle())
                            .subscribe(
                                    new Consumer<CommunityDetails>() {
                                        @Override
                                        public void accept(@NonNull CommunityDetails communityDetails) throws Exception {

                                            // clearList is false, as in the public poll handler.
                                            boolean clearList = false;

                                            if (communityType.equals("public")) {

                                                final Community community = communityDetails.community;
                                                if (community.userLikes) {
                                                    communityUserLikes.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed));
                                                    communityUserLikes.setTag("likeTrue");
                                                } else {
                                                    communityUserLikes.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed_off));
                                                    communityUserLikes.setTag("likeFalse");
                                                }
                                                if (community.likesCount == 1) {
                                                    communityFans.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FAN", getResources().getString(R.string.CONTESTANT_FAN), CompactNumbers.formatCompactPt(community.likesCount)).toUpperCase());
                                                } else {
                                                    communityFans.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FANS", getResources().getString(R.string.CONTESTANT_FANS), CompactNumbers.formatCompactPt(community.likesCount)).toUpperCase());
                                                }

                                                final Post highlight = communityDetails.highlight;
                                                if (highlight != null) {
                                                    communityPost.setVisibility(View.VISIBLE);
                                                    communityPostTitle.setText(highlight.title);

                                                    if (highlight.media != null) {
                                                        JsonArray mediaJsonArray = highlight.media.getAsJsonArray();
                                                        if (mediaJsonArray.size() > 0) {
                                                            String image = mediaJsonArray.get(0).getAsJsonObject().get("thumb").getAsString();
                                                            Picasso.get().load(image).into(communityPostImage);
                                                        }
                                                    }
                                                    communityPost.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            final String tag = highlight.id;
                                                            if (!TextUtils.isEmpty(tag)) {
                                                                if (feedRepository.getCachedPosts().containsKey(tag)) {
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("postId", tag);

                                                                    FeedPostFragment postFragment = new FeedPostFragment();
                                                                    postFragment.setArguments(bundle);
                                                                    postFragmentEvent(postFragment);
                                                                } else {
                                                                    final Disposable disposable = feedRepository.getPost(tag)
                                                                            .compose(bindToLifecycle())
                                                                            .subscribe(
                                                                                    new Consumer<Post>() {
                                                                                        @Override
                                                                                        public void accept(@NonNull Post post) throws Exception {
                                                                                            if (post != null) {
                                                                                                feedRepository.cachePost(post);

                                                                                                Bundle bundle = new Bundle();
                                                                                                bundle.putString("postId", tag);

                                                                                                FeedPostFragment postFragment = new FeedPostFragment();
                                                                                                postFragment.setArguments(bundle);
                                                                                                postFragmentEvent(postFragment);
                                                                                            }
                                                                                        }
                                                                                    },
                                                                                    new Consumer<Throwable>() {
                                                                                        @Override
                                                                                        public void accept(@NonNull Throwable error) throws Exception {

                                                                                            Log.e("Like Me", "error", error);
                                                                                        }
                                                                                    }
                                                                            );

                                                                    compositeDisposable.add(disposable);
                                                                }
                                                            }
                                                        }
                                                    });

                                                } else {
                                                    communityPost.setVisibility(View.GONE);

                                                }


                                            }

                                            // Same merge as the public poll handler: with
                                            // reloading set, appendNewerMessages adds the newer
                                            // messages and the scroll position is kept.
                                            if (communityDetails.messages != null && !communityDetails.messages.isEmpty()) {
                                                int initcount = messagesAdapter.getCount();

                                                if (reloading) {
                                                    messagesAdapter.appendNewerMessages(communityDetails.messages);
                                                } else {
                                                    if (clearList) {
                                                        messagesAdapter.clear();
                                                    }
                                                    messagesAdapter.addMessages(communityDetails.messages, clearList);
                                                }

                                                messagesAdapter.notifyDataSetChanged();

                                                int added = messagesAdapter.getCount() - initcount;

                                                //scroll to bottom after a full reload
                                                if (clearList) {
                                                    communityMessagesList.setSelection(messagesAdapter.getCount());
                                                }

                                                //keep the earlier first message in view
                                                if (!reloading && !clearList && initcount != messagesAdapter.getCount()) {
                                                    communityMessagesList.setSelection(added + 1);
                                                }

                                                // Cleared only when messages arrived; an empty poll
                                                // leaves the flag set for the next load.
                                                reloading = false;
                                            }

                                            loadingMore = false;
                                            communityMessagesListRefresh.setRefreshing(false);
                                            loadingIndicator.clearAnimation();
                                            loadingIndicator.setVisibility(View.GONE);

                                            if (firstLoad) {
                                                communityMessagesList.setOnScrollListener(CommunityFragment.this);
                                                firstLoad = false;
                                            }

                                        }
                                    },
                                    new Consumer<Throwable>() {
                                        @Override
                                        public void accept(@NonNull Throwable error) throws Exception {

                                            // Same cleanup as the public poll error path; the
                                            // error then goes to errorAction.
                                            loadingMore = false;
                                            communityMessagesListRefresh.setRefreshing(false);
                                            loadingIndicator.clearAnimation();
                                            loadingIndicator.setVisibility(View.GONE);

                                            errorAction.accept(error);

                                        }
                                    }
                            );

                    compositeDisposable.add(disposable);
                }

                // Reschedules the task on the same handler, 15000 ms later; onPause's
                // removeCallbacks drops the pending run and so stops the chain.
                handler.postDelayed(this, 1000 * 15);
            }
        };

        // A tap on a message row opens the post it refers to, through the same cache-then-fetch
        // path as the highlight card.
        messagesAdapter.onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped view's tag is cast to String and used as the post id; rows without a
                // tag, or with an empty one, do nothing.
                final String tag = (String) view.getTag();
                if (!TextUtils.isEmpty(tag)) {
                    if (feedRepository.getCachedPosts().containsKey(tag)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("postId", tag);

                        FeedPostFragment postFragment = new FeedPostFragment();
                        postFragment.setArguments(bundle);
                        postFragmentEvent(postFragment);
                    } else {
                        // Fetched posts are cached before the post screen opens.
                        final Disposable disposable = feedRepository.getPost(tag)
                                .compose(bindToLifecycle())
                                .subscribe(
                                        new Consumer<Post>() {
                                            @Override
                                            public void accept(@NonNull Post post) throws Exception {
                                                if (post != null) {
                                                    feedRepository.cachePost(post);

                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("postId", tag);

                                                    FeedPostFragment postFragment = new FeedPostFragment();
                                                    postFragment.setArguments(bundle);
                                                    postFragmentEvent(postFragment);
                                                }
                                            }
                                        },
                                        new Consumer<Throwable>() {
                                            @Override
                                            public void accept(@NonNull Throwable error) throws Exception {

                                                Log.e("Like Me", "error", error);
                                            }
                                        }
                                );

                        compositeDisposable.add(disposable);
                    }
                }
            }
        };

        // Every button goes to onClick; the home, feed and store tabs fall through to the base
        // class there.
        tabHomeButton.setOnClickListener(this);
        tabFeedButton.setOnClickListener(this);
        tabCommunitiesButton.setOnClickListener(this);
        tabStoreButton.setOnClickListener(this);
        communityBackButton.setOnClickListener(this);
        communitySendButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set once the view exists, which lets onResume start a full refresh.
        viewCreated = true;
    }

    /**
     * Public threads unsubscribe from the push topic again on destroy, on top of the unsubscribe
     * in onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (communityType.equals("public")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("community-" + communityId);
        }
    }

    /**
     * On each resume it tracks the page view, subscribes public threads to their topic, runs a
     * full refresh and schedules the first poll 15 seconds later.
     */
    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackPageview(analytics, getActivity(), "Communities: Detail");
        if (communityType.equals("public")) {

            // Topic name example: communityId 42 gives "community-42";
            // onCommunitiesMessageReceivedEvent recognises such topics by the "community-" prefix
            // after "topics/".
            FirebaseMessaging.getInstance().subscribeToTopic("community-" + communityId);
        }
        // viewCreated is set before the first onResume, so this refresh runs on the first resume
        // and every one after it.
        if (viewCreated) refreshMessages();
        // Starts the 15-second poll; onPause removes it.
        handler.postDelayed(refreshTask, 1000 * 15);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the pending poll run stops the self-rescheduling chain until the next onResume.
        handler.removeCallbacks(refreshTask);

        // Public threads leave the push topic while paused, so pushes for this thread are only
        // subscribed between onResume and onPause.
        if (communityType.equals("public")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("community-" + communityId);
        }
    }

    /**
     * Called by the list on scroll once the listener is attached after the first load; it starts
     * one older-page load when the top of the list is reached.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Three conditions: no load in flight, firstVisibleItem exactly 2, and more than pageSize
        // - 5 messages. With pageSize 100 and the header at position 0, a thread of 100 messages
        // pages when its second message reaches the top; one of 95 messages never pages.
        if ((!loadingMore && firstVisibleItem == 2) && (messagesAdapter.getCount() > pageSize - 5)) {
            // Set before the request, so further scroll callbacks skip this branch until a handler
            // clears it.
            loadingMore = true;

            // spinAnimation comes from the base class; the handlers clear it and hide the header
            // image again.
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.startAnimation(spinAnimation);

            // The public and non-public branches differ only in the repository call.
            if (communityType.equals("public")) {
                // The cursor is the timestamp of the last message in the previous response. The
                // last argument is false here, while full loads pass true with a null cursor.
                Disposable disposable = communityRepository.loadThread(communityId, lastMessageTimestamp, Integer.toString(pageSize), false)
                        .compose(bindToLifecycle())
                        .subscribe(
                                new Consumer<CommunityDetails>() {
                                    @Override
                                    public void accept(@NonNull CommunityDetails communityDetails) throws Exception {

                                        // clearList is false: the page is added to the existing
                                        // rows.
                                        boolean clearList = false;

                                        // Page responses on public threads also refresh the like
                                        // state, fans text and highlight, as the poll does.
                                        if (communityType.equals("public")) {

                                            final Community community = communityDetails.community;
                                            if (community.userLikes) {
                                                communityUserLikes.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed));
                                                communityUserLikes.setTag("likeTrue");
                                            } else {
                                                communityUserLikes.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed_off));
                                                communityUserLikes.setTag("likeFalse");
                                            }
                                            if (community.likesCount == 1) {
                                                communityFans.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FAN", getResources().getString(R.string.CONTESTANT_FAN), CompactNumbers.formatCompactPt(community.likesCount)).toUpperCase());
                                            } else {
                                                communityFans.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FANS", getResources().getString(R.string.CONTESTANT_FANS), CompactNumbers.formatCompactPt(community.likesCount)).toUpperCase());
                                            }

                                            // Page responses replace the highlight card too, or
                                            // hide it when the page has none.
                                            final Post highlight = communityDetails.highlight;
                                            if (highlight != null) {
                                                communityPost.setVisibility(View.VISIBLE);
                                                communityPostTitle.setText(highlight.title);

                                                if (highlight.media != null) {
                                                    JsonArray mediaJsonArray = highlight.media.getAsJsonArray();
                                                    if (mediaJsonArray.size() > 0) {
                                                        String image = mediaJsonArray.get(0).getAsJsonObject().get("thumb").getAsString();
                                                        Picasso.get().load(image).into(communityPostImage);
                                                    }
                                                }
                                                communityPost.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        final String tag = highlight.id;
                                                        if (!TextUtils.isEmpty(tag)) {
                                                            if (feedRepository.getCachedPosts().containsKey(tag)) {
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("postId", tag);

                                                                FeedPostFragment postFragment = new FeedPostFragment();
                                                                postFragment.setArguments(bundle);
                                                                postFragmentEvent(postFragment);
                                                            } else {
                                                                final Disposable disposable = feedRepository.getPost(tag)
                                                                        .compose(bindToLifecycle())
                                                                        .subscribe(
                                                                                new Consumer<Post>() {
                                                                                    @Override
                                                                                    public void accept(@NonNull Post post) throws Exception {
                                                                                        if (post != null) {
                                                                                            feedRepository.cachePost(post);

                                                                                            Bundle bundle = new Bundle();
                                                                                            bundle.putString("postId", tag);

                                                                                            FeedPostFragment postFragment = new FeedPostFragment();
                                                                                            postFragment.setArguments(bundle);
                                                                                            postFragmentEvent(postFragment);
                                                                                        }
                                                                                    }
                                                                                },
                                                                                new Consumer<Throwable>() {
                                                                                    @Override
                                                                                    public void accept(@NonNull Throwable error) throws Exception {

                                                                                        Log.e("Like Me", "error", error);
                                                                                    }
                                                                                }
                                                                        );

                                                                compositeDisposable.add(disposable);
                                                            }
                                                        }
                                                    }
                                                });

                                            } else {
                                                communityPost.setVisibility(View.GONE);

                                            }


                                        }


                                        if (communityDetails.messages != null && !communityDetails.messages.isEmpty()) {
                                            int initcount = messagesAdapter.getCount();

                                            if (reloading) {
                                                // reloading is usually false here; it is true only
                                                // when a poll set it and no response with messages
                                                // has cleared it yet, and then the page goes through
                                                // appendNewerMessages.
                                                messagesAdapter.appendNewerMessages(communityDetails.messages);
                                            } else {
                                                if (clearList) {
                                                    messagesAdapter.clear();
                                                }
                                                // With clearList false, addMessages receives false
                                                // and no clear happens first.
                                                messagesAdapter.addMessages(communityDetails.messages, clearList);
                                            }

                                            messagesAdapter.notifyDataSetChanged();

                                            // Example: 100 rows before and a page of 100 merged
                                            // gives count 200 and added 100.
                                            int added = messagesAdapter.getCount() - initcount;

                                            //scroll to bottom after a full reload
                                            if (clearList) {
                                                communityMessagesList.setSelection(messagesAdapter.getCount());
                                            }

                                            //keep the earlier first message in view
                                            if (!reloading && !clearList && initcount != messagesAdapter.getCount()) {
                                                // With the header at list position 0, selection
                                                // added + 1 is the list position of the row that
                                                // follows the added ones when they are placed before
                                                // the old rows. Example: added 100 gives selection
                                                // 101, the former first message.
                                                communityMessagesList.setSelection(added + 1);
                                            }

                                            reloading = false;

                                            // Always true inside this branch, because the list was
                                            // checked to be non-empty. The new cursor is the last
                                            // element's timestamp, turned into a string by
                                            // concatenation.
                                            if (communityDetails.messages.size() > 0) {
                                                lastMessageTimestamp = "" + communityDetails.messages.get(communityDetails.messages.size() - 1).timestamp;
                                            }
                                        }

                                        // An empty page leaves lastMessageTimestamp unchanged, so
                                        // the next qualifying scroll asks for the same page again.
                                        loadingMore = false;
                                        communityMessagesListRefresh.setRefreshing(false);
                                        loadingIndicator.clearAnimation();
                                        loadingIndicator.setVisibility(View.GONE);

                                        if (firstLoad) {
                                            communityMessagesList.setOnScrollListener(CommunityFragment.this);
                                            firstLoad = false;
                                        }

                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(@NonNull Throwable error) throws Exception {

                                        // A failed page keeps the cursor, so the next scroll to
                                        // position 2 retries the same page.
                                        loadingMore = false;
                                        communityMessagesListRefresh.setRefreshing(false);
                                        loadingIndicator.clearAnimation();
                                        loadingIndicator.setVisibility(View.GONE);

                                        errorAction.accept(error);

                                    }
                                }
                        );

                compositeDisposable.add(disposable);

            } else {

                // Non-public paging uses loadFriendThread with the same timestamp cursor and false
                // as the last argument.
                Disposable disposable = communityRepository.loadFriendThread(communityId, lastMessageTimestamp, Integer.toString(pageSize), false)
                        .compose(bindToLifecycle())
                        .subscribe(
                                new Consumer<CommunityDetails>() {
                                    @Override
                                    public void accept(@NonNull CommunityDetails communityDetails) throws Exception {

                                        // Same merge rules as the public page handler: clearList
                                        // false, addMessages, selection added + 1 and a new
                                        // cursor.
                                        boolean clearList = false;

                                        // Skipped on this path because communityType is not
                                        // "public", so non-public pages leave the like state and
                                        // highlight alone.
                                        if (communityType.equals("public")) {

                                            final Community community = communityDetails.community;
                                            if (community.userLikes) {
                                                communityUserLikes.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed));
                                                communityUserLikes.setTag("likeTrue");
                                            } else {
                                                communityUserLikes.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed_off));
                                                communityUserLikes.setTag("likeFalse");
                                            }
                                            if (community.likesCount == 1) {
                                                communityFans.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FAN", getResources().getString(R.string.CONTESTANT_FAN), CompactNumbers.formatCompactPt(community.likesCount)).toUpperCase());
                                            } else {
                                                communityFans.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FANS", getResources().getString(R.string.CONTESTANT_FANS), CompactNumbers.formatCompactPt(community.likesCount)).toUpperCase());
                                            }

                                            final Post highlight = communityDetails.highlight;
                                            if (highlight != null) {
                                                communityPost.setVisibility(View.VISIBLE);
                                                communityPostTitle.setText(highlight.title);

                                                if (highlight.media != null) {
                                                    JsonArray mediaJsonArray = highlight.media.getAsJsonArray();
                                                    if (mediaJsonArray.size() > 0) {
                                                        String image = mediaJsonArray.get(0).getAsJsonObject().get("thumb").getAsString();
                                                        Picasso.get().load(image).into(communityPostImage);
                                                    }
                                                }
                                                communityPost.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        final String tag = highlight.id;
                                                        if (!TextUtils.isEmpty(tag)) {
                                                            if (feedRepository.getCachedPosts().containsKey(tag)) {
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("postId", tag);

                                                                FeedPostFragment postFragment = new FeedPostFragment();
                                                                postFragment.setArguments(bundle);
                                                                postFragmentEvent(postFragment);
                                                            } else {
                                                                final Disposable disposable = feedRepository.getPost(tag)
                                                                        .compose(bindToLifecycle())
                                                                        .subscribe(
                                                                                new Consumer<Post>() {
                                                                                    @Override
                                                                                    public void accept(@NonNull Post post) throws Exception {
                                                                                        if (post != null) {
                                                                                            feedRepository.cachePost(post);

                                                                                            Bundle bundle = new Bundle();
                                                                                            bundle.putString("postId", tag);

                                                                                            FeedPostFragment postFragment = new FeedPostFragment();
                                                                                            postFragment.setArguments(bundle);
                                                                                            postFragmentEvent(postFragment);
                                                                                        }
                                                                                    }
                                                                                },
                                                                                new Consumer<Throwable>() {
                                                                                    @Override
                                                                                    public void accept(@NonNull Throwable error) throws Exception {

                                                                                        Log.e("Like Me", "error", error);
                                                                                    }
                                                                                }
                                                                        );

                                                                compositeDisposable.add(disposable);
                                                            }
                                                        }
                                                    }
                                                });

                                            } else {
                                                communityPost.setVisibility(View.GONE);

                                            }


                                        }


                                        if (communityDetails.messages != null && !communityDetails.messages.isEmpty()) {
                                            int initcount = messagesAdapter.getCount();

                                            if (reloading) {
                                                messagesAdapter.appendNewerMessages(communityDetails.messages);
                                            } else {
                                                if (clearList) {
                                                    messagesAdapter.clear();
                                                }
                                                messagesAdapter.addMessages(communityDetails.messages, clearList);
                                            }

                                            messagesAdapter.notifyDataSetChanged();

                                            int added = messagesAdapter.getCount() - initcount;

                                            //scroll to bottom after a full reload
                                            if (clearList) {
                                                communityMessagesList.setSelection(messagesAdapter.getCount());
                                            }

                                            //keep the earlier first message in view
                                            if (!reloading && !clearList && initcount != messagesAdapter.getCount()) {
                                                // Example: 98 rows and a page of 100 merged gives
                                                // added 100 and selection 101.
                                                communityMessagesList.setSelection(added + 1);
                                            }

                                            reloading = false;

                                            if (communityDetails.messages.size() > 0) {
                                                // The next page request uses this value as its
                                                // cursor.
                                                lastMessageTimestamp = "" + communityDetails.messages.get(communityDetails.messages.size() - 1).timestamp;

                                            }
                                        }

                                        loadingMore = false;
                                        communityMessagesListRefresh.setRefreshing(false);
                                        loadingIndicator.clearAnimation();
                                        loadingIndicator.setVisibility(View.GONE);

                                        if (firstLoad) {
                                            communityMessagesList.setOnScrollListener(CommunityFragment.this);
                                            firstLoad = false;
                                        }

                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(@NonNull Throwable error) throws Exception {

                                        // Clearing loadingMore on failure lets the next qualifying
                                        // scroll retry with the unchanged cursor.
                                        loadingMore = false;
                                        communityMessagesListRefresh.setRefreshing(false);
                                        loadingIndicator.clearAnimation();
                                        loadingIndicator.setVisibility(View.GONE);

                                        errorAction.accept(error);

                                    }
                                }
                        );

                compositeDisposable.add(disposable);


            }
        }
    }

    /**
     * Required by OnScrollListener; scroll state changes are not used.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Handles the buttons registered in onCreateView by view id; ids not listed here go to the
     * base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The communities tab and the back button both pop the fragment manager's back stack. An
            // IllegalStateException from that call is logged and swallowed, so the tap then does
            // nothing.
            case R.id.tabCommunitiesButton:
            case R.id.communityBackButton:
                try {
                    if (getFragmentManager() != null) getFragmentManager().popBackStack();
                } catch (IllegalStateException e) {
                    Log.e("Like Me", "CommunityFragment IllegalStateException", e);
                }
                break;
            // Send flow: the cleaned text is shown at once as a local row and then sent; the
            // server's reply updates that row through updateLastMessageId.
            case R.id.communitySendButton:
                // Tracked only when a cached community exists, which happens only on public
                // threads.
                if (community != null) {
                    AnalyticsTracker.trackLabeledEvent(analytics, "Communities: Detail", "sendChatMessage", "id_" + community.id);
                }

                String inputText = communityInput.getText().toString();

                // Whitespace-only input is ignored, matching the watcher keeping the button off
                // for it. The length limit is not checked again here.
                if (!inputText.isEmpty() && !inputText.trim().isEmpty()) {

                    inputText = inputText.trim();
                    final String text = inputText;
                    // Clearing the input triggers MessageTextWatcher, which turns the send button
                    // off again.
                    communityInput.setText("");
                    hideKeyboard();

                    // Remove line breaks
                    String message = text.replace("\n", " ");
                    // Example: "a\r\nb" becomes "a\r b" after the newline replacement and "a b"
                    // after the carriage return is removed.
                    message = message.replace("\r", "");

                    CommunityMessage communityMessage = new CommunityMessage();
                    // A random UUID keeps the local row distinct until the server's id replaces
                    // it.
                    communityMessage.id = UUID.randomUUID().toString();
                    communityMessage.message = message;
                    // The row's user is the cached profile, which may be null.
                    communityMessage.user = currentUser;
                    communityMessage.type = "text";
                    // date is Date.toString() of the current time in the device's time zone, and
                    // timestamp is given the same string.
                    communityMessage.date = Calendar.getInstance().getTime().toString();
                    communityMessage.timestamp = communityMessage.date;

                    // Posted for every send with text, before any request, so it goes out whether
                    // or not the send later fails.
                    eventBus.post(new PlaySoundEvent("send_message_sound"));
                    // The pending row is shown right away with a random UUID as its id.
                    // updateLastMessageId later gives it the server's id and time.
                    messagesAdapter.appendMessage(communityMessage);

                    messagesAdapter.notifyDataSetChanged();
                    // Selecting getCount() picks the last list position because the header adds
                    // one; with 30 messages that is position 30, the new row.
                    communityMessagesList.setSelection(messagesAdapter.getCount());

                    if (communityType.equals("public")) {
                        // Repeated identical text on a public thread is not sent again: the row is
                        // added locally but no request is made until the text differs or an error
                        // resets lastSentText.
                        if (!lastSentText.equals(message)) {
                            lastSentText = message;

                            Disposable disposable = communityRepository.sendMessage(communityId, message)
                                    .compose(bindToLifecycle())
                                    .subscribe(new Consumer<CommunityMessage>() {
                                        @Override
                                        public void accept(@NonNull CommunityMessage partialMessage) throws Exception {
                                            // Only a reply with non-empty message text updates the
                                            // local row; an empty reply leaves the UUID id in
                                            // place.
                                            if (partialMessage != null && !partialMessage.message.isEmpty()) {
                                                messagesAdapter.updateLastMessageId(partialMessage);
                                            }

                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(@NonNull Throwable error) throws Exception {
                                            // The only feedback on a failed send. The pending row
                                            // is left in the adapter, and the same text can be
                                            // sent again.
                                            lastSentText = "";
                                            Toast.makeText(getActivity(), ContentText.getTextOrDefault(configCache, "REGISTER_GENERIC_ERROR", getResources().getString(R.string.REGISTER_GENERIC_ERROR)), Toast.LENGTH_LONG).show();
                                        }
                                    });
                            compositeDisposable.add(disposable);
                        }

                    } else {

                        // Non-public threads send through sendFriendMessage, and public ones
                        // through sendMessage.
                        Disposable disposable = communityRepository.sendFriendMessage(communityId, message)
                                .compose(bindToLifecycle())
                                .subscribe(new Consumer<CommunityMessage>() {
                                    @Override
                                    public void accept(@NonNull CommunityMessage partialMessage) throws Exception {
                                        // Same rule as the public send: only a reply with message
                                        // text updates the local row.
                                        if (partialMessage != null && !partialMessage.message.isEmpty()) {

                                            messagesAdapter.updateLastMessageId(partialMessage);
                                        }

                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(@NonNull Throwable error) throws Exception {
                                        // Non-public sends have no duplicate check, so this error
                                        // path has nothing to reset; it only shows the generic
                                        // error toast.
                                        Toast.makeText(getActivity(), ContentText.getTextOrDefault(configCache, "REGISTER_GENERIC_ERROR", getResources().getString(R.string.REGISTER_GENERIC_ERROR)), Toast.LENGTH_LONG).show();
                                    }
                                });
                        compositeDisposable.add(disposable);
                    }

                }
                break;
            // Ids not handled here, such as the home, feed and store tabs, go to the base class's
            // onClick.
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Receives push payloads from the event bus as a key and a JSON value. The key decides the
     * type, the value is parsed as a CommunityMessage, and the message is either merged into this
     * thread or passed to handleTopicSubscription.
     */
    @Subscribe
    public void onCommunitiesMessageReceivedEvent(KeyValuePair keyValuePair) {

        String type = "";

        // The key is split on "topics/", and the part after it names the topic. Example:
        // "/topics/community-42" gives "community-42", so type "community"; "/topics/user-7" gives
        // type "user". A key without "topics/" leaves type empty and the event is ignored.
        String[] keyParts = keyValuePair.key.split("topics/");

        // Get message type
        if (keyParts.length > 1) {
            if (keyParts[1].startsWith("community-")) {
                type = "community";

            } else if (keyParts[1].startsWith("user-")) {
                type = "user";
            }

        }

        // Only the two recognised topic kinds go further.
        if (!type.isEmpty()) {

            // gson comes from the base class; the value string is parsed into a CommunityMessage,
            // which can be null.
            CommunityMessage message = gson.fromJson(keyValuePair.value, CommunityMessage.class);
            // Non-public threads accept both topic kinds and match by sender; public threads only
            // accept community pushes and match by community id.
            if (!communityType.equals("public")) {

                // A null parse result stops here on non-public threads; the public branch checks
                // for null separately.
                if (message == null) return;

                // In a non-public thread a push belongs here only when the sender's user id equals
                // communityId. Anything else, a push without a sender included, goes to
                // handleTopicSubscription.
                if (message.user != null && message.user.id.equals(communityId)) {


                    if (type.equals("user")) {

                        // Only user-type pushes mark the message read, by its id.
                        communityRepository.markMessageRead(message.id);
                    }

                    // Append message if not from current user
                    if (currentUser != null && message.user != null && !message.user.id.equals(currentUser.id)) {

                        // The new row is added and the list redrawn before the scroll check below.
                        messagesAdapter.addNewMessage(message);
                        messagesAdapter.notifyDataSetChanged();


                        // Scroll down if scrolled to bottom
                        if (communityMessagesList.getLastVisiblePosition() == messagesAdapter.getCount() - 1 && communityMessagesList.getChildAt(0).getBottom() >= 0) {
                            communityMessagesList.setSelection(messagesAdapter.getCount());

                        }
                    } else {
                        // updateMessage runs for the current user's own messages, and for any
                        // message when currentUser is null.
                        messagesAdapter.updateMessage(message);
                    }


                } else {
                    handleTopicSubscription(keyValuePair, true);
                }

            } else {
                // On a public thread, user-type pushes never reach this list; they go to
                // handleTopicSubscription.
                if (!type.equals("user")) {


                    // Community pushes for another community are dropped without any action.
                    if (message != null && message.community.equals(communityId)) {

                        // Append message if not from current user
                        if (currentUser != null && message.user != null && !message.user.id.equals(currentUser.id)) {

                            // Unlike the non-public branch, a public push does not scroll the
                            // list.
                            messagesAdapter.addNewMessage(message);
                            messagesAdapter.notifyDataSetChanged();
                        } else {
                            messagesAdapter.updateMessage(message);
                        }
                    }
                } else {
                    handleTopicSubscription(keyValuePair, true);
                }
            }


        }
    }

    /**
     * Any CommunitiesShowMessageNotificationEvent shows the badge. This handler does not read the
     * event's contents.
     */
    @Subscribe
    public void onCommunitiesShowMessageNotificationEvent(CommunitiesShowMessageNotificationEvent event) {
        communitiesMessageNotification.setVisibility(View.VISIBLE);
    }

    /**
     * Full reload: shows the refresh indicator, drops the paging cursor, loads the newest page and
     * replaces the list with it. Called from the pull listener and from onResume.
     */
    private void refreshMessages() {

        // The work is posted to the refresh layout's queue, so it runs on the UI thread after the
        // current callback returns, including when onResume calls it.
        communityMessagesListRefresh.post(new Runnable() {
            @Override
            public void run() {
                communityMessagesListRefresh.setRefreshing(true);
                // loadingMore keeps onScroll from paging while the full load is in flight.
                loadingMore = true;
                // A full refresh starts with no cursor. The success handler sets
                // lastMessageTimestamp again from the newest page.
                lastMessageTimestamp = "";

                loadingMore = true;
                lastMessageTimestamp = "";

                if (communityType.equals("public")) {
                    // Public threads load with loadThread and non-public ones with
                    // loadFriendThread. Both pass a null cursor and true for a full load.
                    Disposable disposable = communityRepository.loadThread(communityId, null, Integer.toString(pageSize), true)
                            .compose(bindToLifecycle())
                            .subscribe(
                                    new Consumer<CommunityDetails>() {
                                        @Override
                                        public void accept(@NonNull CommunityDetails communityDetails) throws Exception {

                                            // clearList is true on the full-load path: the adapter
                                            // is cleared before the new page is added, and the
                                            // list is scrolled to the last message.
                                            boolean clearList = true;

                                            if (communityType.equals("public")) {

                                                // Each full load rewrites the like icon, tag and
                                                // fans text from the server, replacing any local
                                                // change made by a tap.
                                                final Community community = communityDetails.community;
                                                if (community.userLikes) {
                                                    communityUserLikes.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed));
                                                    communityUserLikes.setTag("likeTrue");
                                                } else {
                                                    communityUserLikes.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed_off));
                                                    communityUserLikes.setTag("likeFalse");
                                                }
                                                if (community.likesCount == 1) {
                                                    communityFans.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FAN", getResources().getString(R.string.CONTESTANT_FAN), CompactNumbers.formatCompactPt(community.likesCount)).toUpperCase());
                                                } else {
                                                    communityFans.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FANS", getResources().getString(R.string.CONTESTANT_FANS), CompactNumbers.formatCompactPt(community.likesCount)).toUpperCase());
                                                }

                                                // The highlight card follows the same rules in every
                                                // load handler: shown with the first media thumb
                                                // when present, hidden when absent.
                                                final Post highlight = communityDetails.highlight;
                                                if (highlight != null) {
                                                    communityPost.setVisibility(View.VISIBLE);
                                                    communityPostTitle.setText(highlight.title);

                                                    if (highlight.media != null) {
                                                        JsonArray mediaJsonArray = highlight.media.getAsJsonArray();
                                                        if (mediaJsonArray.size() > 0) {
                                                            String image = mediaJsonArray.get(0).getAsJsonObject().get("thumb").getAsString();
                                                            Picasso.get().load(image).into(communityPostImage);
                                                        }
                                                    }
                                                    communityPost.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            final String tag = highlight.id;
                                                            if (!TextUtils.isEmpty(tag)) {
                                                                if (feedRepository.getCachedPosts().containsKey(tag)) {
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("postId", tag);

                                                                    FeedPostFragment postFragment = new FeedPostFragment();
                                                                    postFragment.setArguments(bundle);
                                                                    postFragmentEvent(postFragment);
                                                                } else {
                                                                    final Disposable disposable = feedRepository.getPost(tag)
                                                                            .compose(bindToLifecycle())
                                                                            .subscribe(
                                                                                    new Consumer<Post>() {
                                                                                        @Override
                                                                                        public void accept(@NonNull Post post) throws Exception {
                                                                                            if (post != null) {
                                                                                                feedRepository.cachePost(post);

                                                                                                Bundle bundle = new Bundle();
                                                                                                bundle.putString("postId", tag);

                                                                                                FeedPostFragment postFragment = new FeedPostFragment();
                                                                                                postFragment.setArguments(bundle);
                                                                                                postFragmentEvent(postFragment);
                                                                                            }
                                                                                        }
                                                                                    },
                                                                                    new Consumer<Throwable>() {
                                                                                        @Override
                                                                                        public void accept(@NonNull Throwable error) throws Exception {

                                                                                            Log.e("Like Me", "error", error);
                                                                                        }
                                                                                    }
                                                                            );

                                                                    compositeDisposable.add(disposable);
                                                                }
                                                            }
                                                        }
                                                    });

                                                } else {
                                                    communityPost.setVisibility(View.GONE);

                                                }


                                            }

                                            if (communityDetails.messages != null && !communityDetails.messages.isEmpty()) {
                                                // Read before the clear; added is only used by the
                                                // page branch, which clearList skips here.
                                                int initcount = messagesAdapter.getCount();

                                                if (reloading) {
                                                    // If a poll left reloading set, this handler merges
                                                    // with appendNewerMessages instead of clearing, but
                                                    // still scrolls to the end.
                                                    messagesAdapter.appendNewerMessages(communityDetails.messages);
                                                } else {
                                                    if (clearList) {
                                                        messagesAdapter.clear();
                                                    }
                                                    // addMessages receives true as its second argument
                                                    // on this path.
                                                    messagesAdapter.addMessages(communityDetails.messages, clearList);
                                                }

                                                messagesAdapter.notifyDataSetChanged();

                                                int added = messagesAdapter.getCount() - initcount;

                                                //scroll to bottom after a full reload
                                                if (clearList) {
                                                    // Example: 100 messages loaded gives getCount() 100,
                                                    // and list position 100 is the last message because
                                                    // of the header at 0.
                                                    communityMessagesList.setSelection(messagesAdapter.getCount());
                                                }

                                                //keep the earlier first message in view
                                                if (!reloading && !clearList && initcount != messagesAdapter.getCount()) {
                                                    communityMessagesList.setSelection(added + 1);
                                                }

                                                reloading = false;

                                                if (communityDetails.messages.size() > 0) {
                                                    // The cursor for the next older page is the last
                                                    // element's timestamp from this newest page.
                                                    lastMessageTimestamp = "" + communityDetails.messages.get(communityDetails.messages.size() - 1).timestamp;
                                                }
                                            }

                                            loadingMore = false;
                                            communityMessagesListRefresh.setRefreshing(false);
                                            loadingIndicator.clearAnimation();
                                            loadingIndicator.setVisibility(View.GONE);

                                            // When this is the first successful load, the scroll
                                            // listener is attached here and paging becomes
                                            // possible.
                                            if (firstLoad) {
                                                communityMessagesList.setOnScrollListener(CommunityFragment.this);
                                                firstLoad = false;
                                            }

                                        }
                                    },
                                    new Consumer<Throwable>() {
                                        @Override
                                        public void accept(@NonNull Throwable error) throws Exception {

                                            // lastMessageTimestamp stays empty after a failed full
                                            // load until a later success sets it.
                                            loadingMore = false;
                                            communityMessagesListRefresh.setRefreshing(false);
                                            loadingIndicator.clearAnimation();
                                            loadingIndicator.setVisibility(View.GONE);

                                            errorAction.accept(error);

                                        }
                                    }
                            );

                    compositeDisposable.add(disposable);

                } else {

                    // Non-public full loads go through loadFriendThread.
                    Disposable disposable = communityRepository.loadFriendThread(communityId, null, Integer.toString(pageSize), true)
                            .compose(bindToLifecycle())
                            .subscribe(
                                    new Consumer<CommunityDetails>() {
                                        @Override
                                        public void accept(@NonNull CommunityDetails communityDetails) throws Exception {

                                            // Same full-load rules as the public handler: clear,
                                            // add, scroll to the last message and set the cursor.
                                            boolean clearList = true;

                                            // Skipped here, since this load only runs for
                                            // non-public threads, which have no like state or
                                            // highlight.
                                            if (communityType.equals("public")) {

                                                final Community community = communityDetails.community;
                                                if (community.userLikes) {
                                                    communityUserLikes.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed));
                                                    communityUserLikes.setTag("likeTrue");
                                                } else {
                                                    communityUserLikes.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed_off));
                                                    communityUserLikes.setTag("likeFalse");
                                                }
                                                if (community.likesCount == 1) {
                                                    communityFans.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FAN", getResources().getString(R.string.CONTESTANT_FAN), CompactNumbers.formatCompactPt(community.likesCount)).toUpperCase());
                                                } else {
                                                    communityFans.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FANS", getResources().getString(R.string.CONTESTANT_FANS), CompactNumbers.formatCompactPt(community.likesCount)).toUpperCase());
                                                }

                                                final Post highlight = communityDetails.highlight;
                                                if (highlight != null) {
                                                    communityPost.setVisibility(View.VISIBLE);
                                                    communityPostTitle.setText(highlight.title);

                                                    if (highlight.media != null) {
                                                        JsonArray mediaJsonArray = highlight.media.getAsJsonArray();
                                                        if (mediaJsonArray.size() > 0) {
                                                            String image = mediaJsonArray.get(0).getAsJsonObject().get("thumb").getAsString();
                                                            Picasso.get().load(image).into(communityPostImage);
                                                        }
                                                    }
                                                    communityPost.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            final String tag = highlight.id;
                                                            if (!TextUtils.isEmpty(tag)) {
                                                                if (feedRepository.getCachedPosts().containsKey(tag)) {
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("postId", tag);

                                                                    FeedPostFragment postFragment = new FeedPostFragment();
                                                                    postFragment.setArguments(bundle);
                                                                    postFragmentEvent(postFragment);
                                                                } else {
                                                                    final Disposable disposable = feedRepository.getPost(tag)
                                                                            .compose(bindToLifecycle())
                                                                            .subscribe(
                                                                                    new Consumer<Post>() {
                                                                                        @Override
                                                                                        public void accept(@NonNull Post post) throws Exception {
                                                                                            if (post != null) {
                                                                                                feedRepository.cachePost(post);

                                                                                                Bundle bundle = new Bundle();
                                                                                                bundle.putString("postId", tag);

                                                                                                FeedPostFragment postFragment = new FeedPostFragment();
                                                                                                postFragment.setArguments(bundle);
                                                                                                postFragmentEvent(postFragment);
                                                                                            }
                                                                                        }
                                                                                    },
                                                                                    new Consumer<Throwable>() {
                                                                                        @Override
                                                                                        public void accept(@NonNull Throwable error) throws Exception {

                                                                                            Log.e("Like Me", "error", error);
                                                                                        }
                                                                                    }
                                                                            );

                                                                    compositeDisposable.add(disposable);
                                                                }
                                                            }
                                                        }
                                                    });

                                                } else {
                                                    communityPost.setVisibility(View.GONE);

                                                }


                                            }

                                            if (communityDetails.messages != null && !communityDetails.messages.isEmpty()) {
                                                int initcount = messagesAdapter.getCount();

                                                if (reloading) {
                                                    messagesAdapter.appendNewerMessages(communityDetails.messages);
                                                } else {
                                                    if (clearList) {
                                                        messagesAdapter.clear();
                                                    }
                                                    messagesAdapter.addMessages(communityDetails.messages, clearList);
                                                }

                                                messagesAdapter.notifyDataSetChanged();

                                                int added = messagesAdapter.getCount() - initcount;

                                                //scroll to bottom after a full reload
                                                if (clearList) {
                                                    // With 37 messages the selection is list position
                                                    // 37, the last row, because the header holds
                                                    // position 0.
                                                    communityMessagesList.setSelection(messagesAdapter.getCount());
                                                }

                                                //keep the earlier first message in view
                                                if (!reloading && !clearList && initcount != messagesAdapter.getCount()) {
                                                    communityMessagesList.setSelection(added + 1);
                                                }

                                                reloading = false;

                                                if (communityDetails.messages.size() > 0) {
                                                    // Cursor update identical to the public full load.
                                                    lastMessageTimestamp = "" + communityDetails.messages.get(communityDetails.messages.size() - 1).timestamp;
                                                }
                                            }

                                            loadingMore = false;
                                            communityMessagesListRefresh.setRefreshing(false);
                                            loadingIndicator.clearAnimation();
                                            loadingIndicator.setVisibility(View.GONE);

                                            if (firstLoad) {
                                                communityMessagesList.setOnScrollListener(CommunityFragment.this);
                                                firstLoad = false;
                                            }

                                        }
                                    },
                                    new Consumer<Throwable>() {
                                        @Override
                                        public void accept(@NonNull Throwable error) throws Exception {

                                            // A failed full load leaves the current rows in place;
                                            // the refresh indicator still stops.
                                            loadingMore = false;
                                            communityMessagesListRefresh.setRefreshing(false);
                                            loadingIndicator.clearAnimation();
                                            loadingIndicator.setVisibility(View.GONE);

                                            errorAction.accept(error);

                                        }
                                    }
                            );

                    compositeDisposable.add(disposable);
                }
            }
        });
    }

    /**
     * Enables the send button only while the trimmed input has between 1 and maxMessageLength
     * characters; the other two callbacks are required by TextWatcher and do nothing.
     */
    final class MessageTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming first means spaces alone never enable the button and surrounding spaces
            // don't count toward the limit.
            String text = s.toString().trim();

            // Example with the default limit of 140: "  hi " trims to 2 characters and enables the
            // button; 141 characters disable it, and so does an empty field.
            if (text.length() > 0 && text.length() <= maxMessageLength) {
                communitySendButton.setAlpha(1);
                communitySendButton.setClickable(true);
            } else {
                communitySendButton.setAlpha(.5f);
                communitySendButton.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
