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

/**
 * Fills InfluencersFragment's bound fields from the view inflated from R.layout.influencers. Each
 * field, id and quoted label must change together when a field or layout id is renamed.
 */
public class InfluencersFragment_ViewBinding implements Unbinder {
  private InfluencersFragment target;

  public InfluencersFragment_ViewBinding(InfluencersFragment target, View source) {
    this.target = target;

    target.tabHomeImage = Utils.b(source, R.id.tabHomeImage, "field 'tabHomeImage'", ImageView.class);
    target.tabHomeText = Utils.b(source, R.id.tabHomeText, "field 'tabHomeText'", TextView.class);
    // onCreateView attaches click listeners to tabHomeButton, tabCommunitiesButton and
    // tabStoreButton, so these ids must exist in the layout.
    target.tabHomeButton = Utils.b(source, R.id.tabHomeButton, "field 'tabHomeButton'", ConstraintLayout.class);
    target.tabFeedImage = Utils.b(source, R.id.tabFeedImage, "field 'tabFeedImage'", ImageView.class);
    target.tabFeedText = Utils.b(source, R.id.tabFeedText, "field 'tabFeedText'", TextView.class);
    target.tabFeedButton = Utils.b(source, R.id.tabFeedButton, "field 'tabFeedButton'", ConstraintLayout.class);
    target.tabCommunitiesText = Utils.b(source, R.id.tabCommunitiesText, "field 'tabCommunitiesText'", TextView.class);
    target.tabCommunitiesButton = Utils.b(source, R.id.tabCommunitiesButton, "field 'tabCommunitiesButton'", ConstraintLayout.class);
    target.communitiesMessageNotification = Utils.b(source, R.id.communitiesMessageNotification, "field 'communitiesMessageNotification'", ConstraintLayout.class);
    target.tabStoreText = Utils.b(source, R.id.tabStoreText, "field 'tabStoreText'", TextView.class);
    target.tabStoreButton = Utils.b(source, R.id.tabStoreButton, "field 'tabStoreButton'", ConstraintLayout.class);
    target.feedTitle = Utils.b(source, R.id.feedTitle, "field 'feedTitle'", TextView.class);
    target.feedListRefresh = Utils.b(source, R.id.feedListRefresh, "field 'feedListRefresh'", SwipeRefreshLayout.class);
    target.feedList = Utils.b(source, R.id.feedList, "field 'feedList'", ListView.class);
    // Must be a RecyclerView, because onCreateView gives it a horizontal LinearLayoutManager and
    // the spacing decoration.
    target.contestantsList = Utils.b(source, R.id.contestantsList, "field 'contestantsList'", RecyclerView.class);
  }
}
