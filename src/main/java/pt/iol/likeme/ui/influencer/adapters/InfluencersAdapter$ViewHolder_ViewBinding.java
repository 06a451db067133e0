/*
 * Binds the three views of an InfluencersAdapter.ViewHolder from its item layout and clears them
 * on unbind. The same required-lookup and single-unbind rules apply as in the other view bindings.
 */
package pt.iol.likeme.ui.influencer.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import pt.iol.likeme.R;

public class InfluencersAdapter$ViewHolder_ViewBinding implements Unbinder {
  private InfluencersAdapter.ViewHolder target;

  public InfluencersAdapter$ViewHolder_ViewBinding(InfluencersAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.contestantImage = Utils.findRequiredViewAsType(source, R.id.contestantImage, "field 'contestantImage'", CircleImageView.class);
    target.contestantName = Utils.findRequiredViewAsType(source, R.id.contestantName, "field 'contestantName'", TextView.class);
    // contestantView is looked up without a type cast, because the field is a plain View.
    target.contestantView = Utils.findRequiredView(source, R.id.contestantView, "field 'contestantView'");
  }

  @Override
  public void unbind() {
    InfluencersAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contestantImage = null;
    target.contestantName = null;
    target.contestantView = null;
  }
}
