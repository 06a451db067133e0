/*
 * Builds the rows of a contestant's post feed for a list view. The constructor stores the fragment
 * and then copies the given posts into items through addItems(), which reads the ad frequency from
 * the fragment's config cache and may splice empty placeholder posts in. getView() inflates a new
 * row on each call, binds it through ViewHolder, and fills it from the Post at that position:
 * author, date, text, like state and counts, share action and the media gallery. Like and share
 * taps go through the fragment for the repository, analytics, drawables and starting activities.
 */
package pt.iol.likeme.ui.contestant.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import pt.iol.likeme.R;
import pt.iol.likeme.config.AppConfig;
import pt.iol.likeme.model.contestant.Contestant;
import pt.iol.likeme.model.contestantfeed.Post;
import pt.iol.likeme.ui.MainActivity;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.contestant.fragments.ContestantFragment;
import pt.iol.likeme.ui.feed.adapters.FeedPostGalleryAdapter;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.CompactNumbers;
import pt.iol.likeme.ui.utils.ContentText;
import pt.iol.likeme.ui.utils.DateFormatter;
import pt.iol.likeme.ui.utils.views.PagerContainer;

/**
 * Shows a contestant's posts and, while adsEnabled, inserts an empty Post every adInterval entries.
 * getCount() and getView() read only this.items, not the list handed to the superclass
 * constructor.
 */
public final class ContestantFeedAdapter extends ArrayAdapter<Post> {
    /**
     * Used for inflation and resources; the share handler also casts it to MainActivity to reach
     * its config cache, so it must be that activity when share is tapped.
     */
    private final Context context;
    /**
     * Only addItems() reads this, so setting it affects posts added afterwards, not rows already
     * in items. The constructor's addItems() call always sees false.
     */
    public boolean adsEnabled = false;
    private final int layoutResId;

    /**
     * fragment must be assigned before addItems() runs, because addItems() reads fragment.configCache.
     */
    public ContestantFeedAdapter(final Context context, final ContestantFragment fragment, final List<Post> items) {
        super(context, R.layout.contestant_feed_item, items);
        this.context = context;
        this.fragment = fragment;
        this.layoutResId = R.layout.contestant_feed_item;

        // Runs while adsEnabled is still false, so the first batch gets no placeholders, though
        // any configured frequency is already written to adInterval.
        this.addItems(items);
    }

    /**
     * Holds the rows actually shown, posts plus any placeholders; the positions given to getView()
     * and getItemViewType() index into this list.
     */
    public List<Post> items = new ArrayList<>();

    private final ContestantFragment fragment;
    /**
     * Defaults to 5. Each addItems() call replaces it with advertisementFrequency when the config
     * provides a non-empty value; 0 or less inserts no placeholder.
     */
    private int adInterval = 5;

    /**
     * When it is non-null at getView() time, it is attached to the text, comment icon, author
     * block and action bar. Each of those views carries the row position as a String tag, so the
     * listener can parse it back into an index into items.
     */
    public View.OnClickListener itemClickListener;

    @Override
    public int getItemViewType(int position) {

            // A row whose Post has fresh set reports type 1 and any other row reports 0, so
            // getViewTypeCount() must stay at 2 to cover both values.
            if (this.items.get(position).fresh) {
                return 1;
            } else {
                return 0;
            }

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount(){
            return items.size();

    }

    /**
     * Appends to items instead of replacing it, so repeated calls grow the list, and the posts
     * keep their given order.
     */
    public void addItems(final List<Post> items){
        AppConfig appConfig = this.fragment.configCache.getSettings();
        if (appConfig != null) {
            String frequency = appConfig.advertisementFrequency;
            if (frequency != null && frequency.isEmpty() == false) {
                // A non-numeric value makes Integer.parseInt throw NumberFormatException, which
                // ends the call before any post is appended.
                adInterval = Integer.parseInt(frequency);
            }
        }

        // While ads are enabled, an empty placeholder item is inserted after every adInterval posts
        for (int i = 0; i < items.size(); i++) {
                // i counts only the incoming posts, so the spacing restarts with each call.
                // Example: with adInterval 3 and posts A to G, placeholders go in at i=3 and i=6,
                // giving A B C _ D E F _ G. i=0 never inserts, so no batch starts with a
                // placeholder.
                if (adsEnabled && adInterval > 0 && i != 0 && i % adInterval == 0) {

                    // The placeholder is an ordinary entry in items, so it counts in getCount()
                    // and shifts the positions of every later post.
                    this.items.add(new Post());
                }
                this.items.add(items.get(i));
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder holder;
        // Every row is inflated anew, as in FeedAdapter: a recycled row would keep the hidden
        // author views and the collapsed gallery of the post it showed before.
                view = inflater.inflate(layoutResId, null, false);

                   // Binding also sets the typefaces; the tag stores the holder on the row view.
                   holder = new ViewHolder(view, fragment);
                    view.setTag(holder);

            final Post post = items.get(position);

            Contestant contestant = post.contestant;
            // Without a contestant both author views are hidden; since rows are never reused, the
            // other branch does not need to make them visible again.
            if (contestant == null) {
                holder.feedItemUserName.setVisibility(View.GONE);
                holder.feedItemUserImage.setVisibility(View.GONE);
            } else {
                // A missing photo URL falls back to the bundled no-picture drawable; noFade()
                // shows the image without Picasso's fade-in.
                if (contestant.photo == null) {
                    Picasso.get()
                            .load(R.drawable.profile_no_pic)
                            .noFade()
                            .into(holder.feedItemUserImage);
                } else {
                    Picasso.get()
                            .load(contestant.photo)
                            .noFade()
                            .into(holder.feedItemUserImage);
                }
                holder.feedItemUserName.setText(contestant.name);
            }

            // With no date, the date view keeps the text the layout gives it.
            if (post.date != null) {
                holder.feedItemDate.setText(DateFormatter.formatDate(DateFormatter.parseDate(post.date)));
            }
            holder.feedItemTitle.setText(post.title);
            holder.feedItemText.setText(post.text);

            // The icon's tag records which state is shown, and the click handler reads the tag,
            // not post.userLikes, to choose between like and unlike.
            if (post.userLikes) {
                holder.feedItemLikeLogo.setImageDrawable(fragment.getDrawableCompat(R.drawable.ic_coracao_feed));
                holder.feedItemLikeLogo.setTag("likeTrue");
            } else {
                holder.feedItemLikeLogo.setImageDrawable(fragment.getDrawableCompat(R.drawable.ic_coracao_feed_off));
                holder.feedItemLikeLogo.setTag("likeFalse");
            }
            holder.feedItemLikeCnt.setText(CompactNumbers.formatCompact(post.likesCount));
            holder.feedItemCommentCnt.setText(CompactNumbers.formatCompact(post.commentsCount));
            holder.feedItemLikeLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap first calls the repository and then flips the icon, tag,
                    // post.userLikes and the count locally, without waiting for a result. Example:
                    // a like tap on a post with likesCount 999 raises it to 1000 and redraws the
                    // count at once.
                    if (holder.feedItemLikeLogo.getTag().equals("likeTrue")) {
                        fragment.feedRepository.unlikePost(post.id);
                        holder.feedItemLikeLogo.setImageDrawable(fragment.getDrawableCompat(R.drawable.ic_coracao_feed_off));
                        holder.feedItemLikeLogo.setTag("likeFalse");
                        post.userLikes = false;
                        post.likesCount--;
                        holder.feedItemLikeCnt.setText(CompactNumbers.formatCompact(post.likesCount));
                        AnalyticsTracker.trackLabeledEvent(fragment.analytics, "Contestant: Detail", "unlike", "id_" + post.id);
                    } else {
                        fragment.feedRepository.likePost(post.id);
                        holder.feedItemLikeLogo.setImageDrawable(fragment.getDrawableCompat(R.drawable.ic_coracao_feed));
                        holder.feedItemLikeLogo.setTag("likeTrue");
                        post.userLikes = true;
                        post.likesCount++;
                        holder.feedItemLikeCnt.setText(CompactNumbers.formatCompact(post.likesCount));
                        AnalyticsTracker.trackLabeledEvent(fragment.analytics, "Contestant: Detail", "like", "id_" + post.id);
                    }
                }
            });
            final String postId = post.id;
            if (this.itemClickListener != null) {
                // The position is stored as a String and includes any placeholders that come
                // before this row.
                holder.feedItemText.setTag(String.valueOf(position));
                holder.feedItemText.setOnClickListener(itemClickListener);
                holder.feedItemCommentLogo.setTag(String.valueOf(position));
                holder.feedItemCommentLogo.setOnClickListener(itemClickListener);
                holder.feedItemUser.setTag(String.valueOf(position));
                holder.feedItemUser.setOnClickListener(itemClickListener);
                holder.feedItemActions.setTag(String.valueOf(position));
                holder.feedItemActions.setOnClickListener(itemClickListener);
            }
            final String title = post.title;
            holder.feedItemShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fallback link comes from config: when feedShareItemLink is set, the
                    // DOWNLOAD_APP_SHARE text (the config override, or else the string resource)
                    // is formatted with it. Otherwise the fallback stays empty.
                    AppConfig appConfig = ((MainActivity) context).configCache.getSettings();
                    String defaultLink = "";
                    if (appConfig != null) {
                        String configLink = appConfig.feedShareItemLink;
                        if (configLink != null && configLink.isEmpty() == false) {
                            defaultLink = ContentText.formatTextOrDefault(fragment.configCache, "DOWNLOAD_APP_SHARE", context.getResources().getString(R.string.DOWNLOAD_APP_SHARE), configLink);
                        }
                    }
                    AnalyticsTracker.trackLabeledEvent(fragment.analytics, "Contestant: Detail", "share", "id_" + postId);
                    String link = post.link;
                    // The post's own link is used when present; only a null or empty link falls
                    // back to the configured one.
                    if (link == null || link.isEmpty() == true) {
                        link = defaultLink;
                    } else {
                        link = post.link;

                    }
                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so older versions get
                    // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    } else {
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    }
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
                    // The shared text is the title, a blank line, then the link; with an empty
                    // fallback it ends in two newlines.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + link);
                    // The chooser title is the SHARE config text, with the string resource as
                    // default. The fragment starts the chooser, so it must be attached to an
                    // activity at tap time.
                    fragment.startActivity(Intent.createChooser(shareIntent, ContentText.getTextOrDefault(fragment.configCache, "SHARE", context.getResources().getString(R.string.SHARE))));
                }
            });

            // A gallery is set up only when the row layout has a pager container.
            if (holder.pagerContainer != null) {
                ViewPager pager = holder.pagerContainer.getViewPager();
                if (post.media == null) {
                    // Without media, the pager collapses to zero height and drops its pages.
                    pager.getLayoutParams().height = 0;
                    pager.removeAllViews();
                } else {
                    JsonArray media = post.media.getAsJsonArray();
                    PagerAdapter adapter = new FeedPostGalleryAdapter(context, media, post.title);
                    pager.setAdapter(adapter);
                // Keeping every page off screen means swiping back never recreates a page, so all
                // of them stay in memory.
                pager.setOffscreenPageLimit(adapter.getCount());
                pager.setPageMargin(15);
                pager.setClipChildren( false );
                // With more than one media item, the pager view gets 15dp side margins and the
                // page margin drops from 15 to 10 pixels.
                if (media.size() > 1 && holder.pagerView != null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.pagerView.getLayoutParams();
                    layoutParams.setMargins(fragment.dpToPx(15.0F), 0,fragment.dpToPx(15.0F), 0);
                    holder.pagerView.setLayoutParams(layoutParams);

                    pager.setPageMargin(10);
                }
                    pager.setClipChildren( false );

                    // When media is present, the text's top margin is removed; rows without media
                    // keep the margin from the layout.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.feedItemText.getLayoutParams();
                    params.topMargin = 0;
                    holder.feedItemText.setLayoutParams(params);
                }
            }
        return view;
    }

    /**
     * A new one is built for every row in getView(). Its constructor binds through ButterKnife, so
     * every required id must exist in the inflated layout.
     */
    static class ViewHolder {
        @BindView(R.id.pager_container) PagerContainer pagerContainer;
        @BindView(R.id.pager_view) ViewPager pagerView;
        @BindView(R.id.feed_item_actions) RelativeLayout feedItemActions;
        @BindView(R.id.feed_item_user) RelativeLayout feedItemUser;
        @BindView(R.id.feed_item_user_image) ImageView feedItemUserImage;
        @BindView(R.id.feed_item_user_name) TextView feedItemUserName;
        @BindView(R.id.feed_item_date) TextView feedItemDate;
        @BindView(R.id.feed_item_title) TextView feedItemTitle;
        @BindView(R.id.feed_item_text) TextView feedItemText;
        @BindView(R.id.feed_item_like_logo) ImageView feedItemLikeLogo;
        @BindView(R.id.feed_item_like_cnt) TextView feedItemLikeCnt;
        @BindView(R.id.feed_item_comment_logo) ImageView feedItemCommentLogo;
        @BindView(R.id.feed_item_comment_cnt) TextView feedItemCommentCnt;
        @BindView(R.id.feed_item_share) ImageView feedItemShare;

        public ViewHolder(View view, BaseFragment fragment) {
            ButterKnife.bind(this, view);
            // Typefaces come from the fragment and are applied once, when the holder is created.
            feedItemUserName.setTypeface(fragment.boldTypeface);
            feedItemDate.setTypeface(fragment.regularTypeface);
            feedItemTitle.setTypeface(fragment.boldTypeface);
            feedItemText.setTypeface(fragment.regularTypeface);
            feedItemLikeCnt.setTypeface(fragment.boldTypeface);
            feedItemCommentCnt.setTypeface(fragment.boldTypeface);
        }
    }

    static class AdViewHolder {
        @BindView(R.id.feedAd) RelativeLayout feedAd;
    }
}
