/*
 * Looks up the fifteen views an InfluencersFragment uses from its inflated layout and clears them
 * again on unbind. The constructor casts each view to its field's type and fails on a missing id
 * or a wrong class. unbind nulls the same fifteen fields and detaches the target, so a second call
 * throws.
 */
package pt.iol.likeme.ui.influencer.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class InfluencersFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind.
   */
  private InfluencersFragment target;

  public InfluencersFragment_ViewBinding(InfluencersFragment target, View source) {
    this.target = target;

    // The quoted field name only labels the error thrown when the id is missing or the view has
    // another type.
    target.tabHomeImage = Utils.findRequiredViewAsType(source, R.id.tabHomeImage, "field 'tabHomeImage'", ImageView.class);
    target.tabHomeText = Utils.findRequiredViewAsType(source, R.id.tabHomeText, "field 'tabHomeText'", TextView.class);
    // The fragment registers its click handler on tabHomeButton, tabCommunitiesButton and
    // tabStoreButton, so those ids must exist in the layout.
    target.tabHomeButton = Utils.findRequiredViewAsType(source, R.id.tabHomeButton, "field 'tabHomeButton'", ConstraintLayout.class);
    target.tabFeedImage = Utils.findRequiredViewAsType(source, R.id.tabFeedImage, "field 'tabFeedImage'", ImageView.class);
    target.tabFeedText = Utils.findRequiredViewAsType(source, R.id.tabFeedText, "field 'tabFeedText'", TextView.class);
    target.tabFeedButton = Utils.findRequiredViewAsType(source, R.id.tabFeedButton, "field 'tabFeedButton'", ConstraintLayout.class);
    target.tabCommunitiesText = Utils.findRequiredViewAsType(source, R.id.tabCommunitiesText, "field 'tabCommunitiesText'", TextView.class);
    target.tabCommunitiesButton = Utils.findRequiredViewAsType(source, R.id.tabCommunitiesButton, "field 'tabCommunitiesButton'", ConstraintLayout.class);
    target.communitiesMessageNotification = Utils.findRequiredViewAsType(source, R.id.communitiesMessageNotification, "field 'communitiesMessageNotification'", ConstraintLayout.class);
    target.tabStoreText = Utils.findRequiredViewAsType(source, R.id.tabStoreText, "field 'tabStoreText'", TextView.class);
    target.tabStoreButton = Utils.findRequiredViewAsType(source, R.id.tabStoreButton, "field 'tabStoreButton'", ConstraintLayout.class);
    target.feedTitle = Utils.findRequiredViewAsType(source, R.id.feedTitle, "field 'feedTitle'", TextView.class);
    target.feedListRefresh = Utils.findRequiredViewAsType(source, R.id.feedListRefresh, "field 'feedListRefresh'", SwipeRefreshLayout.class);
    target.feedList = Utils.findRequiredViewAsType(source, R.id.feedList, "field 'feedList'", ListView.class);
    // contestantsList must be a RecyclerView, because the fragment gives it a layout manager, a
    // decoration and an adapter.
    target.contestantsList = Utils.findRequiredViewAsType(source, R.id.contestantsList, "field 'contestantsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    InfluencersFragment target = this.target;
    // Throws when unbind was already called, because target was nulled at that time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's bound fields are null, so any later use of them from the fragment
    // throws NullPointerException.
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
    target.feedListRefresh = null;
    target.feedList = null;
    target.contestantsList = null;
  }
}
