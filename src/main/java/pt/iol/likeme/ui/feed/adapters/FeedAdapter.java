/*
 * Shows feed posts as list rows, each built anew in getView from one Post: author block, date,
 * title, body text with a "see more" marker, like and comment counts, a share button and an
 * optional media pager. Rows read the adapter's own posts list, which addPosts appends to and
 * clearPosts empties. Clicks on author, text, comment icon and action bar go to the public
 * listeners with an id in the view's tag, so those listeners must be set before rows are built.
 * Like and share clicks are handled here through the fragment's repository, analytics and config
 * cache.
 */
package pt.iol.likeme.ui.feed.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import pt.iol.likeme.R;
import pt.iol.likeme.config.AppConfig;
import pt.iol.likeme.model.contestant.Contestant;
import pt.iol.likeme.model.contestantfeed.Post;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.CompactNumbers;
import pt.iol.likeme.ui.utils.ContentText;
import pt.iol.likeme.ui.utils.DateFormatter;
import pt.iol.likeme.ui.utils.views.PagerContainer;

public final class FeedAdapter extends ArrayAdapter<Post> {

  private final Context context;
  private final LayoutInflater inflater;
  private final int layoutResId;
  /**
   * Source for getCount and getView, kept apart from ArrayAdapter's own list, so items added only
   * through ArrayAdapter methods do not change the row count.
   */
  List<Post> posts = new ArrayList<>();
  private boolean expanded = false;

  final BaseFragment fragment;
  /**
   * Gets clicks on text, comment icon, action bar and, for posts without a contestant, the author
   * block; the view's tag holds the post id.
   */
  public View.OnClickListener contentClickListener;

  /**
   * Gets clicks on the author block of posts that have a contestant; the tag holds the contestant
   * id.
   */
  public View.OnClickListener userClickListener;

  /**
   * addPosts copies the elements of objects into posts, so later changes to the objects list
   * itself do not reach getCount.
   */
  public FeedAdapter(Context context, BaseFragment fragment, final List<Post> objects) {
    super(context, R.layout.feed_post_header, objects);
    this.context = context;
    inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.fragment = fragment;
    layoutResId = R.layout.feed_post_header;

    addPosts(objects);
  }

  @Override
  public int getCount() {
    return posts.size();
  }

  /**
   * Adds more posts to the adapter.
   * @param objects list of posts
   */
  public void addPosts(final List<Post> objects) {
    posts.addAll(objects);
  }

  /**
   * clear() empties ArrayAdapter's list first, then posts is replaced with a new empty list, so
   * getCount returns 0 afterwards.
   */
  public void clearPosts() {
    clear();
    posts = new ArrayList<>();
  }

  @Override
  public View getView(final int position, final View convertView,
      final ViewGroup parent) {
    View v;
    getItemViewType(position);
    final Post post = posts.get(position);

    // convertView is not reused: every call inflates a new row and holder, so no state from
    // another post carries over.
    v = inflater.inflate(layoutResId, parent, false);
    final FeedViewHolder holder = new FeedViewHolder(v, fragment);
    v.setTag(holder);
    String postId = post.id;
    Contestant contestant = post.contestant;
    // With a contestant the author block carries the contestant id and a missing photo falls back
    // to the app icon; without one it carries the post id.
    if (contestant != null) {
      if (contestant.photo == null) {
        Picasso.get().load(R.drawable.ic_launcher_app).noFade().into(holder.feedItemUserImage);
      } else {
        Picasso.get().load(contestant.photo).noFade().into(holder.feedItemUserImage);
      }

      holder.feedItemUserName.setText(contestant.name);
      holder.feedItemUser.setTag(contestant.id);
      holder.feedItemUser.setOnClickListener(userClickListener);
    } else {
      holder.feedItemUser.setTag(post.id);
      holder.feedItemUser.setOnClickListener(contentClickListener);
    }

    // flagged caches the ellipsis result on the model, so once the layout listener sets it, later
    // rebinds show "see more" without waiting for layout.
    if (post.flagged) {
      holder.feedItemSeeMore.setVisibility(View.VISIBLE);
    } else {
      // show "see more" once the text is laid out and turns out to be ellipsized
      holder.feedItemText.getViewTreeObserver().addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              // Layout is null until the text is measured; if it is still null or has no lines,
              // visibility stays as the layout set it. The listener removes itself in every case,
              // so it runs once.
              Layout layout = holder.feedItemText.getLayout();
              if (layout != null) {
                int lines = layout.getLineCount();
                if (lines > 0) {
                  if (layout.getEllipsisCount(lines - 1) > 0) {
                    post.flagged = true;
                    holder.feedItemSeeMore.setVisibility(View.VISIBLE);
                  } else {
                    holder.feedItemSeeMore.setVisibility(View.GONE);
                  }
                }
              }
              holder.feedItemText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
          }
      );
    }

    holder.feedItemDate.setText(DateFormatter.formatDate(DateFormatter.parseDate(post.date)));
    holder.feedItemTitle.setText(post.title);
    holder.feedItemText.setText(post.text);

    // The string tag, not post.userLikes, is what the click handler reads to choose like or
    // unlike, so icon, tag and model change together.
    if (post.userLikes) {
      holder.feedItemLikeLogo
          .setImageDrawable(fragment.getDrawableCompat(R.drawable.ic_coracao_feed));
      holder.feedItemLikeLogo.setTag("likeTrue");
    } else {
      holder.feedItemLikeLogo
          .setImageDrawable(fragment.getDrawableCompat(R.drawable.ic_coracao_feed_off));
      holder.feedItemLikeLogo.setTag("likeFalse");
    }

    holder.feedItemLikeCnt.setText(CompactNumbers.formatCompact(post.likesCount));
    holder.feedItemCommentCnt.setText(CompactNumbers.formatCompact(post.commentsCount));

    holder.feedItemLikeLogo.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Example: with 41 likes and tag "likeFalse", a click calls likePost, shows the filled
        // heart and sets the count to 42; a second click returns it to 41.
        if (holder.feedItemLikeLogo.getTag().equals("likeTrue")) {
          fragment.feedRepository.unlikePost(post.id);
          holder.feedItemLikeLogo
              .setImageDrawable(fragment.getDrawableCompat(R.drawable.ic_coracao_feed_off));
          holder.feedItemLikeLogo.setTag("likeFalse");
          posts.get(position).userLikes = false;
          posts.get(position).likesCount = posts.get(position).likesCount - 1;
          holder.feedItemLikeCnt.setText(CompactNumbers.formatCompact(posts.get(position).likesCount));

          AnalyticsTracker.trackLabeledEvent(
              fragment.analytics, "Feed", "unlike", "id_" + post.id);
        } else {
          fragment.feedRepository.likePost(post.id);
          holder.feedItemLikeLogo
              .setImageDrawable(fragment.getDrawableCompat(R.drawable.ic_coracao_feed));
          holder.feedItemLikeLogo.setTag("likeTrue");
          posts.get(position).userLikes = true;
          posts.get(position).likesCount = posts.get(position).likesCount + 1;
          holder.feedItemLikeCnt.setText(CompactNumbers.formatCompact(posts.get(position).likesCount));

          AnalyticsTracker.trackLabeledEvent(
              fragment.analytics, "Feed", "like", "id_" + post.id);
        }
      }
    });

    // `postId` and `shareId` both hold `post.id`, which is the tag the content listener receives.
    final String shareId = post.id;
    if (contentClickListener != null) {
      holder.feedItemCommentLogo.setTag(postId);
      holder.feedItemCommentLogo.setOnClickListener(contentClickListener);
      holder.feedItemActions.setTag(postId);
      holder.feedItemActions.setOnClickListener(contentClickListener);
    }

    String shareTitle = post.title;
    holder.feedItemShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {

        AppConfig config = fragment.configCache.getSettings();

        // deepLink stays empty unless the cached config has a non-empty feedShareItemLink, which
        // is put into the DOWNLOAD_APP_SHARE text, with the string resource passed as default.
        String deepLink = "";

        if (config != null) {
          String shareLink = config.feedShareItemLink;
          if (shareLink != null && !shareLink.isEmpty()) {
            deepLink = ContentText.formatTextOrDefault(
                fragment.configCache,
                "DOWNLOAD_APP_SHARE",
                context.getResources().getString(R.string.DOWNLOAD_APP_SHARE),
                shareLink
            );
          }
        }


        AnalyticsTracker.trackLabeledEvent(
            fragment.analytics, "Feed", "share", "id_" + shareId);

        String sharedLink = post.link;

        // The post's own link wins, and the config text is only the fallback. Example: title
        // "News" and link "L" give "News", a blank line, then "L".
        if (sharedLink == null || sharedLink.isEmpty()) {
          sharedLink = deepLink;
        } else {
          sharedLink = post.link;
        }

        final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        // From API 21 the chooser opens as its own document in recents; older versions use the
        // flag that clears it on task reset.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
          sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareTitle + "\n\n" + sharedLink);
        fragment.startActivity(Intent.createChooser(sharingIntent,
            ContentText
                .getTextOrDefault(fragment.configCache, "SHARE", context.getResources().getString(R.string.SHARE))));
      }
    });

    // Only layouts containing pager_container get a gallery, since the optional binding leaves
    // pagerContainer null otherwise.
    if (holder.pagerContainer != null) {
      ViewPager pager = holder.pagerContainer.getViewPager();

      if (post.media == null) {
        // Without media the pager is collapsed to height 0 and emptied, so the row keeps no
        // gallery space.
        pager.getLayoutParams().height = 0;
        pager.removeAllViews();
      } else {
        JsonArray media = post.media.getAsJsonArray();
        PagerAdapter adapter = new FeedPostGalleryAdapter(context, media,
            post.title
        );
        pager.setAdapter(adapter);
        // An offscreen limit equal to the page count keeps every gallery page alive rather than
        // recreating pages while swiping.
        pager.setOffscreenPageLimit(adapter.getCount());

        pager.setPageMargin(15);
        pager.setClipChildren(false);

        int marginInDp = 15;


        // Several images get 15 dp side margins and a 10 px page gap, and with clipping off,
        // neighbouring pages can show in those margins; a single image keeps the 15 px gap.
        if (media.size() > 1) {

          if (holder.pagerView != null) {
            FrameLayout.LayoutParams pagerLayoutParams = (FrameLayout.LayoutParams) holder.pagerView.getLayoutParams();
            pagerLayoutParams.setMargins(fragment.dpToPx(marginInDp), 0, fragment.dpToPx(marginInDp), 0);

            holder.pagerView.setLayoutParams(pagerLayoutParams);
            pager.setPageMargin(10);
          }
        }

        pager.setClipChildren(false);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.feedItemText.getLayoutParams();
        lp.topMargin = 0;

        holder.feedItemText.setLayoutParams(lp);
      }
    }

    if (contentClickListener != null) {
      holder.feedItemText.setTag(postId);
      holder.feedItemText.setOnClickListener(contentClickListener);
    }

    return v;
  }

  static class AdViewHolder {

    @BindView(R.id.feedAd) RelativeLayout feedAd;
  }

  public static class FeedViewHolder {

    @BindView(R.id.pager_container) public PagerContainer pagerContainer;
    @BindView(R.id.pager_view) public ViewPager pagerView;

    @BindView(R.id.feed_item_actions) RelativeLayout feedItemActions;

    @BindView(R.id.feed_item_user) public RelativeLayout feedItemUser;
    @BindView(R.id.feed_item_user_image) public CircleImageView feedItemUserImage;
    @BindView(R.id.feed_item_user_name) public TextView feedItemUserName;

    @BindView(R.id.feed_item_date) public TextView feedItemDate;

    @BindView(R.id.feed_item_title) public TextView feedItemTitle;
    @BindView(R.id.feed_item_text) public TextView feedItemText;
    @BindView(R.id.feed_item_see_more) public TextView feedItemSeeMore;

    @BindView(R.id.feed_item_like_logo) public ImageView feedItemLikeLogo;
    @BindView(R.id.feed_item_like_cnt) public TextView feedItemLikeCnt;
    @BindView(R.id.feed_item_comment_logo) public ImageView feedItemCommentLogo;
    @BindView(R.id.feed_item_comment_cnt) public TextView feedItemCommentCnt;
    @BindView(R.id.feed_item_share) public ImageView feedItemShare;

    /**
     * Binding must run first because it fills the fields that the typeface calls use; a missing
     * required view fails here.
     */
    public FeedViewHolder(View v, BaseFragment fragment) {
      ButterKnife.bind(this, v);

      feedItemUserName.setTypeface(fragment.boldTypeface);
      feedItemDate.setTypeface(fragment.regularTypeface);
      feedItemTitle.setTypeface(fragment.boldTypeface);
      feedItemText.setTypeface(fragment.regularTypeface);
      feedItemSeeMore.setTypeface(fragment.boldTypeface);
      feedItemLikeCnt.setTypeface(fragment.boldTypeface);
      feedItemCommentCnt.setTypeface(fragment.boldTypeface);
    }
  }
}
