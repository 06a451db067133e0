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

/**
 * Assigns HomeFragment's view fields from the inflated layout. Each field name, its id and the
 * quoted label go together, so renaming a field or a layout id means updating the matching line
 * here.
 */
public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // Every id below is looked up under source, so source must be the root inflated for
    // HomeFragment and contain all of them.
    target.tabHomeImage = Utils.b(source, R.id.tabHomeImage, "field 'tabHomeImage'", ImageView.class);
    target.tabHomeText = Utils.b(source, R.id.tabHomeText, "field 'tabHomeText'", TextView.class);
    target.tabFeedText = Utils.b(source, R.id.tabFeedText, "field 'tabFeedText'", TextView.class);
    target.tabFeedButton = Utils.b(source, R.id.tabFeedButton, "field 'tabFeedButton'", ConstraintLayout.class);
    target.tabCommunitiesText = Utils.b(source, R.id.tabCommunitiesText, "field 'tabCommunitiesText'", TextView.class);
    target.tabCommunitiesButton = Utils.b(source, R.id.tabCommunitiesButton, "field 'tabCommunitiesButton'", ConstraintLayout.class);
    target.communitiesMessageNotification = Utils.b(source, R.id.communitiesMessageNotification, "field 'communitiesMessageNotification'", ConstraintLayout.class);
    target.tabStoreText = Utils.b(source, R.id.tabStoreText, "field 'tabStoreText'", TextView.class);
    target.tabStoreButton = Utils.b(source, R.id.tabStoreButton, "field 'tabStoreButton'", ConstraintLayout.class);
    target.homeTitle = Utils.b(source, R.id.homeTitle, "field 'homeTitle'", TextView.class);
    target.profileButton = Utils.b(source, R.id.profileButton, "field 'profileButton'", ImageView.class);
    target.streamButton = Utils.b(source, R.id.streamButton, "field 'streamButton'", ImageView.class);
    target.homeListRefresh = Utils.b(source, R.id.homeListRefresh, "field 'homeListRefresh'", SwipeRefreshLayout.class);
    target.homeList = Utils.b(source, R.id.homeList, "field 'homeList'", ListView.class);
  }
}
