/*
 * Connects each `@BindView` field of `CommunitiesFragment` to its view in the inflated layout, and
 * clears those fields on unbind. The constructor looks up 18 views by id with `findRequiredView`
 * or `findRequiredViewAsType`, giving each lookup its field name for error messages. `unbind`
 * nulls `target` first and then every field. A second call sees the null `target` and throws.
 */
package pt.iol.likeme.ui.community.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class CommunitiesFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until `unbind`. Null afterwards means the bindings are already cleared.
     */
    private CommunitiesFragment target;

    /**
     * `source` is the root view handed to `ButterKnife.bind` in `onCreateView`. The required
     * lookups fail on an id that is absent from it instead of leaving a field null.
     */
    public CommunitiesFragment_ViewBinding(CommunitiesFragment target, View source) {
        this.target = target;

        target.tabHomeText = Utils.findRequiredViewAsType(source, R.id.tabHomeText, "field 'tabHomeText'", TextView.class);
        target.tabHomeButton = Utils.findRequiredViewAsType(source, R.id.tabHomeButton, "field 'tabHomeButton'", ConstraintLayout.class);
        target.tabFeedText = Utils.findRequiredViewAsType(source, R.id.tabFeedText, "field 'tabFeedText'", TextView.class);
        target.tabFeedButton = Utils.findRequiredViewAsType(source, R.id.tabFeedButton, "field 'tabFeedButton'", ConstraintLayout.class);
        target.tabCommunitiesImage = Utils.findRequiredViewAsType(source, R.id.tabCommunitiesImage, "field 'tabCommunitiesImage'", ImageView.class);
        target.tabCommunitiesText = Utils.findRequiredViewAsType(source, R.id.tabCommunitiesText, "field 'tabCommunitiesText'", TextView.class);
        target.communitiesMessageNotification = Utils.findRequiredViewAsType(source, R.id.communitiesMessageNotification, "field 'communitiesMessageNotification'", ConstraintLayout.class);
        target.tabStoreText = Utils.findRequiredViewAsType(source, R.id.tabStoreText, "field 'tabStoreText'", TextView.class);
        target.tabStoreButton = Utils.findRequiredViewAsType(source, R.id.tabStoreButton, "field 'tabStoreButton'", ConstraintLayout.class);
        target.communitiesTitle = Utils.findRequiredViewAsType(source, R.id.communitiesTitle, "field 'communitiesTitle'", TextView.class);
        target.communitiesFilter = Utils.findRequiredViewAsType(source, R.id.communitiesFilter, "field 'communitiesFilter'", RelativeLayout.class);
        target.communitiesFilterText = Utils.findRequiredViewAsType(source, R.id.communitiesFilterText, "field 'communitiesFilterText'", TextView.class);
        // The two underline views are declared as plain `View`, so they use `findRequiredView`
        // without a type argument.
        target.communitiesFilterLine = Utils.findRequiredView(source, R.id.communitiesFilterLine, "field 'communitiesFilterLine'");
        target.friendsFilter = Utils.findRequiredViewAsType(source, R.id.friendsFilter, "field 'friendsFilter'", RelativeLayout.class);
        target.friendsFilterText = Utils.findRequiredViewAsType(source, R.id.friendsFilterText, "field 'friendsFilterText'", TextView.class);
        target.friendsFilterLine = Utils.findRequiredView(source, R.id.friendsFilterLine, "field 'friendsFilterLine'");
        target.communitiesListRefresh = Utils.findRequiredViewAsType(source, R.id.communitiesListRefresh, "field 'communitiesListRefresh'", SwipeRefreshLayout.class);
        target.communitiesList = Utils.findRequiredViewAsType(source, R.id.communitiesList, "field 'communitiesList'", ListView.class);
    }

    @Override
    public void unbind() {
        CommunitiesFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Cleared before the fields, so any later call fails the check above.
        this.target = null;
        target.tabHomeText = null;
        target.tabHomeButton = null;
        target.tabFeedText = null;
        target.tabFeedButton = null;
        target.tabCommunitiesImage = null;
        target.tabCommunitiesText = null;
        target.communitiesMessageNotification = null;
        target.tabStoreText = null;
        target.tabStoreButton = null;
        target.communitiesTitle = null;
        target.communitiesFilter = null;
        target.communitiesFilterText = null;
        target.communitiesFilterLine = null;
        target.friendsFilter = null;
        target.friendsFilterText = null;
        target.friendsFilterLine = null;
        target.communitiesListRefresh = null;
        target.communitiesList = null;
    }
}
