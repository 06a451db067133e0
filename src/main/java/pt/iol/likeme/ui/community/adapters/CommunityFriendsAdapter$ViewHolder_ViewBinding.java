/*
 * Binds the five views of a friend row to the ViewHolder's fields and clears them again. The
 * constructor looks up each view by id and casts it, so a layout lacking one of them, or holding
 * the wrong widget type, fails at bind time with an IllegalStateException naming the field. unbind
 * nulls the target first and then each field.
 */
package pt.iol.likeme.ui.community.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class CommunityFriendsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CommunityFriendsAdapter.ViewHolder target;

  public CommunityFriendsAdapter$ViewHolder_ViewBinding(CommunityFriendsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.communityItem = Utils.findRequiredViewAsType(source, R.id.communityItem, "field 'communityItem'", RelativeLayout.class);
    target.itemImg = Utils.findRequiredViewAsType(source, R.id.communityImage, "field 'itemImg'", ImageView.class);
    target.communityMessageNotification = Utils.findRequiredViewAsType(source, R.id.communityMessageNotification, "field 'communityMessageNotification'", RelativeLayout.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.communityName, "field 'itemName'", TextView.class);
    target.itemFans = Utils.findRequiredViewAsType(source, R.id.communityFans, "field 'itemFans'", TextView.class);
  }

  @Override
  public void unbind() {
    CommunityFriendsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes a repeated unbind hit the check above instead of
    // clearing twice.
    this.target = null;

    target.communityItem = null;
    target.itemImg = null;
    target.communityMessageNotification = null;
    target.itemName = null;
    target.itemFans = null;
  }
}
