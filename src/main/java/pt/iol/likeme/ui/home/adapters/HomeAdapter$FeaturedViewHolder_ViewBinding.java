/*
 * Fills a FeaturedViewHolder's title and horizontal list fields from a featured row view, and
 * nulls both in unbind.
 */
package pt.iol.likeme.ui.home.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class HomeAdapter$FeaturedViewHolder_ViewBinding implements Unbinder {
  private HomeAdapter.FeaturedViewHolder target;

  public HomeAdapter$FeaturedViewHolder_ViewBinding(HomeAdapter.FeaturedViewHolder target,
      View source) {
    this.target = target;

    target.featuredTitle = Utils.findRequiredViewAsType(source, R.id.featuredTitle, "field 'featuredTitle'", TextView.class);
    target.featuredRecyclerView = Utils.findRequiredViewAsType(source, R.id.featuredList, "field 'featuredRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HomeAdapter.FeaturedViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes unbind a one-shot call: any later call finds null and throws.
    this.target = null;

    target.featuredTitle = null;
    target.featuredRecyclerView = null;
  }
}
