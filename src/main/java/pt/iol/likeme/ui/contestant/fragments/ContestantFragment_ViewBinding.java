/*
 * Connects ContestantFragment's bound fields to the views in its inflated layout and later
 * releases them. The constructor looks up each of the sixteen ids in the given root view and casts
 * it to the field's type. Utils.findRequiredViewAsType throws if an id is missing, naming the
 * field in the message. unbind drops its own target before nulling the fields, so the fragment no
 * longer holds the views and a second call fails.
 */
package pt.iol.likeme.ui.contestant.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

/**
 * Holds the fragment only between construction and unbind; the null target marks a binder that has
 * already been released.
 */
public class ContestantFragment_ViewBinding implements Unbinder {
  private ContestantFragment target;

  /**
   * source must be the root of the contestant layout, since every listed id is required to be
   * inside it.
   */
  public ContestantFragment_ViewBinding(ContestantFragment target, View source) {
    this.target = target;

    target.tabHomeImage = Utils.findRequiredViewAsType(source, R.id.tabHomeImage, "field 'tabHomeImage'", ImageView.class);
    target.tabHomeText = Utils.findRequiredViewAsType(source, R.id.tabHomeText, "field 'tabHomeText'", TextView.class);
    target.tabHomeButton = Utils.findRequiredViewAsType(source, R.id.tabHomeButton, "field 'tabHomeButton'", ConstraintLayout.class);
    target.tabFeedImage = Utils.findRequiredViewAsType(source, R.id.tabFeedImage, "field 'tabFeedImage'", ImageView.class);
    target.tabFeedText = Utils.findRequiredViewAsType(source, R.id.tabFeedText, "field 'tabFeedText'", TextView.class);
    target.tabFeedButton = Utils.findRequiredViewAsType(source, R.id.tabFeedButton, "field 'tabFeedButton'", ConstraintLayout.class);
    target.tabCommunitiesText = Utils.findRequiredViewAsType(source, R.id.tabCommunitiesText, "field 'tabCommunitiesText'", TextView.class);
    target.tabCommunitiesButton = Utils.findRequiredViewAsType(source, R.id.tabCommunitiesButton, "field 'tabCommunitiesButton'", ConstraintLayout.class);
    target.communitiesMessageNotification = Utils.findRequiredViewAsType(source, R.id.communitiesMessageNotification, "field 'communitiesMessageNotification'", ConstraintLayout.class);
    target.tabStoreText = Utils.findRequiredViewAsType(source, R.id.tabStoreText, "field 'tabStoreText'", TextView.class);
    target.tabStoreButton = Utils.findRequiredViewAsType(source, R.id.tabStoreButton, "field 'tabStoreButton'", ConstraintLayout.class);
    target.contestantHeader = Utils.findRequiredViewAsType(source, R.id.contestantHeader, "field 'contestantHeader'", ConstraintLayout.class);
    target.contestantHeaderTitle = Utils.findRequiredViewAsType(source, R.id.contestantHeaderTitle, "field 'contestantHeaderTitle'", TextView.class);
    target.contestantBackButton = Utils.findRequiredViewAsType(source, R.id.contestantBackButton, "field 'contestantBackButton'", ImageView.class);
    target.contestantFeedRefresh = Utils.findRequiredViewAsType(source, R.id.contestantFeedRefresh, "field 'contestantFeedRefresh'", SwipeRefreshLayout.class);
    target.contestantFeedList = Utils.findRequiredViewAsType(source, R.id.contestantFeedList, "field 'contestantFeedList'", ListView.class);
  }

  @Override
  public void unbind() {
    ContestantFragment target = this.target;
    // Guards against releasing twice, since the target reference is already gone after the first
    // unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the views be freed while the fragment object itself lives on.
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
    target.contestantHeader = null;
    target.contestantHeaderTitle = null;
    target.contestantBackButton = null;
    target.contestantFeedRefresh = null;
    target.contestantFeedList = null;
  }
}
