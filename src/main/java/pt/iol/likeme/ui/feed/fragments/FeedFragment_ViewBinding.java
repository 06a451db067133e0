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
  private FeedFragment target;

  /**
   * Each field named here needs a view with that id and type in the layout. A field added to
   * FeedFragment needs a matching line here as well.
   */
  public FeedFragment_ViewBinding(FeedFragment target, View view) {
    this.target = target;
    target.tabHomeImage = Utils.b(view, R.id.tabHomeImage, "field 'tabHomeImage'", ImageView.class);
    target.tabHomeText = Utils.b(view, R.id.tabHomeText, "field 'tabHomeText'", TextView.class);
    target.tabHomeButton = Utils.b(view, R.id.tabHomeButton, "field 'tabHomeButton'", ConstraintLayout.class);
    target.tabFeedImage = Utils.b(view, R.id.tabFeedImage, "field 'tabFeedImage'", ImageView.class);
    target.tabFeedText = Utils.b(view, R.id.tabFeedText, "field 'tabFeedText'", TextView.class);
    target.tabFeedButton = Utils.b(view, R.id.tabFeedButton, "field 'tabFeedButton'", ConstraintLayout.class);
    target.tabCommunitiesText = Utils.b(view, R.id.tabCommunitiesText, "field 'tabCommunitiesText'", TextView.class);
    target.tabCommunitiesButton = Utils.b(view, R.id.tabCommunitiesButton, "field 'tabCommunitiesButton'", ConstraintLayout.class);
    target.communitiesMessageNotification = Utils.b(view, R.id.communitiesMessageNotification, "field 'communitiesMessageNotification'", ConstraintLayout.class);
    target.tabStoreText = Utils.b(view, R.id.tabStoreText, "field 'tabStoreText'", TextView.class);
    target.tabStoreButton = Utils.b(view, R.id.tabStoreButton, "field 'tabStoreButton'", ConstraintLayout.class);
    target.feedTitle = Utils.b(view, R.id.feedTitle, "field 'feedTitle'", TextView.class);
    target.backButton = Utils.b(view, R.id.backButton, "field 'backButton'", ImageView.class);
    target.feedListRefresh = Utils.b(view, R.id.feedListRefresh, "field 'feedListRefresh'", SwipeRefreshLayout.class);
    target.feedList = Utils.b(view, R.id.feedList, "field 'feedList'", ListView.class);
  }
}
