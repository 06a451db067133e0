/*
 * Looks up each view field of a HomeFragment in an inflated layout by id, casts it to the field's
 * declared type, and later lets the fragment drop those references. The constructor fills all
 * fourteen fields in one pass. unbind nulls the same fourteen fields and detaches the target, so a
 * second unbind call fails instead of silently doing nothing.
 */
package pt.iol.likeme.ui.home.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null marks the bindings as cleared.
   */
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // Each lookup is required: ButterKnife throws if the id is absent from source or the view is
    // not of the given class, and the quoted field description goes into that error message.
    target.tabHomeImage = Utils.findRequiredViewAsType(source, R.id.tabHomeImage, "field 'tabHomeImage'", ImageView.class);
    target.tabHomeText = Utils.findRequiredViewAsType(source, R.id.tabHomeText, "field 'tabHomeText'", TextView.class);
    target.tabFeedText = Utils.findRequiredViewAsType(source, R.id.tabFeedText, "field 'tabFeedText'", TextView.class);
    target.tabFeedButton = Utils.findRequiredViewAsType(source, R.id.tabFeedButton, "field 'tabFeedButton'", ConstraintLayout.class);
    target.tabCommunitiesText = Utils.findRequiredViewAsType(source, R.id.tabCommunitiesText, "field 'tabCommunitiesText'", TextView.class);
    target.tabCommunitiesButton = Utils.findRequiredViewAsType(source, R.id.tabCommunitiesButton, "field 'tabCommunitiesButton'", ConstraintLayout.class);
    target.communitiesMessageNotification = Utils.findRequiredViewAsType(source, R.id.communitiesMessageNotification, "field 'communitiesMessageNotification'", ConstraintLayout.class);
    target.tabStoreText = Utils.findRequiredViewAsType(source, R.id.tabStoreText, "field 'tabStoreText'", TextView.class);
    target.tabStoreButton = Utils.findRequiredViewAsType(source, R.id.tabStoreButton, "field 'tabStoreButton'", ConstraintLayout.class);
    target.homeTitle = Utils.findRequiredViewAsType(source, R.id.homeTitle, "field 'homeTitle'", TextView.class);
    target.profileButton = Utils.findRequiredViewAsType(source, R.id.profileButton, "field 'profileButton'", ImageView.class);
    target.streamButton = Utils.findRequiredViewAsType(source, R.id.streamButton, "field 'streamButton'", ImageView.class);
    target.homeListRefresh = Utils.findRequiredViewAsType(source, R.id.homeListRefresh, "field 'homeListRefresh'", SwipeRefreshLayout.class);
    target.homeList = Utils.findRequiredViewAsType(source, R.id.homeList, "field 'homeList'", ListView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // Guards against a double unbind, since the first call already set this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the fragment's views be collected after its view is destroyed while
    // the fragment object lives on.
    target.tabHomeImage = null;
    target.tabHomeText = null;
    target.tabFeedText = null;
    target.tabFeedButton = null;
    target.tabCommunitiesText = null;
    target.tabCommunitiesButton = null;
    target.communitiesMessageNotification = null;
    target.tabStoreText = null;
    target.tabStoreButton = null;
    target.homeTitle = null;
    target.profileButton = null;
    target.streamButton = null;
    target.homeListRefresh = null;
    target.homeList = null;
  }
}
