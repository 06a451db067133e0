/*
 * Fills a FeedViewHolder's title, see-all label and list fields from a feed row view, and nulls
 * them in unbind. The latest and popular feed rows share this holder and layout, so one binding
 * serves both.
 */
package pt.iol.likeme.ui.home.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class HomeAdapter$FeedViewHolder_ViewBinding implements Unbinder {
  private HomeAdapter.FeedViewHolder target;

  public HomeAdapter$FeedViewHolder_ViewBinding(HomeAdapter.FeedViewHolder target, View source) {
    this.target = target;

    target.feedTitle = Utils.findRequiredViewAsType(source, R.id.feedTitle, "field 'feedTitle'", TextView.class);
    target.feedSeeAll = Utils.findRequiredViewAsType(source, R.id.feedSeeAll, "field 'feedSeeAll'", TextView.class);
    // Each lookup throws an exception naming the field when the view is missing or has another
    // type, so a broken layout edit surfaces here.
    target.feedRecyclerView = Utils.findRequiredViewAsType(source, R.id.feedList, "field 'feedRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HomeAdapter.FeedViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedTitle = null;
    target.feedSeeAll = null;
    target.feedRecyclerView = null;
  }
}
