/*
 * Fills a PollViewHolder's title, see-all label and list fields from a poll row view. unbind sets
 * each field to null once; a repeat call throws.
 */
package pt.iol.likeme.ui.home.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class HomeAdapter$PollViewHolder_ViewBinding implements Unbinder {
  private HomeAdapter.PollViewHolder target;

  public HomeAdapter$PollViewHolder_ViewBinding(HomeAdapter.PollViewHolder target, View source) {
    this.target = target;

    target.pollTitle = Utils.findRequiredViewAsType(source, R.id.pollTitle, "field 'pollTitle'", TextView.class);
    target.pollSeeAll = Utils.findRequiredViewAsType(source, R.id.pollSeeAll, "field 'pollSeeAll'", TextView.class);
    // pollRecyclerView comes from the pollList id. The quoted name only labels the exception
    // thrown if that view is absent or is not a RecyclerView.
    target.pollRecyclerView = Utils.findRequiredViewAsType(source, R.id.pollList, "field 'pollRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HomeAdapter.PollViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pollTitle = null;
    target.pollSeeAll = null;
    target.pollRecyclerView = null;
  }
}
