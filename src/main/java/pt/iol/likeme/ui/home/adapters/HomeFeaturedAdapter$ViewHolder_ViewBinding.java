/*
 * Fills the featured card's CardView and image fields of a HomeFeaturedAdapter holder from an
 * inflated item view.
 */
package pt.iol.likeme.ui.home.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class HomeFeaturedAdapter$ViewHolder_ViewBinding implements Unbinder {

    private HomeFeaturedAdapter.ViewHolder target;

    public HomeFeaturedAdapter$ViewHolder_ViewBinding(HomeFeaturedAdapter.ViewHolder target, View source) {
        this.target = target;

        // Both lookups throw, naming the quoted field, when the id is absent or the view's type
        // does not match.
        target.featuredItemCardview = Utils.findRequiredViewAsType(source, R.id.featuredItemCardview, "field 'featuredItemCardview'", CardView.class);
        target.featuredImage = Utils.findRequiredViewAsType(source, R.id.featuredImage, "field 'featuredImage'", ImageView.class);
    }

    @Override
    public void unbind() {

    }
}
