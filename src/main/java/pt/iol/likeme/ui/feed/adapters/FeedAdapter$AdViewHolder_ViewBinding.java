/*
 * Looks up the single required ad container view by id in the given source and stores it on the ad
 * row holder. unbind() sets that field back to null, and a second unbind() call throws because the
 * target reference was already dropped.
 */
package pt.iol.likeme.ui.feed.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class FeedAdapter$AdViewHolder_ViewBinding implements Unbinder {
  private FeedAdapter.AdViewHolder target;

  public FeedAdapter$AdViewHolder_ViewBinding(FeedAdapter.AdViewHolder target, View source) {
    this.target = target;

    target.feedAd = Utils.findRequiredViewAsType(source, R.id.feedAd, "field 'feedAd'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FeedAdapter.AdViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedAd = null;
  }
}
