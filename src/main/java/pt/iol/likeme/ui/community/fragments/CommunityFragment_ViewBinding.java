/*
 * Connects the CommunityFragment's view fields to the views of an inflated layout and later
 * releases them. The constructor looks up each resource id under source with
 * Utils.findRequiredViewAsType, which needs the view to exist with the given class, and assigns it
 * to the matching field on target. unbind() then nulls those same fields. The binding keeps the
 * target reference between the two calls, so construction comes first and unbind() can succeed
 * only once.
 */
package pt.iol.likeme.ui.community.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import pt.iol.likeme.R;

public class CommunityFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields are bound; unbind() sets it to null, and that null is what
   * marks the bindings as already cleared.
   */
  private CommunityFragment target;

  /**
   * source must be the root of a layout holding every id below; a missing id or a view of another
   * class makes the lookup fail here, before the fragment can use any field.
   */
  public CommunityFragment_ViewBinding(CommunityFragment target, View source) {
    this.target = target;

    // The quoted text names the field in the error message when this lookup fails.
    target.tabHomeText = Utils.findRequiredViewAsType(source, R.id.tabHomeText, "field 'tabHomeText'", TextView.class);
    target.tabHomeButton = Utils.findRequiredViewAsType(source, R.id.tabHomeButton, "field 'tabHomeButton'", ConstraintLayout.class);
    target.tabFeedText = Utils.findRequiredViewAsType(source, R.id.tabFeedText, "field 'tabFeedText'", TextView.class);
    target.tabFeedButton = Utils.findRequiredViewAsType(source, R.id.tabFeedButton, "field 'tabFeedButton'", ConstraintLayout.class);
    target.tabCommunitiesImage = Utils.findRequiredViewAsType(source, R.id.tabCommunitiesImage, "field 'tabCommunitiesImage'", ImageView.class);
    target.tabCommunitiesText = Utils.findRequiredViewAsType(source, R.id.tabCommunitiesText, "field 'tabCommunitiesText'", TextView.class);
    target.tabCommunitiesButton = Utils.findRequiredViewAsType(source, R.id.tabCommunitiesButton, "field 'tabCommunitiesButton'", ConstraintLayout.class);
    target.communitiesMessageNotification = Utils.findRequiredViewAsType(source, R.id.communitiesMessageNotification, "field 'communitiesMessageNotification'", ConstraintLayout.class);
    target.tabStoreText = Utils.findRequiredViewAsType(source, R.id.tabStoreText, "field 'tabStoreText'", TextView.class);
    target.tabStoreButton = Utils.findRequiredViewAsType(source, R.id.tabStoreButton, "field 'tabStoreButton'", ConstraintLayout.class);
    target.communityBackButton = Utils.findRequiredViewAsType(source, R.id.communityBackButton, "field 'communityBackButton'", ImageView.class);
    target.communityTitle = Utils.findRequiredViewAsType(source, R.id.communityTitle, "field 'communityTitle'", TextView.class);
    target.communityFans = Utils.findRequiredViewAsType(source, R.id.communityFans, "field 'communityFans'", TextView.class);
    target.communityUserLikes = Utils.findRequiredViewAsType(source, R.id.communityUserLikes, "field 'communityUserLikes'", ImageView.class);
    target.communityPost = Utils.findRequiredViewAsType(source, R.id.communityPost, "field 'communityPost'", RelativeLayout.class);
    target.communityPostTitle = Utils.findRequiredViewAsType(source, R.id.communityPostTitle, "field 'communityPostTitle'", TextView.class);
    target.communityPostImage = Utils.findRequiredViewAsType(source, R.id.communityPostImage, "field 'communityPostImage'", ImageView.class);
    // The refresh wrapper and the list inside it are bound as two separate fields, so both ids
    // must be present in the layout.
    target.communityMessagesListRefresh = Utils.findRequiredViewAsType(source, R.id.communityMessagesListRefresh, "field 'communityMessagesListRefresh'", SwipyRefreshLayout.class);
    target.communityMessagesList = Utils.findRequiredViewAsType(source, R.id.communityMessagesList, "field 'communityMessagesList'", ListView.class);
    target.communityInput = Utils.findRequiredViewAsType(source, R.id.communityInput, "field 'communityInput'", EditText.class);
    target.communitySendButton = Utils.findRequiredViewAsType(source, R.id.communitySendButton, "field 'communitySendButton'", TextView.class);
  }

  @Override
  public void unbind() {
    CommunityFragment target = this.target;
    // A second unbind() throws rather than passing quietly, because the first call already cleared
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so the binding no longer holds the
    // fragment once unbind() returns.
    this.target = null;

    // Nulling each view field releases the view hierarchy from the fragment; fragment code that
    // reads these fields after unbind() will get null.
    target.tabHomeText = null;
    target.tabHomeButton = null;
    target.tabFeedText = null;
    target.tabFeedButton = null;
    target.tabCommunitiesImage = null;
    target.tabCommunitiesText = null;
    target.tabCommunitiesButton = null;
    target.communitiesMessageNotification = null;
    target.tabStoreText = null;
    target.tabStoreButton = null;
    target.communityBackButton = null;
    target.communityTitle = null;
    target.communityFans = null;
    target.communityUserLikes = null;
    target.communityPost = null;
    target.communityPostTitle = null;
    target.communityPostImage = null;
    target.communityMessagesListRefresh = null;
    target.communityMessagesList = null;
    target.communityInput = null;
    target.communitySendButton = null;
  }
}
