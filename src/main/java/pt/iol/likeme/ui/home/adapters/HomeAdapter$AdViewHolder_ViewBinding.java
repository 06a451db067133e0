/*
 * Binds the ad row's container view into an AdViewHolder field from the row view, and later clears
 * it. unbind works once: it nulls the target first, so a second call throws.
 */
package pt.iol.likeme.ui.home.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class HomeAdapter$AdViewHolder_ViewBinding implements Unbinder {
  private HomeAdapter.AdViewHolder target;

  public HomeAdapter$AdViewHolder_ViewBinding(HomeAdapter.AdViewHolder target, View source) {
    this.target = target;

    // Throws if the row has no view with this id, or if that view is not a RelativeLayout.
    target.homeAd = Utils.findRequiredViewAsType(source, R.id.homeAd, "field 'homeAd'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    HomeAdapter.AdViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeAd = null;
  }
}
