/*
 * Wires the views of a friend row into ShowFriendsListAdapter.ViewHolder and clears them in
 * unbind. Five lookups are required and throw when their id is absent from source; the unread
 * badge is optional and is left null when the inflated layout lacks it.
 */
package pt.iol.likeme.ui.show.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class ShowFriendsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShowFriendsListAdapter.ViewHolder target;

  public ShowFriendsListAdapter$ViewHolder_ViewBinding(ShowFriendsListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.chatListItem = Utils.findRequiredViewAsType(source, R.id.communityItem, "field \'chatListItem\'", RelativeLayout.class);
    target.itemImg = Utils.findRequiredViewAsType(source, R.id.communityImage, "field \'itemImg\'", ImageView.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.communityName, "field \'itemName\'", TextView.class);
    target.itemFans = Utils.findRequiredViewAsType(source, R.id.communityFans, "field \'itemFans\'", TextView.class);
    target.chatItemArrow = Utils.findRequiredViewAsType(source, R.id.communityArrow, "field \'chatItemArrow\'", RelativeLayout.class);
    // The optional lookup returns null instead of throwing, which is why the adapter checks
    // communityMessageNotification for null before using it.
    target.communityMessageNotification = Utils.findOptionalViewAsType(source, R.id.communityMessageNotification, "field \'communityMessageNotification\'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ShowFriendsListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes unbind usable once; a repeat call fails the check above.
    this.target = null;

    target.chatListItem = null;
    target.itemImg = null;
    target.itemName = null;
    target.itemFans = null;
    target.chatItemArrow = null;
    target.communityMessageNotification = null;
  }
}
