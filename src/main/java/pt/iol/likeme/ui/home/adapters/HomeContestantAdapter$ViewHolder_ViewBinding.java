/*
 * Looks up the contestant row's circular image and name views in an inflated item and stores them
 * in the given holder's fields, so HomeContestantAdapter can fill them later.
 */
package pt.iol.likeme.ui.home.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import pt.iol.likeme.R;

public class HomeContestantAdapter$ViewHolder_ViewBinding implements Unbinder {

    private HomeContestantAdapter.ViewHolder target;

    public HomeContestantAdapter$ViewHolder_ViewBinding(HomeContestantAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws, citing the quoted field, if the id is missing or the view has
        // another type.
        target.contestantImage = Utils.findRequiredViewAsType(source, R.id.contestantImage, "field 'contestantImage'", CircleImageView.class);
        target.contestantName = Utils.findRequiredViewAsType(source, R.id.contestantName, "field 'contestantName'", TextView.class);
    }

    @Override
    public void unbind() {

    }
}
