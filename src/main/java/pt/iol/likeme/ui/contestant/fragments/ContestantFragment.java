/*
 * Shows one contestant's profile header and paged timeline, using the id from the fragment
 * arguments. The header is filled from the contestant repository's cache when the view is built
 * and again after a fresh contestant load. Each resume reloads the first page of posts with a null
 * cursor. Scrolling near the end of a long list fetches the next page, using the last post's date
 * as the cursor. The shared loading flag stops scrolling from starting a second page request, and
 * the same scroll position fades in the compact top bar. Event-bus events open the contestant's
 * community or show the messages badge.
 */
package pt.iol.likeme.ui.contestant.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.repository.CommunityMapTypeToken;
import pt.iol.likeme.repository.CommunityRepository;
import pt.iol.likeme.model.community.Community;
import pt.iol.likeme.model.contestant.Contestant;
import pt.iol.likeme.model.contestantfeed.Post;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.community.events.UpdateCachedCommunitiesEvent;
import pt.iol.likeme.ui.community.events.CommunitiesShowMessageNotificationEvent;
import pt.iol.likeme.ui.community.events.KeyValuePair;
import pt.iol.likeme.ui.community.fragments.CommunityFragment;
import pt.iol.likeme.ui.contestant.adapters.ContestantFeedAdapter;
import pt.iol.likeme.ui.feed.fragments.FeedPostFragment;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.CompactNumbers;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Acts as its own click and scroll listener: tab and back clicks arrive in onClick, list scrolling
 * in onScroll.
 */
public class ContestantFragment
    extends BaseFragment
    implements View.OnClickListener, AbsListView.OnScrollListener {

    @BindView(R.id.tabHomeImage)
    ImageView tabHomeImage;

    @BindView(R.id.tabHomeText)
    TextView tabHomeText;

    @BindView(R.id.tabHomeButton)
    ConstraintLayout tabHomeButton;

    @BindView(R.id.tabFeedImage)
    ImageView tabFeedImage;

    @BindView(R.id.tabFeedText)
    TextView tabFeedText;

    @BindView(R.id.tabFeedButton)
    ConstraintLayout tabFeedButton;

    @BindView(R.id.tabCommunitiesText)
    TextView tabCommunitiesText;

    @BindView(R.id.tabCommunitiesButton)
    ConstraintLayout tabCommunitiesButton;

    @BindView(R.id.communitiesMessageNotification)
    ConstraintLayout communitiesMessageNotification;

    @BindView(R.id.tabStoreText)
    TextView tabStoreText;

    @BindView(R.id.tabStoreButton)
    ConstraintLayout tabStoreButton;

    @BindView(R.id.contestantHeader)
    ConstraintLayout contestantHeader;

    @BindView(R.id.contestantHeaderTitle)
    TextView contestantHeaderTitle;

    @BindView(R.id.contestantBackButton)
    ImageView contestantBackButton;

    @BindView(R.id.contestantFeedRefresh)
    SwipeRefreshLayout contestantFeedRefresh;

    @BindView(R.id.contestantFeedList)
    ListView contestantFeedList;

    /**
     * Views inside the list header, which is a separate layout inflated by hand in onCreateView,
     * so they are looked up with findViewById instead of being bound.
     */
    private ImageView headerBgImage;
    private ImageView likeIcon;
    private ImageView contestantImage;
    private TextView likesText;
    private TextView fansText;
    private TextView nameText;
    private TextView descriptionText;
    private TextView postsText;

    private View headerView;
    private ImageView loadingImage;

    private ContestantFeedAdapter feedAdapter;

    /**
     * True while a timeline request runs; onScroll checks it before asking for more, and both
     * result callbacks of loadFeed reset it.
     */
    boolean loading = false;
    /**
     * Date of the last post received, sent as the cursor for the next page; refresh loads send
     * null instead.
     */
    private String nextCursor = "";

    /**
     * Measured on the first scroll rather than in onCreateView, because the header has no height
     * before it is laid out.
     */
    private int headerHeight = 0;
    /**
     * How far the header has scrolled away, clamped to 0..1 and used as the top bar's alpha; it is
     * kept in a field so a rebuilt view starts with the same alpha.
     */
    private double scrollProgress = 0;

    /**
     * Cached contestants keyed by id, re-read from the repository each time a contestant load
     * succeeds.
     */
    private LinkedHashMap<String, Contestant> contestantsMap;
    private Contestant currentContestant;
    private String contestantId = "";

    /**
     * Lets onResume start a refresh only once the bound views exist.
     */
    private boolean viewCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            contestantId = getArguments().getString("contestantId", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contestant, container, false);
        // Must run before any bound field is touched below, since those fields are null until
        // binding.
        ButterKnife.bind(this, view);

        tabHomeImage.setImageDrawable(getDrawableCompat(R.drawable.icon_home_active));
        tabHomeText.setTextColor(getColorCompat(R.color.c5b34b2));

        tabHomeText.setTypeface(semiboldTypeface);
        tabFeedText.setTypeface(semiboldTypeface);
        tabCommunitiesText.setTypeface(semiboldTypeface);
        tabStoreText.setTypeface(semiboldTypeface);

        if (isAppNotificationEnabled())
            communitiesMessageNotification.setVisibility(View.VISIBLE);

        // Restores the last scroll progress, so on first display the top bar is fully transparent.
        contestantHeader.setAlpha((float) scrollProgress);

        // Inflated without a parent because addHeaderView attaches it to the list later.
        headerView = inflater.inflate(R.layout.contestant_header, null, false);
        headerBgImage = headerView.findViewById(R.id.contestantBg);
        likeIcon = headerView.findViewById(R.id.contestantLikesIcon);
        likesText = headerView.findViewById(R.id.contestantLikesText);
        fansText = headerView.findViewById(R.id.contestantFollowersCnt);
        contestantImage = headerView.findViewById(R.id.contestantImage);
        nameText = headerView.findViewById(R.id.contestantName);
        descriptionText = headerView.findViewById(R.id.contestantText);
        postsText = headerView.findViewById(R.id.contestantFeedCnt);
        RelativeLayout chatButton = headerView.findViewById(R.id.contestantChat);
        TextView chatButtonText = headerView.findViewById(R.id.contestantChatText);

        chatButtonText.setTypeface(boldTypeface);
        likesText.setTypeface(boldTypeface);
        fansText.setTypeface(boldTypeface);
        nameText.setTypeface(boldTypeface);
        descriptionText.setTypeface(regularTypeface);
        postsText.setTypeface(boldTypeface);
        // The tag string records the like state: the click listener reads it to choose follow or
        // unfollow, and showContestant resets it to match the data.
        likeIcon.setTag("likeFalse");
        chatButtonText.setText(ContentText.getTextOrDefault(configCache, "CHAT", getResources().getString(R.string.CHAT)).toUpperCase());

        // The header is shown at once when the contestant is already cached; otherwise it stays
        // empty until the load below succeeds.
        contestantsMap = contestantRepository.getCachedContestants();
        currentContestant = contestantsMap.get(contestantId);

        contestantHeaderTitle.setTypeface(boldTypeface);

        if (currentContestant != null)
            showContestant(currentContestant);

        // The emitted value is ignored; the success handler reads the refreshed cache and looks
        // the contestant up again by id.
        Disposable contestantsLoad = contestantRepository.getContestants()
            .compose(bindToLifecycle())
            .subscribe(__ -> {
                    this.contestantsMap = contestantRepository.getCachedContestants();
                    this.currentContestant = contestantsMap.get(this.contestantId);
                    showContestant(currentContestant);
                },
                t -> {
                    // Same cleanup as the error path in loadFeed: stop both spinners and clear the
                    // loading flag before reporting.
                    contestantFeedRefresh.setRefreshing(false);
                    loading = false;
                    loadingImage.clearAnimation();
                    loadingImage.setVisibility(View.GONE);
                    errorAction.accept(t);
                });
        compositeDisposable.add(contestantsLoad);

        // Updates the screen without waiting for the repository call, changing the cached
        // contestant's userLikes and likesCount in place. Example: a liked contestant with 9 likes
        // drops to 8 and keeps the plural fans text; an unliked one at 0 rises to 1 and picks the
        // singular text.
        likeIcon.setOnClickListener(v -> {
            if (likeIcon.getTag().equals("likeTrue")) {
                if (currentContestant != null) {
                    contestantRepository.unfollowContestant(currentContestant.id);
                    Picasso.get().load(R.drawable.ic_coracao_feed_off).into(likeIcon);
                    likeIcon.setTag("likeFalse");
                    currentContestant.userLikes = false;
                    currentContestant.likesCount--;
                    likesText.setText(ContentText.getTextOrDefault(configCache, "CONTESTANT_LIKE", getResources().getString(R.string.CONTESTANT_LIKE)).toUpperCase());
                    if (currentContestant.likesCount == 1) {
                        fansText.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FAN", getResources().getString(R.string.CONTESTANT_FAN), CompactNumbers.formatCompact(currentContestant.likesCount)).toUpperCase());
                    } else {
                        fansText.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FANS", getResources().getString(R.string.CONTESTANT_FANS), CompactNumbers.formatCompact(currentContestant.likesCount)).toUpperCase());
                    }
                    AnalyticsTracker.trackLabeledEvent(analytics,
                        "Contestant: Detail",
                        "unlikeContestant",
                        "id_" + currentContestant.id);
                }
            } else {
                if (currentContestant != null) {
                    contestantRepository.followContestant(currentContestant.id);
                    Picasso.get().load(R.drawable.ic_coracao_feed).into(likeIcon);
                    likeIcon.setTag("likeTrue");
                    likesText.setText(ContentText.getTextOrDefault(configCache, "CONTESTANT_LIKED", getResources().getString(R.string.CONTESTANT_LIKED)).toUpperCase());
                    currentContestant.userLikes = true;
                    currentContestant.likesCount++;
                    if (currentContestant.likesCount == 1) {
                        fansText.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FAN", getResources().getString(R.string.CONTESTANT_FAN), CompactNumbers.formatCompact(currentContestant.likesCount)).toUpperCase());
                    } else {
                        fansText.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FANS", getResources().getString(R.string.CONTESTANT_FANS), CompactNumbers.formatCompact(currentContestant.likesCount)).toUpperCase());
                    }
                    AnalyticsTracker.trackLabeledEvent(analytics,
                        "Contestant: Detail",
                        "likeContestant",
                        "id_" + currentContestant.id);
                }
            }
        });

        // Decided once when the view is built, from the cached contestant only; a community that
        // arrives later with the network load does not bring the button back.
        if (currentContestant != null && currentContestant.community != null) {
            // Both branches end in an UpdateCachedCommunitiesEvent, which onUpdateCachedCommunitiesEvent
            // turns into opening the contestant's community. The button is hidden when there is no
            // community to open.
            chatButton.setOnClickListener(v -> {
                if (!communityRepository.getCachedCommunities().containsKey(currentContestant.community.id)) {
                    // Store the community in the cached communities map before opening it
                    CommunityRepository repository = communityRepository;
                    Community community = currentContestant.community;
                    // The type token carries the generic map type so the cache can read and write
                    // a LinkedHashMap of String to Community.
                    Type type = new CommunityMapTypeToken(repository).getType();
                    // A missing cache entry yields null, so a new map is started.
                    LinkedHashMap<String, Community> communities = repository.cache.get("st_communities", type);
                    if (communities == null) {
                        communities = new LinkedHashMap<>();
                    }
                    communities.put(community.id, community);
                    // The map is written back before the event is posted, so whatever handles the
                    // event already sees the added community.
                    repository.cache.put("st_communities", communities, type);
                    repository.eventBus.post(new UpdateCachedCommunitiesEvent());
                } else {
                    eventBus.post(new UpdateCachedCommunitiesEvent());
                }
            });
        } else {
            chatButton.setVisibility(View.GONE);
        }

        // Starts empty; loadFeed fills it.
        feedAdapter = new ContestantFeedAdapter(getActivity(), this, new ArrayList<>());

        // The header becomes the first list row, and scrolling it away is what drives the alpha in
        // onScroll.
        contestantFeedList.addHeaderView(headerView);
        contestantFeedList.setAdapter(feedAdapter);
        contestantFeedList.setOnScrollListener(this);

        // The view's tag holds the row position as a String.
        feedAdapter.itemClickListener = v -> {
            // Clicks on posts do nothing while the adapter's adsEnabled flag is set.
            if (!feedAdapter.adsEnabled) {
                int position = Integer.parseInt((String) v.getTag());
                Post item = feedAdapter.items.get(position);
                if (item != null) {
                    String postId = item.id;

                    // The post is cached first and the cache checked after, so FeedPostFragment
                    // only opens with an id present in the cached posts; an empty id opens
                    // nothing.
                    feedRepository.cachePost(item);
                    LinkedHashMap<String, Post> cachedPosts = feedRepository.getCachedPosts();
                    if (!TextUtils.isEmpty(postId) && cachedPosts.containsKey(postId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("postId", postId);
                        FeedPostFragment f = new FeedPostFragment();
                        f.setArguments(bundle);

                        postFragmentEvent(f);
                    }
                }
            }
        };

        // The footer holds the spinner shown while a further page loads.
        View footerView = inflater.inflate(R.layout.base_loading_footer, null, false);
        loadingImage = footerView.findViewById(R.id.loadingImage);
        contestantFeedList.addFooterView(footerView);

        tabHomeButton.setOnClickListener(this);
        tabFeedButton.setOnClickListener(this);
        tabCommunitiesButton.setOnClickListener(this);
        tabStoreButton.setOnClickListener(this);
        contestantBackButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewCreated = true;
    }

    /**
     * Every resume reloads the first page. The work is posted to the refresh layout's message
     * queue, so the spinner and request start after onResume returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackPageview(analytics, getActivity(), "Contestant: Detail");

        if (viewCreated) {
            contestantFeedRefresh.post(() -> {
                contestantFeedRefresh.setRefreshing(true);
                loading = true;
                loadFeed(true);
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stays 0 until the header reports a real height, so the measurement is retried on later
        // scrolls.
        if (headerHeight == 0)
            headerHeight = headerView.getHeight();

        // Progress is the distance the header has scrolled off, times 2.5, over its height.
        // Example: height 400 and top -80 give 80 * 2.5 / 400 = 0.5, a half-opaque bar; from top
        // -160 on the bar is fully opaque.
        scrollProgress = (((float) -headerView.getTop() * 2.5) / (float) headerHeight);

        if (scrollProgress < 0)
            scrollProgress = 0;
        else if (scrollProgress > 1)
            scrollProgress = 1;

        contestantHeader.setAlpha((float) scrollProgress);

        // More is loaded only once the list has at least 30 rows and the last visible row is
        // within 5 of the end; the counts include the header and footer rows. Example: 40 rows
        // with 8 visible from row 28 gives 36 >= 35, so the next page loads.
        boolean loadMore = !loading && totalItemCount >= 30 && firstVisibleItem + visibleItemCount >= totalItemCount - 5;
        if (loadMore) {
            loading = true;
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.startAnimation(spinAnimation);

            loadFeed(false);
        }
    }

    /**
     * Back and the home tab both pop the back stack; the other tabs fall through to the base
     * fragment's handling.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contestantBackButton:
            case R.id.tabHomeButton:
                if (getFragmentManager() != null)
                    getFragmentManager().popBackStack();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Opens the current contestant's community as a public community; it reads
     * currentContestant.community, which the chat button only offers when present.
     */
    @Subscribe
    public void onUpdateCachedCommunitiesEvent(UpdateCachedCommunitiesEvent event) {
        Bundle bundle = new Bundle();
        bundle.putString("communityId", currentContestant.community.id);
        bundle.putString("communityType", "public");
        CommunityFragment f = new CommunityFragment();
        f.setArguments(bundle);
        postFragmentEvent(f);
    }

    @Subscribe
    public void onCommunitiesMessageReceivedEvent(KeyValuePair event) {
        super.handleTopicSubscription(event, false);
    }

    @Subscribe
    public void onCommunitiesShowMessageNotificationEvent(CommunitiesShowMessageNotificationEvent event) {
        communitiesMessageNotification.setVisibility(View.VISIBLE);
    }

    // region Private

    private void showContestant(Contestant contestant) {
        if (contestant != null) {
            if (contestant.name != null) {
                nameText.setText(contestant.name);
                contestantHeaderTitle.setText(contestant.name);
            }
            if (currentContestant.likesCount == 1) {
                fansText.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FAN", getResources().getString(R.string.CONTESTANT_FAN), CompactNumbers.formatCompact(contestant.likesCount)).toUpperCase());
            } else {
                fansText.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_FANS", getResources().getString(R.string.CONTESTANT_FANS), CompactNumbers.formatCompact(contestant.likesCount)).toUpperCase());
            }
            if (currentContestant.publications == 1) {
                postsText.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_POST", getResources().getString(R.string.CONTESTANT_POST), CompactNumbers.formatCompact(contestant.publications)));
            } else {
                postsText.setText(ContentText.formatTextOrDefault(configCache, "CONTESTANT_POSTS", getResources().getString(R.string.CONTESTANT_POSTS), CompactNumbers.formatCompact(contestant.publications)));
            }
            if (contestant.userLikes) {
                Picasso.get().load(R.drawable.ic_coracao_feed).into(likeIcon);
                likesText.setText(ContentText.getTextOrDefault(configCache, "CONTESTANT_LIKED", getResources().getString(R.string.CONTESTANT_LIKED)).toUpperCase());
                likeIcon.setTag("likeTrue");
            } else {
                Picasso.get().load(R.drawable.ic_coracao_feed_off).into(likeIcon);
                likesText.setText(ContentText.getTextOrDefault(configCache, "CONTESTANT_LIKE", getResources().getString(R.string.CONTESTANT_LIKE)).toUpperCase());
                likeIcon.setTag("likeFalse");
            }
            descriptionText.setText(contestant.description);
            // A null or empty photo shows the app icon, loaded without the fade.
            if (contestant.photo != null && !contestant.photo.isEmpty()) {
                Picasso.get().load(contestant.photo).into(contestantImage);
            } else {
                Picasso.get().load(R.drawable.ic_launcher_app).noFade().into(contestantImage);
            }
        }
    }

    /**
     * With refresh true it sends a null cursor and replaces the list with the result; with false
     * it sends nextCursor and appends. A null or empty result changes neither the list nor
     * nextCursor but still clears the loading state, so the next scroll near the end asks again
     * with the same cursor.
     */
    private void loadFeed(final boolean refresh) {
        String cursor = null;
        if (!refresh)
            cursor = nextCursor;

        Disposable disposable = contestantRepository.loadTimeline(contestantId, cursor)
            .compose(bindToLifecycle())
            .subscribe(
                posts -> {
                    if (posts != null && !posts.isEmpty()) {
                        if (refresh) {
                            feedAdapter.clear();
                            feedAdapter.items = new ArrayList<>();
                        }
                        feedAdapter.addItems(posts);
                        feedAdapter.notifyDataSetChanged();
                        // The next cursor is the date of the last post in the page as received.
                        nextCursor = posts.get(posts.size() - 1).date;
                    }
                    loading = false;
                    contestantFeedRefresh.setRefreshing(false);
                    loadingImage.clearAnimation();
                    loadingImage.setVisibility(View.GONE);
                },
                t -> {
                    contestantFeedRefresh.setRefreshing(false);
                    loading = false;
                    loadingImage.clearAnimation();
                    loadingImage.setVisibility(View.GONE);
                    errorAction.accept(t);
                });
        compositeDisposable.add(disposable);
    }

    // endregion Private
}
