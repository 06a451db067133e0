/*
 * Connects a feed row's five views (outer layout, card, title, image and video marker) to the
 * matching fields of a HomeFeedAdapter holder.
 */
package pt.iol.likeme.ui.home.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class HomeFeedAdapter$ViewHolder_ViewBinding implements Unbinder {

    private HomeFeedAdapter.ViewHolder target;

    public HomeFeedAdapter$ViewHolder_ViewBinding(HomeFeedAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each findRequiredViewAsType call throws, quoting the field name, if the layout lacks
        // that id or the view is of another type, so the item layout must contain all five.
        target.postItem = Utils.findRequiredViewAsType(source, R.id.postItem, "field 'postItem'", RelativeLayout.class);
        target.postItemCardview = Utils.findRequiredViewAsType(source, R.id.postItemCardview, "field 'postItemCardview'", CardView.class);
        target.postTitle = Utils.findRequiredViewAsType(source, R.id.postTitle, "field 'postTitle'", TextView.class);
        target.postImage = Utils.findRequiredViewAsType(source, R.id.postImage, "field 'postImage'", ImageView.class);
        target.postVideoIcon = Utils.findRequiredViewAsType(source, R.id.postVideoIcon, "field 'postVideoIcon'", ImageView.class);
    }

    @Override
    public void unbind() {

    }
}
