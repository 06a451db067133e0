/*
 * Fills each view field of a feed row holder from the inflated row, and unbind() sets every one of
 * them back to null. The two pager fields are looked up optionally, so they stay null when the row
 * layout lacks those ids, while every other field must exist in the layout. All lookups happen in
 * the constructor, so the holder is usable as soon as it returns. unbind() can run only once per
 * binding object, because it drops its own target reference first.
 */
package pt.iol.likeme.ui.feed.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.utils.views.PagerContainer;

public class FeedAdapter$FeedViewHolder_ViewBinding implements Unbinder {
  private FeedAdapter.FeedViewHolder target;

  public FeedAdapter$FeedViewHolder_ViewBinding(FeedAdapter.FeedViewHolder target, View source) {
    this.target = target;

    // Optional lookups return null instead of failing, which is why the adapter checks
    // pagerContainer and pagerView for null before using them.
    target.pagerContainer = Utils.findOptionalViewAsType(source, R.id.pager_container, "field 'pagerContainer'", PagerContainer.class);
    target.pagerView = Utils.findOptionalViewAsType(source, R.id.pager_view, "field 'pagerView'", ViewPager.class);
    // Required lookups stop binding with an exception naming the field from the quoted description
    // when the id is missing or the view has another type.
    target.feedItemActions = Utils.findRequiredViewAsType(source, R.id.feed_item_actions, "field 'feedItemActions'", RelativeLayout.class);
    target.feedItemUser = Utils.findRequiredViewAsType(source, R.id.feed_item_user, "field 'feedItemUser'", RelativeLayout.class);
    target.feedItemUserImage = Utils.findRequiredViewAsType(source, R.id.feed_item_user_image, "field 'feedItemUserImage'", CircleImageView.class);
    target.feedItemUserName = Utils.findRequiredViewAsType(source, R.id.feed_item_user_name, "field 'feedItemUserName'", TextView.class);
    target.feedItemDate = Utils.findRequiredViewAsType(source, R.id.feed_item_date, "field 'feedItemDate'", TextView.class);
    target.feedItemTitle = Utils.findRequiredViewAsType(source, R.id.feed_item_title, "field 'feedItemTitle'", TextView.class);
    target.feedItemText = Utils.findRequiredViewAsType(source, R.id.feed_item_text, "field 'feedItemText'", TextView.class);
    target.feedItemSeeMore = Utils.findRequiredViewAsType(source, R.id.feed_item_see_more, "field 'feedItemSeeMore'", TextView.class);
    target.feedItemLikeLogo = Utils.findRequiredViewAsType(source, R.id.feed_item_like_logo, "field 'feedItemLikeLogo'", ImageView.class);
    target.feedItemLikeCnt = Utils.findRequiredViewAsType(source, R.id.feed_item_like_cnt, "field 'feedItemLikeCnt'", TextView.class);
    target.feedItemCommentLogo = Utils.findRequiredViewAsType(source, R.id.feed_item_comment_logo, "field 'feedItemCommentLogo'", ImageView.class);
    target.feedItemCommentCnt = Utils.findRequiredViewAsType(source, R.id.feed_item_comment_cnt, "field 'feedItemCommentCnt'", TextView.class);
    target.feedItemShare = Utils.findRequiredViewAsType(source, R.id.feed_item_share, "field 'feedItemShare'", ImageView.class);
  }

  @Override
  public void unbind() {
    FeedAdapter.FeedViewHolder target = this.target;
    // Clearing this.target before nulling the fields makes a second unbind() call fail this check
    // instead of silently repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pagerContainer = null;
    target.pagerView = null;
    target.feedItemActions = null;
    target.feedItemUser = null;
    target.feedItemUserImage = null;
    target.feedItemUserName = null;
    target.feedItemDate = null;
    target.feedItemTitle = null;
    target.feedItemText = null;
    target.feedItemSeeMore = null;
    target.feedItemLikeLogo = null;
    target.feedItemLikeCnt = null;
    target.feedItemCommentLogo = null;
    target.feedItemCommentCnt = null;
    target.feedItemShare = null;
  }
}
