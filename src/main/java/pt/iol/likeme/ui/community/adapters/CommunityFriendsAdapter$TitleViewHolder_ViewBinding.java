/*
 * Binds the title row of the friends list: the constructor finds communityTitle in the row and
 * assigns it to titleText, throwing IllegalStateException if the view is missing or not a
 * TextView. unbind clears both; a second unbind throws.
 */
package pt.iol.likeme.ui.community.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class CommunityFriendsAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private CommunityFriendsAdapter.TitleViewHolder target;

  public CommunityFriendsAdapter$TitleViewHolder_ViewBinding(CommunityFriendsAdapter.TitleViewHolder target, View source) {
    this.target = target;

    target.titleText = Utils.findRequiredViewAsType(source, R.id.communityTitle, "field 'titleText'", TextView.class);
  }

  @Override
  public void unbind() {
    CommunityFriendsAdapter.TitleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
  }
}
