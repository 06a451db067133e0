/*
 * Binds the single feedAd container of an AdViewHolder from a row view and clears it in unbind().
 * The lookup is required, so a row without R.id.feedAd fails at construction. unbind() works once
 * and throws if called again.
 */
package pt.iol.likeme.ui.contestant.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class ContestantFeedAdapter$AdViewHolder_ViewBinding implements Unbinder {
  private ContestantFeedAdapter.AdViewHolder target;

  public ContestantFeedAdapter$AdViewHolder_ViewBinding(ContestantFeedAdapter.AdViewHolder target,
      View source) {
    this.target = target;

    target.feedAd = Utils.findRequiredViewAsType(source, R.id.feedAd, "field 'feedAd'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ContestantFeedAdapter.AdViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedAd = null;
  }
}
