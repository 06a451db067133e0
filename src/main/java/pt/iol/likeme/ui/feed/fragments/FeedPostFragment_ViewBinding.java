/*
 * Connects FeedPostFragment's annotated view fields to the views of an inflated layout, and later
 * clears them. The constructor looks up each id in source and assigns the result to the matching
 * field, naming that field in the error when a view is missing or has the wrong type. unbind nulls
 * the same fields and may be called only once per instance.
 */
package pt.iol.likeme.ui.feed.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

/**
 * Holds the target until unbind; a null target marks the bindings as cleared.
 */
public class FeedPostFragment_ViewBinding implements Unbinder {
    private FeedPostFragment target;

    public FeedPostFragment_ViewBinding(FeedPostFragment target, View source) {
        this.target = target;

        // Each required lookup throws when the id is not found in source, and the string names the
        // field for that message; the class argument types the result as the field's view type.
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
        // postHeaderView is declared as a plain View, so it is looked up without a type argument.
        target.postHeaderView = Utils.findRequiredView(source, R.id.postHeaderView, "field 'postHeaderView'");
        target.postHeaderTitle = Utils.findRequiredViewAsType(source, R.id.postHeaderTitle, "field 'postHeaderTitle'", TextView.class);
        target.postBackButton = Utils.findRequiredViewAsType(source, R.id.postBackButton, "field 'postBackButton'", ImageView.class);
        target.commentsListRefresh = Utils.findRequiredViewAsType(source, R.id.commentsListRefresh, "field 'commentsListRefresh'", SwipeRefreshLayout.class);
        target.commentsList = Utils.findRequiredViewAsType(source, R.id.commentsList, "field 'commentsList'", ListView.class);
        target.commentInput = Utils.findRequiredViewAsType(source, R.id.commentInput, "field 'commentInput'", EditText.class);
        target.commentSendButton = Utils.findRequiredViewAsType(source, R.id.commentSendButton, "field 'commentSendButton'", TextView.class);
    }

    @Override
    public void unbind() {
        FeedPostFragment target = this.target;
        // A second unbind throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to this view tree, so the fragment
        // must not use them again until the next bind.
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
        target.postHeaderView = null;
        target.postHeaderTitle = null;
        target.postBackButton = null;
        target.commentsListRefresh = null;
        target.commentsList = null;
        target.commentInput = null;
        target.commentSendButton = null;
    }
}
