/*
 * Shows a horizontal strip of contestants above a paged list of posts, and switches the list
 * between three streams: recent posts for id "-1", popular posts for "-2", and any other id's
 * exclusive posts. onCreateView builds both lists from the repositories' caches, prepends the
 * recent and popular entries, and wires the click, swipe and scroll listeners. A strip tap or a
 * swipe goes through refreshFeed to loadPosts(true), while scrolling near the end calls
 * loadPosts(false) with nextCursor. selectedTabId, nextCursor, loadingMore and postsLoad are
 * shared by these paths. Each load's callback resets the loading state and swaps feedPostsById for
 * the cache of the stream just loaded.
 */
package pt.iol.likeme.ui.influencer.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.model.contestant.Contestant;
import pt.iol.likeme.model.contestantfeed.Post;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.community.events.CommunitiesShowMessageNotificationEvent;
import pt.iol.likeme.ui.community.events.KeyValuePair;
import pt.iol.likeme.ui.contestant.fragments.ContestantFragment;
import pt.iol.likeme.ui.feed.adapters.FeedAdapter;
import pt.iol.likeme.ui.feed.fragments.FeedPostFragment;
import pt.iol.likeme.ui.influencer.adapters.InfluencersAdapter;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

public class InfluencersFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    @BindView(R.id.tabHomeText)
    TextView tabHomeText;
    @BindView(R.id.tabHomeImage)
    ImageView tabHomeImage;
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
    @BindView(R.id.feedTitle)
    TextView feedTitle;
    @BindView(R.id.feedListRefresh)
    SwipeRefreshLayout feedListRefresh;
    @BindView(R.id.feedList)
    ListView feedList;
    @BindView(R.id.contestantsList)
    RecyclerView contestantsList;

    /**
     * Spinner inside the list footer, shown only while a next page loads.
     */
    private ImageView loadingImage;
    private FeedAdapter feedAdapter;
    InfluencersAdapter contestantsAdapter;

    /**
     * Starts on "-1", which matches the recent entry built with visible true, so the first load
     * shows recent posts.
     */
    private String selectedTabId = "-1";

    /**
     * Package-visible; the author-click handler opens only contestants whose id is a key here.
     */
    LinkedHashMap<String, Contestant> contestantsById;
    /**
     * Replaced after each successful load with the cached map for the stream just loaded; the
     * post-click handler opens only ids present in it.
     */
    private LinkedHashMap<String, Post> feedPostsById;

    /**
     * True while a page load or reload is pending; onScroll starts no load while it is set.
     */
    private boolean loadingMore = false;

    /**
     * The last page load or reload started. The next one disposes it, so a load still in flight
     * never lands in the stream picked since.
     */
    private Disposable postsLoad;

    /**
     * Date of the last post of the most recent non-empty page; only page loads send it, and
     * reloads send null.
     */
    private String nextCursor = "";

    /**
     * Set in onViewCreated and cleared in onDestroy, so onResume reloads only once the views
     * exist.
     */
    private boolean viewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.influencers, container, false);

        // Must run before any bound field is touched below.
        ButterKnife.bind(this, v);

        // Marks the feed tab as the active one.
        tabFeedImage.setImageDrawable(getDrawableCompat(R.drawable.icon_business_active));
        tabFeedText.setTextColor(getColorCompat(R.color.c5b34b2));

        tabHomeText.setTypeface(semiboldTypeface);
        tabFeedText.setTypeface(semiboldTypeface);
        tabCommunitiesText.setTypeface(semiboldTypeface);
        tabStoreText.setTypeface(semiboldTypeface);

        // The communities badge starts hidden unless notifications are enabled;
        // onCommunitiesShowMessageNotificationEvent can show it later.
        if (isAppNotificationEnabled()) {
            communitiesMessageNotification.setVisibility(View.VISIBLE);
        }

        feedTitle.setTypeface(boldTypeface);

        feedTitle.setText(ContentText.getTextOrDefault(configCache, "TAB_INFLUENCER", getResources().getString(R.string.TAB_INFLUENCER)));

        // The list starts from the cached recent posts, and the first reload in onResume replaces
        // it.
        feedPostsById = feedRepository.getCachedPosts();
        feedAdapter = new FeedAdapter(getActivity(), this, new ArrayList<>(feedPostsById.values()));
        feedList.setAdapter(feedAdapter);
        feedList.setOnScrollListener(this);

        contestantsById = contestantRepository.getCachedContestants();
        List<Contestant> contestants = new ArrayList<>();
        if (contestantsById != null) {
            contestants = new ArrayList<>(contestantsById.values());
            // Adicionar recentes e populares
            String feedPopular = ContentText.getTextOrDefault(configCache, "FEED_POPULAR",
                    getResources().getString(R.string.FEED_POPULAR));
            // Both entries go in at index 0, so "-1" ends up first and "-2" second: cached A and B
            // give [-1, -2, A, B].
            contestants.add(0, new Contestant("-2", feedPopular, false));

            String feedLast = ContentText.getTextOrDefault(configCache, "FEED_LAST",
                    getResources().getString(R.string.FEED_LAST));
            // Only this entry starts visible, matching the initial selectedTabId.
            contestants.add(0, new Contestant("-1", feedLast, true));

        }
        if (contestantsById.isEmpty()) {

            // With no cache the strip starts with recent and popular only, and the callback adds
            // the contestants once they arrive.
            Disposable disposable = contestantRepository.getContestants()
                    .compose(bindToLifecycle())
                    .subscribe(new ContestantsLoadedConsumer(this), new ContestantsLoadErrorConsumer(this));
            compositeDisposable.add(disposable);
        }

        // contestants becomes the adapter's items list, the same object the click listener below
        // iterates.
        contestantsAdapter = new InfluencersAdapter(contestants, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        contestantsList.setLayoutManager(layoutManager);
        // Pads the right side of the strip's last item.
        contestantsList.addItemDecoration(new InfluencersFragment.LastItemSpacingDecoration(getContext(), this));
        contestantsList.setAdapter(contestantsAdapter);

        contestantsAdapter.onItemClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The tag is the item id that the adapter set on the tapped image.
                selectedTabId = (String)view.getTag();

                // One entry ends up visible when ids are unique: tapping A on [-1, -2, A, B]
                // leaves only A flagged, so only its marker shows.
                for (Contestant item : contestantsAdapter.items) {
                    item.visible = false;

                    if (item.id.equals(selectedTabId)) {
                        item.visible = true;
                    }
                }

                contestantsAdapter.notifyDataSetChanged();

                // Reloads the list from scratch for the newly picked stream.
                refreshFeed();
            }
        };

        feedListRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                refreshFeed();
            }
        });

        // Inflated without a parent; the ListView owns it once it is added as a footer.
        View loadingFooter = inflater.inflate(R.layout.base_loading_footer, null, false);
        loadingImage = loadingFooter.findViewById(R.id.loadingImage);
        feedList.addFooterView(loadingFooter);

        feedAdapter.contentClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String postId = (String)view.getTag();

                // Ignores taps whose tag is empty or names a post not in feedPostsById.
                if (TextUtils.isEmpty(postId) || !feedPostsById.containsKey(postId)) return;
                Bundle b = new Bundle();
                b.putString("postId", postId);
                FeedPostFragment frag = new FeedPostFragment();
                frag.setArguments(b);
                postFragmentEvent(frag);
            }
        };

        feedAdapter.userClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String contestantId = (String)view.getTag();

                // Same guard for authors, checked against contestantsById.
                if (TextUtils.isEmpty(contestantId) || !contestantsById.containsKey(contestantId)) return;

                Bundle bundle = new Bundle();
                bundle.putString("contestantId", contestantId);
                ContestantFragment frag = new ContestantFragment();
                frag.setArguments(bundle);
                postFragmentEvent(frag);
            }
        };

        // tabFeedButton gets no listener here, so tapping the current tab does nothing.
        tabHomeButton.setOnClickListener(this);
        tabCommunitiesButton.setOnClickListener(this);
        tabStoreButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Records a pageview named "Feed" on every resume.
        AnalyticsTracker.trackPageview(analytics, getActivity(), "Feed");

        // True on the first resume after onCreateView and onViewCreated and on each later return,
        // so every resume reloads the selected stream.
        if (viewCreated) {
            refreshFeed();
        }
    }

    @Override
    public void onDestroy() {
        viewCreated = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View view)  {
        super.onClick(view);
    }

    @Subscribe
    public void onCommunitiesMessageReceivedEvent(KeyValuePair keyValuePair) {
        super.handleTopicSubscription(keyValuePair, false);
    }

    @Subscribe
    public void onCommunitiesShowMessageNotificationEvent(CommunitiesShowMessageNotificationEvent event) {
        // Shows the badge even when notifications were disabled at creation.
        communitiesMessageNotification.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A load needs at least 25 rows, which for this ListView include the footer, and the last
        // visible row within 5 of the end. With 30 rows, first row 20 and 6 visible, 26 >= 25
        // starts a load; with 24 rows the list never pages.
        boolean loadMore = !loadingMore && totalItemCount >= 25 && (firstVisibleItem + visibleItemCount >= totalItemCount - 5);
        if (loadMore) {
            // Set at once, because onScroll fires repeatedly while the list moves and would
            // otherwise start several loads.
            loadingMore = true;
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.startAnimation(spinAnimation);
            loadPosts(false);
        }
    }

    private void refreshFeed() {
        // Set before the reload is queued, so that onScroll cannot start a page load (with the
        // previous stream's cursor) before or during the reload.
        loadingMore = true;
        // Posting queues the spinner and the reload on the view's message queue, so they run after
        // the current callback returns.
        feedListRefresh.post(new Runnable() {
            @Override
            public final void run() {
                feedListRefresh.setRefreshing(true);

                loadPosts(true);
            }
        });
    }

    private void loadPosts(boolean reload) {
        // A reload passes null instead of nextCursor.
        String cursor = null;
        if (!reload) {
            cursor = nextCursor;
        }

        // A disposed load runs neither callback, so loadingMore stays true until its replacement
        // finishes.
        if (postsLoad != null) postsLoad.dispose();

        // "-1" mostra os recentes, "-2" os populares, outro id os posts desse concorrente
        if ("-1".equals(selectedTabId)) {
            Disposable disposable = feedRepository.loadPosts(cursor, reload)
                    .compose(bindToLifecycle())
                    .subscribe(posts -> {
                        // Recent posts are read back from the repository's default cache.
                        feedPostsById = feedRepository.getCachedPosts();

                        // A reload empties the list even when its page is null or empty, so no
                        // post of the stream shown before stays. Such a page leaves the cursor
                        // unchanged.
                        if (reload) feedAdapter.clearPosts();
                        // An empty page adds nothing and keeps nextCursor, so the next scroll that
                        // qualifies reuses the same cursor.
                        if (posts != null && !posts.isEmpty()) {
                            feedAdapter.addPosts(posts);
                            feedAdapter.notifyDataSetChanged();

                            // The cursor is the date of the page's last post: a page ending with a
                            // post dated D makes the next page load send D.
                            nextCursor = posts.get(posts.size() - 1).date;
                        }

                        // Clearing loadingMore here lets onScroll start paging again.
                        loadingMore = false;
                        feedListRefresh.setRefreshing(false);
                        loadingImage.clearAnimation();
                        loadingImage.setVisibility(View.GONE);
                    }, throwable -> {
                        // On failure the list and nextCursor stay as they were; only the loading
                        // indicators and loadingMore are reset before errorAction gets the error.
                        feedListRefresh.setRefreshing(false);
                        loadingMore = false;
                        loadingImage.clearAnimation();
                        loadingImage.setVisibility(View.GONE);

                        errorAction.accept(throwable);
                    });
            // Each branch adds its subscription to compositeDisposable, like the contestant load in
            // onCreateView.
            compositeDisposable.add(disposable);
            // Recorded so that the next load can dispose this one.
            postsLoad = disposable;
        } else {

            if ("-2".equals(selectedTabId)) {

                // Same flow as the recent branch, using loadPopularPosts.
                Disposable disposable = feedRepository.loadPopularPosts(cursor, reload)
                        .compose(bindToLifecycle())
                        .subscribe(posts -> {
                            // Popular pages are cached under their own key.
                            LinkedHashMap<String, Post> popularPosts = feedRepository.cache.get("st_feed_popular", new TypeToken<LinkedHashMap<String, Post>>() {}.getType());
                            // A missing cache entry becomes an empty map, so post taps are ignored
                            // rather than failing on null.
                            feedPostsById = popularPosts == null ? new LinkedHashMap<>() : popularPosts;

                            if (reload) feedAdapter.clearPosts();
                            if (posts != null && !posts.isEmpty()) {
                                feedAdapter.addPosts(posts);
                                feedAdapter.notifyDataSetChanged();

                                nextCursor = posts.get(posts.size() - 1).date;
                            }

                            loadingMore = false;
                            feedListRefresh.setRefreshing(false);
                            loadingImage.clearAnimation();
                            loadingImage.setVisibility(View.GONE);
                        }, throwable -> {
                            feedListRefresh.setRefreshing(false);
                            loadingMore = false;
                            loadingImage.clearAnimation();
                            loadingImage.setVisibility(View.GONE);

                            errorAction.accept(throwable);
                        });
                compositeDisposable.add(disposable);
                postsLoad = disposable;
            } else {

                // Here selectedTabId is a contestant id, and paging uses the same nextCursor field
                // as the other streams.
                Disposable disposable = contestantRepository.loadExclusiveFeed(selectedTabId, cursor, reload)
                        .compose(bindToLifecycle())
                        .subscribe(posts -> {
                            // A contestant's pages are cached under the exclusive key.
                            feedPostsById = feedRepository.getCachedExclusivePosts();

                            if (reload) feedAdapter.clearPosts();
                            if (posts != null && !posts.isEmpty()) {
                                feedAdapter.addPosts(posts);
                                feedAdapter.notifyDataSetChanged();

                                nextCursor = posts.get(posts.size() - 1).date;
                            }

                            loadingMore = false;
                            feedListRefresh.setRefreshing(false);
                            loadingImage.clearAnimation();
                            loadingImage.setVisibility(View.GONE);
                        }, throwable -> {
                            feedListRefresh.setRefreshing(false);
                            loadingMore = false;
                            loadingImage.clearAnimation();
                            loadingImage.setVisibility(View.GONE);

                            errorAction.accept(throwable);
                        });
                compositeDisposable.add(disposable);
                postsLoad = disposable;
            }
        }
    }

    /**
     * Adds 16dp of right padding after the strip's last item only, so that item does not end flush
     * against the edge.
     */
    final static class LastItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private Context context;

        private BaseFragment fragment;

        LastItemSpacingDecoration(Context context, BaseFragment fragment) {
            this.context = context;
            this.fragment = fragment;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Without an adapter there is no last item to pad.
            if (parent.getAdapter() == null) return;

            // Compares the view's adapter position with itemCount - 1; with 4 items, only position
            // 3 gets the padding.
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {

                outRect.right = fragment.dpToPx(16.0F);
            }
        }
    }
}
