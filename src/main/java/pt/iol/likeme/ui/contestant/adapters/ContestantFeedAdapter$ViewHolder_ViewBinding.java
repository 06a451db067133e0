/*
 * Fills a ContestantFeedAdapter.ViewHolder's fields with the views of a feed row and nulls them
 * again in unbind(). The pager container and the pager view use optional lookups, so they stay
 * null when the row layout lacks those ids. Every other field uses a required lookup, which fails
 * at construction if its id is missing or has another class. unbind() clears the target reference
 * first and throws on a second call.
 */
package pt.iol.likeme.ui.contestant.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.utils.views.PagerContainer;

public class ContestantFeedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ContestantFeedAdapter.ViewHolder target;

  public ContestantFeedAdapter$ViewHolder_ViewBinding(ContestantFeedAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findOptionalViewAsType returns null instead of failing when the id is absent, which is why
    // getView() tests pagerContainer and pagerView for null before using them.
    target.pagerContainer = Utils.findOptionalViewAsType(source, R.id.pager_container, "field 'pagerContainer'", PagerContainer.class);
    target.pagerView = Utils.findOptionalViewAsType(source, R.id.pager_view, "field 'pagerView'", ViewPager.class);
    // From here on, each id must exist in the row with the stated class.
    target.feedItemActions = Utils.findRequiredViewAsType(source, R.id.feed_item_actions, "field 'feedItemActions'", RelativeLayout.class);
    target.feedItemUser = Utils.findRequiredViewAsType(source, R.id.feed_item_user, "field 'feedItemUser'", RelativeLayout.class);
    target.feedItemUserImage = Utils.findRequiredViewAsType(source, R.id.feed_item_user_image, "field 'feedItemUserImage'", ImageView.class);
    target.feedItemUserName = Utils.findRequiredViewAsType(source, R.id.feed_item_user_name, "field 'feedItemUserName'", TextView.class);
    target.feedItemDate = Utils.findRequiredViewAsType(source, R.id.feed_item_date, "field 'feedItemDate'", TextView.class);
    target.feedItemTitle = Utils.findRequiredViewAsType(source, R.id.feed_item_title, "field 'feedItemTitle'", TextView.class);
    target.feedItemText = Utils.findRequiredViewAsType(source, R.id.feed_item_text, "field 'feedItemText'", TextView.class);
    target.feedItemLikeLogo = Utils.findRequiredViewAsType(source, R.id.feed_item_like_logo, "field 'feedItemLikeLogo'", ImageView.class);
    target.feedItemLikeCnt = Utils.findRequiredViewAsType(source, R.id.feed_item_like_cnt, "field 'feedItemLikeCnt'", TextView.class);
    target.feedItemCommentLogo = Utils.findRequiredViewAsType(source, R.id.feed_item_comment_logo, "field 'feedItemCommentLogo'", ImageView.class);
    target.feedItemCommentCnt = Utils.findRequiredViewAsType(source, R.id.feed_item_comment_cnt, "field 'feedItemCommentCnt'", TextView.class);
    target.feedItemShare = Utils.findRequiredViewAsType(source, R.id.feed_item_share, "field 'feedItemShare'", ImageView.class);
  }

  @Override
  public void unbind() {
    ContestantFeedAdapter.ViewHolder target = this.target;
    // A repeated unbind() throws, since the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The two optional fields are nulled as well, whether or not they were ever found.
    target.pagerContainer = null;
    target.pagerView = null;
    target.feedItemActions = null;
    target.feedItemUser = null;
    target.feedItemUserImage = null;
    target.feedItemUserName = null;
    target.feedItemDate = null;
    target.feedItemTitle = null;
    target.feedItemText = null;
    target.feedItemLikeLogo = null;
    target.feedItemLikeCnt = null;
    target.feedItemCommentLogo = null;
    target.feedItemCommentCnt = null;
    target.feedItemShare = null;
  }
}
