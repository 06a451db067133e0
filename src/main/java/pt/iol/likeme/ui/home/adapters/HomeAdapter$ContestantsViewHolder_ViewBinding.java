/*
 * Fills a ContestantsViewHolder's title, see-all label and horizontal list fields from a
 * contestants row view, and clears them again in unbind. The constructor resolves all three in one
 * pass. unbind drops the target before clearing, so a second call throws instead of clearing
 * twice.
 */
package pt.iol.likeme.ui.home.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class HomeAdapter$ContestantsViewHolder_ViewBinding implements Unbinder {
  private HomeAdapter.ContestantsViewHolder target;

  public HomeAdapter$ContestantsViewHolder_ViewBinding(HomeAdapter.ContestantsViewHolder target,
      View source) {
    this.target = target;

    target.contestantsTitle = Utils.findRequiredViewAsType(source, R.id.contestantsTitle, "field 'contestantsTitle'", TextView.class);
    target.contestantsSeeAll = Utils.findRequiredViewAsType(source, R.id.contestantsSeeAll, "field 'contestantsSeeAll'", TextView.class);
    // This field is filled from the contestantsList id. The quoted name only labels the exception
    // thrown when that view is missing or is not a RecyclerView.
    target.contestantsRecyclerView = Utils.findRequiredViewAsType(source, R.id.contestantsList, "field 'contestantsRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HomeAdapter.ContestantsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contestantsTitle = null;
    target.contestantsSeeAll = null;
    target.contestantsRecyclerView = null;
  }
}
