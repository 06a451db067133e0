/*
 * Shows a paged list of feed posts, either the "popular" or the "last" feed as chosen by the
 * "filter" argument, with a bottom tab bar, swipe-to-refresh and a spinning list footer while a
 * page loads. The list first shows the repository cache; each resume reloads from the start
 * through refresh, and scrolling near the end fetches the next page, using the date of the last
 * post received as the cursor. Both paths go through loadPosts, which picks the popular or the
 * plain repository call and, on success or error, updates the FeedAdapter, the loading flag and
 * both spinners. Tapping a post or its contestant posts a fragment event for a FeedPostFragment or
 * a ContestantFragment, while back and home pop the back stack.
 */
package pt.iol.likeme.ui.feed.fragments;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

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
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.ContentText;

public class FeedFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
  @BindView(R.id.backButton)
  ImageView backButton;
  @BindView(R.id.communitiesMessageNotification)
  ConstraintLayout communitiesMessageNotification;
  @BindView(R.id.feedList)
  ListView feedList;
  @BindView(R.id.feedListRefresh)
  SwipeRefreshLayout feedListRefresh;
  @BindView(R.id.feedTitle)
  TextView feedTitle;
  @BindView(R.id.tabCommunitiesButton)
  ConstraintLayout tabCommunitiesButton;
  @BindView(R.id.tabCommunitiesText)
  TextView tabCommunitiesText;
  @BindView(R.id.tabFeedButton)
  ConstraintLayout tabFeedButton;
  @BindView(R.id.tabFeedImage)
  ImageView tabFeedImage;
  @BindView(R.id.tabFeedText)
  TextView tabFeedText;
  @BindView(R.id.tabHomeButton)
  ConstraintLayout tabHomeButton;
  @BindView(R.id.tabHomeImage)
  ImageView tabHomeImage;
  @BindView(R.id.tabHomeText)
  TextView tabHomeText;
  @BindView(R.id.tabStoreButton)
  ConstraintLayout tabStoreButton;
  @BindView(R.id.tabStoreText)
  TextView tabStoreText;

  private ImageView loadingImage;
  private FeedAdapter feedAdapter;
  private LinkedHashMap<String, Contestant> contestants;
  private LinkedHashMap<String, Post> posts;
  /**
   * Keeps onScroll from starting a second page fetch; onScroll and refresh set it, and both result
   * handlers in loadPosts clear it.
   */
  private boolean loading = false;
  /**
   * Date of the last post in the most recent non-empty page; it stays "" until a page arrives, and
   * a reset load sends null instead.
   */
  private String nextCursor = "";
  /**
   * Stays "" when the fragment has no arguments, in which case no title is set and posts load
   * through the plain repository call.
   */
  private String filter = "";
  /**
   * Set in onViewCreated and cleared in onDestroy, so onResume refreshes only while the view
   * exists.
   */
  private boolean viewCreated = false;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    if (getArguments() != null) {
      // With arguments present but no "filter" key, the feed defaults to "last".
      this.filter = getArguments().getString("filter", "last");
    }
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View view = layoutInflater.inflate(R.layout.feed, viewGroup,false);
    ButterKnife.bind(this,view);
    this.tabHomeImage.setImageDrawable(getDrawableCompat(R.drawable.icon_home_active));
    this.tabHomeText.setTextColor(getColorCompat(R.color.c5b34b2));
    this.tabHomeText.setTypeface(this.semiboldTypeface);
    this.tabFeedText.setTypeface(this.semiboldTypeface);
    this.tabCommunitiesText.setTypeface(this.semiboldTypeface);
    this.tabStoreText.setTypeface(this.semiboldTypeface);
    if (isAppNotificationEnabled()){
      communitiesMessageNotification.setVisibility(View.VISIBLE);
    }
    // The posts map must be filled before the adapter is built, because the adapter starts from a
    // copy of its values in cache order.
    this.posts = cachedPosts();
    this.feedTitle.setTypeface(this.boldTypeface);
    // A filter other than "popular" or "last" leaves the title as the layout defines it.
    if (this.filter.equals("popular")) {
      this.feedTitle.setText(ContentText.getTextOrDefault(this.configCache,"FEED_POPULAR",getResources().getString(R.string.FEED_POPULAR)));
    } else if (this.filter.equals("last")) {
      this.feedTitle.setText(ContentText.getTextOrDefault(this.configCache,"FEED_LAST",getResources().getString(R.string.FEED_LAST)));
    }
    this.contestants = this.contestantRepository.getCachedContestants();
    this.feedAdapter = new FeedAdapter(getActivity(), this, new ArrayList<>(this.posts.values()));
    this.feedList.setAdapter(this.feedAdapter);
    this.feedList.setOnScrollListener(this);
    this.feedListRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public final void onRefresh() {
        refresh();
      }
    });
    // The footer's spinner is shown by onScroll and hidden again by both result handlers in
    // loadPosts.
    View footerView = layoutInflater.inflate(R.layout.base_loading_footer, null, false);
    this.loadingImage = footerView.findViewById(R.id.loadingImage);
    this.feedList.addFooterView(footerView);
    this.feedAdapter.contentClickListener = new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // The tapped view's tag is read as the post id, and only ids present in the posts map,
        // re-read from the cache after every load, open a FeedPostFragment.
        String postId = (String) view.getTag();
        if (!TextUtils.isEmpty(postId) && FeedFragment.this.posts.containsKey(postId)) {
          Bundle bundle = new Bundle();
          bundle.putString("postId", postId);
          FeedPostFragment feedPostFragment = new FeedPostFragment();
          feedPostFragment.setArguments(bundle);
          FeedFragment.this.postFragmentEvent(feedPostFragment);
        }
      }
    };
    this.feedAdapter.userClickListener = new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        String contestantId = (String) view.getTag();
        // Contestant taps open only ids present in the cached contestants map taken when the view
        // is built.
        if (!TextUtils.isEmpty(contestantId) && FeedFragment.this.contestants.containsKey(contestantId)) {
          Bundle bundle = new Bundle();
          bundle.putString("contestantId", contestantId);
          ContestantFragment contestantFragment = new ContestantFragment();
          contestantFragment.setArguments(bundle);
          FeedFragment.this.postFragmentEvent(contestantFragment);
        }
      }
    };
    this.tabHomeButton.setOnClickListener(this);
    this.tabFeedButton.setOnClickListener(this);
    this.tabCommunitiesButton.setOnClickListener(this);
    this.tabStoreButton.setOnClickListener(this);
    this.backButton.setOnClickListener(this);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
    this.viewCreated = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    AnalyticsTracker.trackPageview(this.analytics, getActivity(), "Feed");
    // The view exists on every resume after onViewCreated, so each return to this screen replaces
    // the cached list with a fresh first page.
    if (this.viewCreated) {
      refresh();
    }
  }

  @Override
  public void onDestroy() {
    this.viewCreated = false;
    super.onDestroy();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()){
      // Back and home both pop the back stack; the other tab buttons fall through to
      // BaseFragment.onClick.
      case  R.id.backButton:
      case R.id.tabHomeButton:
        if (getFragmentManager() != null) {
          getFragmentManager().popBackStack();
          break;
        }
        break;
      default:
        super.onClick(view);
        break;
    }
  }

  @Subscribe
  public void onCommunitiesMessageReceivedEvent(KeyValuePair keyValuePair) {
    super.handleTopicSubscription(keyValuePair, false);
  }

  @Subscribe
  public void onCommunitiesShowMessageNotificationEvent(CommunitiesShowMessageNotificationEvent event) {
    this.communitiesMessageNotification.setVisibility(View.VISIBLE);
  }

  @Override
  public void onScrollStateChanged(AbsListView absListView, int scrollState) {
  }

  @Override
  public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Load the next page once the list is scrolled close to its end
    if (!(!this.loading && totalItemCount >= 25 && firstVisibleItem + visibleItemCount >= totalItemCount - 5)) {
      return;
    }
    this.loading = true;
    this.loadingImage.setVisibility(View.VISIBLE);
    this.loadingImage.startAnimation(this.spinAnimation);
    loadPosts(false);
  }

  /**
   * The cache this list pages into: "st_feed_popular" for "popular", "st_feed_posts" otherwise.
   * Never null.
   */
  private LinkedHashMap<String, Post> cachedPosts() {
    if (this.filter.equals("popular")) {
      LinkedHashMap<String, Post> popularPosts = this.feedRepository.cache.get("st_feed_popular", new TypeToken<LinkedHashMap<String, Post>>() {}.getType());
      return popularPosts == null ? new LinkedHashMap<>() : popularPosts;
    }
    return this.feedRepository.getCachedPosts();
  }

  private void refresh() {
    // Posting to the refresh layout's queue starts the spinner and the load on the UI thread after
    // pending work, and also covers swipe refreshes that are already on it.
    this.feedListRefresh.post(new Runnable() {
      @Override
      public final void run() {
        FeedFragment.this.feedListRefresh.setRefreshing(true);
        FeedFragment.this.loading = true;
        FeedFragment.this.loadPosts(true);
      }
    });
  }

  private void loadPosts(final boolean reset) {
    // A reset loads from the start with a null cursor; otherwise it sends nextCursor, which is ""
    // before any page has arrived.
    String cursor = reset ? null : FeedFragment.this.nextCursor;
    Consumer<List<Post>> onNext = new Consumer<List<Post>>() {
      @Override
      public final void accept(@NonNull List<Post> list) throws Exception {
        // The posts map is re-read from the cache for the current filter on every response, so tap
        // lookups follow the cache, not the adapter's list.
        posts = cachedPosts();
        // An empty or null page changes neither the adapter nor the cursor, so a reset that
        // returns nothing leaves the old posts on screen.
        if (list != null && !list.isEmpty()) {
          if (reset) {
            feedAdapter.clearPosts();
          }
          feedAdapter.addPosts(list);
          feedAdapter.notifyDataSetChanged();
          // The next page starts from this post's date: a page whose last post has date D makes
          // the following scroll load send D.
          nextCursor = list.get(list.size() - 1).date;
        }
        loading = false;
        feedListRefresh.setRefreshing(false);
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
      }
    };
    Consumer<Throwable> onError = new Consumer<Throwable>() {
      @Override
      public final void accept(@NonNull Throwable th) throws Exception {
        feedListRefresh.setRefreshing(false);
        loading = false;
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
        // The spinners and the loading flag are cleared first, so a failed load still lets a later
        // scroll or refresh retry, and then the error goes to the base class's errorAction.
        FeedFragment.this.errorAction.accept(th);
      }
    };
    if (this.filter.equals("popular")) {
      // bindToLifecycle ties the stream to the fragment's lifecycle, and the disposable is also
      // kept in compositeDisposable.
      this.compositeDisposable.add(feedRepository.loadPopularPosts(cursor, reset)
          .compose(bindToLifecycle())
          .subscribe(onNext, onError));
      return;
    }
    this.compositeDisposable.add(feedRepository.loadPosts(cursor, reset)
        .compose(bindToLifecycle())
        .subscribe(onNext, onError));
  }
}
