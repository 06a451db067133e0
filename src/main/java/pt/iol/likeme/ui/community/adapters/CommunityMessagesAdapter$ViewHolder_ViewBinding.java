/*
 * Binds the five view fields of a CommunityMessagesAdapter.ViewHolder to views looked up by id in
 * a row, and clears them again. The constructor fills the fields and unbind sets the same fields
 * back to null, so the two must list the same set.
 */
package pt.iol.likeme.ui.community.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class CommunityMessagesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CommunityMessagesAdapter.ViewHolder target;

  public CommunityMessagesAdapter$ViewHolder_ViewBinding(CommunityMessagesAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup must find a view of the given class under that id, and the quoted field name
    // identifies which binding failed.
    target.messageUserInfo = Utils.findRequiredViewAsType(source, R.id.communityMessageUserInfo, "field 'messageUserInfo'", TextView.class);
    target.messageContent = Utils.findRequiredViewAsType(source, R.id.communityMessageContent, "field 'messageContent'", TextView.class);
    target.messageImage = Utils.findRequiredViewAsType(source, R.id.communityMessageImage, "field 'messageImage'", ImageView.class);
    target.messagePostImage = Utils.findRequiredViewAsType(source, R.id.communityMessagePostImage, "field 'messagePostImage'", ImageView.class);
    target.messageItem = Utils.findRequiredViewAsType(source, R.id.messageItem, "field 'messageItem'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CommunityMessagesAdapter.ViewHolder target = this.target;
    // A binding can be cleared once, because the first unbind nulls target and any later call
    // reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageUserInfo = null;
    target.messageContent = null;
    target.messageImage = null;
    target.messagePostImage = null;
    target.messageItem = null;
  }
}
