/*
 * Attaches the poll card's layout, card, image, title and vote label to the fields of a
 * HomePollAdapter holder.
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

public class HomePollAdapter$ViewHolder_ViewBinding implements Unbinder {

    private HomePollAdapter.ViewHolder target;

    public HomePollAdapter$ViewHolder_ViewBinding(HomePollAdapter.ViewHolder target, View source) {
        this.target = target;

        // The ids use underscore names while the holder fields use camel case; the quoted string
        // names the field in the error thrown when a view is missing or of the wrong type.
        target.pollItem = Utils.findRequiredViewAsType(source, R.id.poll_item_layout, "field 'pollItem'", RelativeLayout.class);
        target.pollItemCardview = Utils.findRequiredViewAsType(source, R.id.poll_item_cardview, "field 'pollItemCardview'", CardView.class);
        target.pollImage = Utils.findRequiredViewAsType(source, R.id.poll_img, "field 'pollImage'", ImageView.class);
        target.pollTitle = Utils.findRequiredViewAsType(source, R.id.poll_title, "field 'pollTitle'", TextView.class);
        target.pollVoteText = Utils.findRequiredViewAsType(source, R.id.poll_vote_text, "field 'pollVoteText'", TextView.class);
    }

    @Override
    public void unbind() {

    }
}
