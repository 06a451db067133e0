/*
 * Binds FeedFragment's @BindView fields to views in an inflated layout and clears them again. The
 * constructor looks up each id under the given view and assigns it, cast to the field's type, to
 * the matching fragment field; Utils.findRequiredViewAsType fails, naming the quoted field, if a
 * view is missing or has another type. unbind sets the same fields to null and drops the target,
 * so a second unbind throws IllegalStateException. ButterKnife finds this class by the target
 * class name plus "_ViewBinding" when FeedFragment calls ButterKnife.bind.
 */
package pt.iol.likeme.ui.feed.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class FeedFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is what the repeat-unbind check tests.
   */
  private FeedFragment target;

  /**
   * All fifteen views are required, so a layout lacking any of these ids makes binding fail at
   * once instead of leaving a null field.
   */
  public FeedFragment_ViewBinding(FeedFragment target, View view) {
    this.target = target;
    target.tabHomeImage = Utils.findRequiredViewAsType(view, R.id.tabHomeImage, "field 'tabHomeImage'", ImageView.class);
    target.tabHomeText = Utils.findRequiredViewAsType(view, R.id.tabHomeText, "field 'tabHomeText'", TextView.class);
    target.tabHomeButton = Utils.findRequiredViewAsType(view, R.id.tabHomeButton, "field 'tabHomeButton'", ConstraintLayout.class);
    target.tabFeedImage = Utils.findRequiredViewAsType(view, R.id.tabFeedImage, "field 'tabFeedImage'", ImageView.class);
    target.tabFeedText = Utils.findRequiredViewAsType(view, R.id.tabFeedText, "field 'tabFeedText'", TextView.class);
    target.tabFeedButton = Utils.findRequiredViewAsType(view, R.id.tabFeedButton, "field 'tabFeedButton'", ConstraintLayout.class);
    target.tabCommunitiesText = Utils.findRequiredViewAsType(view, R.id.tabCommunitiesText, "field 'tabCommunitiesText'", TextView.class);
    target.tabCommunitiesButton = Utils.findRequiredViewAsType(view, R.id.tabCommunitiesButton, "field 'tabCommunitiesButton'", ConstraintLayout.class);
    target.communitiesMessageNotification = Utils.findRequiredViewAsType(view, R.id.communitiesMessageNotification, "field 'communitiesMessageNotification'", ConstraintLayout.class);
    target.tabStoreText = Utils.findRequiredViewAsType(view, R.id.tabStoreText, "field 'tabStoreText'", TextView.class);
    target.tabStoreButton = Utils.findRequiredViewAsType(view, R.id.tabStoreButton, "field 'tabStoreButton'", ConstraintLayout.class);
    target.feedTitle = Utils.findRequiredViewAsType(view, R.id.feedTitle, "field 'feedTitle'", TextView.class);
    target.backButton = Utils.findRequiredViewAsType(view, R.id.backButton, "field 'backButton'", ImageView.class);
    target.feedListRefresh = Utils.findRequiredViewAsType(view, R.id.feedListRefresh, "field 'feedListRefresh'", SwipeRefreshLayout.class);
    target.feedList = Utils.findRequiredViewAsType(view, R.id.feedList, "field 'feedList'", ListView.class);
  }

  @Override
  public void unbind() {
    FeedFragment target = this.target;
    // The target is cleared before the fields, so this method works only once for each binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point every bound view field in the fragment is null, and code that still touches
    // one, such as a late loadPosts result handler, throws NullPointerException.
    target.tabHomeImage = null;
    target.tabHomeText = null;
    target.tabHomeButton = null;
    target.tabFeedImage = null;
    target.tabFeedText = null;
    target.tabFeedButton = null;
    target.tabCommunitiesText = null;
    target.tabCommunitiesButton = null;
    target.communitiesMessageNotification = null;
    target.tabStoreText = null;
    target.tabStoreButton = null;
    target.feedTitle = null;
    target.backButton = null;
    target.feedListRefresh = null;
    target.feedList = null;
  }
}
