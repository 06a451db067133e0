/*
 * Wires the six views of a chat row (container, image, notification badge, name, fans text, arrow)
 * into ShowChatListAdapter.ViewHolder, and releases them again in unbind. Every lookup is
 * required, so the layout passed as source must contain all six ids or construction throws.
 */
package pt.iol.likeme.ui.show.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class ShowChatListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShowChatListAdapter.ViewHolder target;

  public ShowChatListAdapter$ViewHolder_ViewBinding(ShowChatListAdapter.ViewHolder target,
                                                    View source) {
    this.target = target;

    // Each lookup also casts to the field's declared type, so a view with the right id but a
    // different class makes Butter Knife throw as well.
    target.chatListItem = Utils.findRequiredViewAsType(source, R.id.communityItem, "field \'chatListItem\'", RelativeLayout.class);
    target.itemImg = Utils.findRequiredViewAsType(source, R.id.communityImage, "field \'itemImg\'", ImageView.class);
    target.communityMessageNotification = Utils.findRequiredViewAsType(source, R.id.communityMessageNotification, "field \'communityMessageNotification\'", RelativeLayout.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.communityName, "field \'itemName\'", TextView.class);
    target.itemFans = Utils.findRequiredViewAsType(source, R.id.communityFans, "field \'itemFans\'", TextView.class);
    target.chatItemArrow = Utils.findRequiredViewAsType(source, R.id.communityArrow, "field \'chatItemArrow\'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ShowChatListAdapter.ViewHolder target = this.target;
    // target is nulled before the fields are cleared, so only the first unbind succeeds and a
    // repeat call fails this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatListItem = null;
    target.itemImg = null;
    target.communityMessageNotification = null;
    target.itemName = null;
    target.itemFans = null;
    target.chatItemArrow = null;
  }
}
