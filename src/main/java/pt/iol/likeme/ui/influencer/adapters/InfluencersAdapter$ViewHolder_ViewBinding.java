package pt.iol.likeme.ui.influencer.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import pt.iol.likeme.R;

/**
 * Fills ViewHolder's fields from an item view inflated from influencers_contestants_item.
 * contestantView is bound as a plain View because only its visibility is used.
 */
public class InfluencersAdapter$ViewHolder_ViewBinding implements Unbinder {
  private InfluencersAdapter.ViewHolder target;

  public InfluencersAdapter$ViewHolder_ViewBinding(InfluencersAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.contestantImage = Utils.b(source, R.id.contestantImage, "field 'contestantImage'", CircleImageView.class);
    target.contestantName = Utils.b(source, R.id.contestantName, "field 'contestantName'", TextView.class);
    target.contestantView = Utils.a(source, R.id.contestantView, "field 'contestantView'");
  }
}
