/*
 * Shows one feed post as the header row of a comment list, with paged comments, a comment box,
 * like, comment and share actions, and the bottom tab bar. onCreate reads the post id from the
 * arguments. onCreateView binds the views, fills the header from the repository's cached post, and
 * wires the listeners. onResume then calls refresh, which reloads the post and the first comment
 * page through loadComments. Scrolling near the list end loads the next page from nextCursor, the
 * date of the last comment bound. bindPost rebuilds the header's view holder on every load and
 * either replaces or appends comments, and the loading flag stops onScroll from starting a second
 * page request.
 */
package pt.iol.likeme.ui.feed.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import pt.iol.likeme.R;
import pt.iol.likeme.model.contestant.Contestant;
import pt.iol.likeme.config.AppConfig;
import pt.iol.likeme.model.contestantfeed.Post;
import pt.iol.likeme.model.contestantfeed.PostComment;
import pt.iol.likeme.repository.CommentJsonMapper;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.community.events.CommunitiesShowMessageNotificationEvent;
import pt.iol.likeme.ui.community.events.KeyValuePair;
import pt.iol.likeme.ui.contestant.fragments.ContestantFragment;
import pt.iol.likeme.ui.feed.adapters.FeedAdapter;
import pt.iol.likeme.ui.feed.adapters.FeedPostCommentsAdapter;
import pt.iol.likeme.ui.feed.adapters.FeedPostGalleryAdapter;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.CompactNumbers;
import pt.iol.likeme.ui.utils.ContentText;
import pt.iol.likeme.ui.utils.DateFormatter;

/**
 * Acts as its own click listener for the tab, back and send buttons, and as the comment list's
 * scroll listener for paging.
 */
public class FeedPostFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Tab bar views; of the four tabs, only home gets the active icon and colour in onCreateView.
     */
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
    @BindView(R.id.postHeaderView)
    View postHeaderView;
    @BindView(R.id.postHeaderTitle)
    TextView postHeaderTitle;
    @BindView(R.id.postBackButton)
    ImageView postBackButton;
    @BindView(R.id.commentsListRefresh)
    SwipeRefreshLayout commentsListRefresh;
    @BindView(R.id.commentsList)
    ListView commentsList;
    @BindView(R.id.commentInput)
    EditText commentInput;
    @BindView(R.id.commentSendButton)
    TextView commentSendButton;

    /**
     * View holder for the post header; bindPost replaces it on every call, and the send callback
     * reads it to update the comment count.
     */
    FeedAdapter.FeedViewHolder feedViewHolder;

    /**
     * Post header inflated on its own and added as the list's header row, so it scrolls together
     * with the comments.
     */
    private View headerView;
    /**
     * Spinner in the list footer, visible only while a next page is loading.
     */
    private ImageView loadingImage;

    FeedPostCommentsAdapter commentsAdapter;
    /**
     * Set in onViewCreated so that onResume refreshes only once the views exist; it is never
     * reset.
     */
    private boolean viewCreated;
    /**
     * Date of the last comment bound, sent as the cursor for the next page; refresh clears it back
     * to empty.
     */
    private String nextCursor = "";
    /**
     * True while a comment request is in flight; onScroll starts no page request while it is set.
     */
    private boolean loading  = false;
    Post currentPost;
    /**
     * Longest trimmed comment, in characters, for which send is enabled; 120 unless the config's
     * limitMessageChat overrides it.
     */
    private int maxCommentLength = 120;
    private int headerHeight = 0;
    /**
     * Post id from the arguments, used for loading, commenting, liking and analytics labels; stays
     * empty when no argument is given.
     */
    private String postId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            postId = getArguments().getString("postId", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_post, container, false);
        // Binding must come before any use of the annotated fields below.
        ButterKnife.bind(this, view);
        tabHomeImage.setImageDrawable(getDrawableCompat(R.drawable.icon_home_active));
        tabHomeText.setTextColor(getColorCompat(R.color.c5b34b2));
        tabHomeText.setTypeface(semiboldTypeface);

        tabFeedText.setTypeface(semiboldTypeface);

        tabCommunitiesText.setTypeface(semiboldTypeface);

        tabStoreText.setTypeface(semiboldTypeface);

        postHeaderTitle.setTypeface(boldTypeface);

        commentInput.setTypeface(regularTypeface);

        commentSendButton.setTypeface(boldTypeface);

        // Shows the communities badge at once when the base class reports it pending; otherwise it
        // waits for the show-notification event.
        if(isAppNotificationEnabled())
            communitiesMessageNotification.setVisibility(View.VISIBLE);

        commentInput.setHint(ContentText.getTextOrDefault(
                configCache,
                "WHAT_DO_YOU_THINK",
                getResources().getString(R.string.WHAT_DO_YOU_THINK)
        ));
        // The send button's enabled state follows the text through this watcher.
        commentInput.addTextChangedListener(new CommentTextWatcher());
        // Inflated without a parent because the ListView attaches it as its header row.
        headerView = inflater.inflate(R.layout.feed_post_header, null, false);
        // Maximum comment length from the app config
        AppConfig appConfig = configCache.getSettings();
        // A null config, or a missing or empty limit, keeps the default of 120.
        if(appConfig != null && appConfig.limitMessageChat != null && !appConfig.limitMessageChat.isEmpty()) {
            maxCommentLength = Integer.parseInt(appConfig.limitMessageChat);
        }

        postHeaderTitle.setText(ContentText.getTextOrDefault(
                configCache,
                "FEED_POST",
                getResources().getString(R.string.FEED_POST)
        ));

        commentSendButton.setText(ContentText.getTextOrDefault(
                configCache,
                "SEND",
                getResources().getString(R.string.SEND)
        ).toUpperCase());

        // Send starts dimmed and unclickable; only the text watcher turns it on.
        commentSendButton.setAlpha(0.5f);
        commentSendButton.setClickable(false);

        // The adapter starts empty; comments arrive only through bindPost.
        commentsAdapter = new FeedPostCommentsAdapter(getActivity(), this, new ArrayList<>());
        commentsList.setAdapter(commentsAdapter);
        commentsList.setOnScrollListener(this);

        // The cached copy is bound first so the header shows at once, and refresh rebinds it later
        // with loaded data. With no cached post, currentPost and feedViewHolder stay null until
        // the first load.
        currentPost = feedRepository.getCachedPosts().get(postId);
        if (currentPost != null) {
            bindPost(headerView, currentPost, true);
        }
        // Header and footer rows count in onScroll's totalItemCount, on top of the comments.
        commentsList.addHeaderView(headerView);
        View footerView = inflater.inflate(R.layout.base_loading_footer, null, false);
        loadingImage = footerView.findViewById(R.id.loadingImage);
        commentsList.addFooterView(footerView);

        // Pull-to-refresh reloads the post and the first comment page.
        commentsListRefresh.setOnRefreshListener(this::refresh);
        commentSendButton.setOnClickListener(this);

        tabHomeButton.setOnClickListener(this);
        tabFeedButton.setOnClickListener(this);
        tabCommunitiesButton.setOnClickListener(this);
        tabStoreButton.setOnClickListener(this);

        postBackButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets onResume refresh; on first show this runs before onResume, and every later resume
        // reloads as well.
        viewCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageview(analytics, getActivity(), "Feed: Detail");
        // Every resume after view creation reloads the post and the first comment page.
        if (viewCreated) { refresh(); }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (headerHeight == 0) {
            headerHeight = headerView.getHeight();
        }
        // Loads more only when no request runs, the list has at least 30 items, and the last
        // visible item is within 5 of the end. Example: totalItemCount 32, firstVisibleItem 20,
        // visibleItemCount 8 gives 28 ≥ 27, so the next page loads; with 25 items nothing loads,
        // however far the user scrolls.
        boolean shouldLoadMore = !loading && totalItemCount >= 30 && firstVisibleItem + visibleItemCount >= totalItemCount - 5;
        if (shouldLoadMore) {
            // Set before the request so further scroll callbacks in the same gesture do not start
            // a second one.
            loading = true;
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.startAnimation(spinAnimation);
            loadComments(false);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back and the home tab both pop the back stack; every other id falls through to the
            // base class handler.
            case R.id.postBackButton:
            case R.id.tabHomeButton:
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.commentSendButton:
                String commentText = commentInput.getText().toString();
                // Tracked on every tap, even when the text is blank and nothing is sent.
                AnalyticsTracker.trackLabeledEvent(analytics, "Feed: Detail", "comment", "id_" + postId);
                // Blank or whitespace-only text sends nothing; the length limit is enforced only
                // by the watcher keeping the button unclickable.
                if (!commentText.isEmpty() && !commentText.trim().isEmpty()) {
                    hideKeyboard();

                    String finalText = commentText.trim();
                    // The input is cleared before the server answers; on error the text is not put
                    // back and only a toast appears.
                    commentInput.setText("");
                    // The request and the JSON-to-comment mapping both run on the io scheduler
                    // because map comes before observeOn; the result and errors reach the main
                    // thread, and doOnError hands each error to the repository handler before the
                    // toast.
                    Disposable disposable = feedRepository.api.addComment(postId, finalText)
                            .subscribeOn(Schedulers.io())
                            .map(new CommentJsonMapper(feedRepository))
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError(feedRepository.errorHandler)
                            .compose(bindToLifecycle())
                            .subscribe(comment -> {
                                // A null mapped comment is ignored. Otherwise the comment goes to
                                // the top of the list, the list jumps to its first row, and the
                                // header count is raised locally without a reload.
                                if (comment != null) {
                                    commentsAdapter.insert(comment, 0);
                                    commentsAdapter.notifyDataSetChanged();
                                    commentsList.setSelection(0);
                                    // Needs currentPost and feedViewHolder already set by
                                    // bindPost.
                                    currentPost.commentsCount += 1;
                                    feedViewHolder.feedItemCommentCnt.setText(CompactNumbers.formatCompact(currentPost.commentsCount).toUpperCase());
                                }
                            }, err -> {
                                Toast.makeText(getActivity(), ContentText.getTextOrDefault(
                                        configCache,
                                        "REGISTER_GENERIC_ERROR",
                                        getResources().getString(R.string.REGISTER_GENERIC_ERROR)
                                ), Toast.LENGTH_LONG).show();
                            });
                    // Added to compositeDisposable along with the other requests.
                    compositeDisposable.add(disposable);
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Subscribe
    public void onCommunitiesMessageReceivedEvent(KeyValuePair event) {
        super.handleTopicSubscription(event, false);
    }

    @Subscribe
    public void onCommunitiesShowMessageNotificationEvent(CommunitiesShowMessageNotificationEvent event) {
        // The event only shows the badge; nothing in this class hides it again.
        communitiesMessageNotification.setVisibility(View.VISIBLE);
    }

    /**
     * Enables send only when the trimmed text has 1 to maxCommentLength characters. With the
     * default of 120, three spaces trim to length 0 and disable it, and 121 characters disable it
     * too.
     */
    private class CommentTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) { }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String trimmedText = charSequence.toString().trim();
            if (trimmedText.length() > 0 && trimmedText.length() <= maxCommentLength) {
                commentSendButton.setAlpha(1f);
                commentSendButton.setClickable(true);
            } else {
                commentSendButton.setAlpha(0.5f);
                commentSendButton.setClickable(false);
            }
        }
    }

    /**
     * Posted to the refresh layout's queue so setRefreshing runs on a later pass of the main
     * thread. The cursor is reset so loadComments(true) fetches the first page and replaces the
     * list.
     */
    private void refresh() {
        commentsListRefresh.post(() -> {
            commentsListRefresh.setRefreshing(true);
            loading = true;
            nextCursor = "";
            loadComments(true);
        });
    }

    /**
     * reset true sends a null cursor for the first page and makes bindPost replace the comments;
     * false sends nextCursor and appends the next page. Success and error both clear the loading
     * flag, the spinner and the refresh indicator, and errors then go to errorAction.
     */
    private void loadComments(final boolean reset) {
        String cursor = reset ? null : nextCursor;
        Disposable disposable = feedRepository.loadPostWithComments(postId, cursor)
                .compose(bindToLifecycle())
                .subscribe(post -> {
                    loadingImage.clearAnimation();
                    loadingImage.setVisibility(View.GONE);

                    // The loaded post replaces currentPost, and the header is rebuilt from it with
                    // fresh counts and like state.
                    this.currentPost = post;
                    bindPost(headerView, post, reset);

                    loading = false;
                    commentsListRefresh.setRefreshing(false);
                    loadingImage.clearAnimation();
                    loadingImage.setVisibility(View.GONE);
                }, error -> {
                    commentsListRefresh.setRefreshing(false);
                    loading = false;
                    loadingImage.clearAnimation();
                    loadingImage.setVisibility(View.GONE);

                    errorAction.accept(error);
                });
        compositeDisposable.add(disposable);
    }

    private void bindPost(View view, final Post post, boolean reset) {
        // A new holder is built on the same header view each time, so the listeners set below
        // replace the earlier ones and feedViewHolder always points at the latest binding.
        feedViewHolder = new FeedAdapter.FeedViewHolder(view, this);
        view.setTag(feedViewHolder);

        ViewPager viewPager = feedViewHolder.pagerContainer.getViewPager();

        // Without a contestant, the image, name and tap handler keep whatever they showed before.
        final Contestant contestant = post.contestant;
        if (contestant != null) {
            // A null photo URL loads the placeholder drawable instead.
            if (contestant.photo == null) {
                Picasso.get().load(R.drawable.profile_no_pic).noFade().into(feedViewHolder.feedItemUserImage);
            } else {
                Picasso.get().load(contestant.photo).noFade().into(feedViewHolder.feedItemUserImage);
            }
            feedViewHolder.feedItemUserName.setText(contestant.name);
            feedViewHolder.feedItemUser.setOnClickListener(v -> {
                String contestantId = contestant.id;
                LinkedHashMap<String, Contestant> postContestants = contestantRepository.getCachedContestants();
                // Only contestants present in the cached contestants map can be opened. Any other
                // id, or an empty one, makes the tap do nothing.
                if (!TextUtils.isEmpty(contestantId) && postContestants.containsKey(contestantId)) {
                    Bundle args = new Bundle();
                    args.putString("contestantId", contestantId);
                    ContestantFragment contestantFragment = new ContestantFragment();
                    contestantFragment.setArguments(args);
                    postFragmentEvent(contestantFragment);
                }
            });
        }

        // With media, the gallery fills the pager and the text sits flush below it; without media,
        // the pager collapses to height 0 and the text is pushed down and padded.
        if (post.media != null) {
            JsonArray media = post.media.getAsJsonArray();
            PagerAdapter postGalleryAdapter = new FeedPostGalleryAdapter(getActivity(), media, post.title);
            viewPager.setAdapter(postGalleryAdapter);
            // The limit equals the page count, so every gallery page stays attached while swiping.
            viewPager.setOffscreenPageLimit(postGalleryAdapter.getCount());
            viewPager.setPageMargin(15);
            viewPager.setClipChildren(false);

            // With more than one item, 15 dp side margins and a 10 px page margin let neighbouring
            // pages show; a single item keeps the 15 px margin set above.
            if (media.size() > 1) {
                FrameLayout.LayoutParams paramsViewPager = (FrameLayout.LayoutParams) feedViewHolder.pagerView.getLayoutParams();
                paramsViewPager.setMargins(dpToPx(15), 0, dpToPx(15), 0);
                feedViewHolder.pagerView.setLayoutParams(paramsViewPager);
                viewPager.setPageMargin(10);
            }

            viewPager.setClipChildren(false);

            // changing the top to 0
            RelativeLayout.LayoutParams paramsTitle;
            paramsTitle = (RelativeLayout.LayoutParams) feedViewHolder.feedItemText.getLayoutParams();
            paramsTitle.topMargin = 0;
            feedViewHolder.feedItemText.setLayoutParams(paramsTitle);
        } else {
            // changing the pager view height to 0
            viewPager.getLayoutParams().height = 0;
            viewPager.removeAllViews();

            // moving the text down and padding it
            RelativeLayout.LayoutParams paramsTitle;
            paramsTitle = (RelativeLayout.LayoutParams) feedViewHolder.feedItemText.getLayoutParams();
            paramsTitle.topMargin = dpToPx(16);
            feedViewHolder.feedItemText.setPadding(dpToPx(10), dpToPx(25), dpToPx(10), dpToPx(10));
            feedViewHolder.feedItemText.setLayoutParams(paramsTitle);
        }

        // The raw date string is parsed, formatted for display and upper-cased.
        feedViewHolder.feedItemDate.setText(DateFormatter.formatDate(DateFormatter.parseDate(post.date)).toUpperCase());
        feedViewHolder.feedItemTitle.setText(post.title);
        feedViewHolder.feedItemText.setText(post.text);

        // The heart icon follows userLikes on each bind.
        if (post.userLikes) {
            feedViewHolder.feedItemLikeLogo.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed));
        } else {
            feedViewHolder.feedItemLikeLogo.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed_off));
        }

        feedViewHolder.feedItemLikeCnt.setText(CompactNumbers.formatCompact(post.likesCount).toUpperCase());
        feedViewHolder.feedItemCommentCnt.setText(CompactNumbers.formatCompact(post.commentsCount).toUpperCase());

        // The like toggle is optimistic: the icon, flag and count change at once without waiting
        // for likePost or unlikePost. The same post object is mutated, so a
        // later rebind uses the new values.
        feedViewHolder.feedItemLikeLogo.setOnClickListener(v -> {
            if (post.userLikes) {
                feedRepository.unlikePost(postId);

                feedViewHolder.feedItemLikeLogo.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed_off));

                post.userLikes = false;
                // Example: a liked post showing 10 likes shows 9 after the tap, and userLikes
                // becomes false.
                post.likesCount--;
                feedViewHolder.feedItemLikeCnt.setText(CompactNumbers.formatCompact(post.likesCount).toUpperCase());
                AnalyticsTracker.trackLabeledEvent(analytics, "Feed: Detail", "unlike", "id_" + postId);
            } else {
                feedRepository.likePost(postId);

                feedViewHolder.feedItemLikeLogo.setImageDrawable(getDrawableCompat(R.drawable.ic_coracao_feed));

                post.userLikes = true;
                post.likesCount++;
                feedViewHolder.feedItemLikeCnt.setText(CompactNumbers.formatCompact(post.likesCount).toUpperCase());
                AnalyticsTracker.trackLabeledEvent(analytics, "Feed: Detail", "like", "id_" + postId);
            }
        });

        // Focuses the comment input and forces the soft keyboard open when an input manager is
        // available.
        feedViewHolder.feedItemCommentLogo.setOnClickListener(v -> {
            AnalyticsTracker.trackLabeledEvent(analytics, "Feed: Detail", "comment", "id_" + postId);
            commentInput.requestFocus();
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

        // Title captured for the share text.
        String postTitle = post.title;

        feedViewHolder.feedItemShare.setOnClickListener(v -> {
            AppConfig config = this.configCache.getSettings();
            String shareItemText = "";
            // Download-app text is built only when the config has a non-empty feedShareItemLink;
            // otherwise it stays empty.
            if (config != null && config.feedShareItemLink != null && !config.feedShareItemLink.isEmpty()) {
                shareItemText = ContentText.formatTextOrDefault(
                        this.configCache,
                        "DOWNLOAD_APP_SHARE",
                        getActivity().getResources().getString(R.string.DOWNLOAD_APP_SHARE),
                        config.feedShareItemLink);
            }

            AnalyticsTracker.trackLabeledEvent(analytics, "Feed: Detail", "share", "id_" + postId);

            String sharePostLink;
            // The post's own link takes priority; otherwise the download-app text is used, and
            // when that is empty the shared text is just the title followed by two newlines.
            if (post.link != null && !post.link.isEmpty()) {
                sharePostLink = post.link;
            } else {
                sharePostLink = shareItemText;
            }

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, postTitle + "\n\n" + sharePostLink);
            startActivity(Intent.createChooser(sendIntent, ContentText.getTextOrDefault(
                    this.configCache,
                    "SHARE",
                    getActivity().getResources().getString(R.string.SHARE)
            )));
        });
        // A null or empty comment list leaves the adapter and nextCursor untouched even on reset,
        // so a refresh that returns no comments keeps the old rows.
        List<PostComment> comments = post.comments;
        if (comments != null && !comments.isEmpty()) {
            if (reset) {
                commentsAdapter.clear();
            }
            commentsAdapter.addAll(comments);
            commentsAdapter.notifyDataSetChanged();

            // The last comment's date becomes the cursor for the next page request.
            nextCursor = comments.get(comments.size() - 1).date;
        }
    }
}
