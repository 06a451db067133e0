/*
 * Binds the communityTitle TextView of a title row into
 * ShowChatListAdapter.TitleViewHolder.chatTitleText and clears it in unbind. Construction throws
 * through Butter Knife if the view is missing, and a second unbind call throws because target is
 * nulled first.
 */
package pt.iol.likeme.ui.show.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class ShowChatListAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private ShowChatListAdapter.TitleViewHolder target;

  public ShowChatListAdapter$TitleViewHolder_ViewBinding(
      ShowChatListAdapter.TitleViewHolder target, View source) {
    this.target = target;

    target.chatTitleText = Utils.findRequiredViewAsType(source, R.id.communityTitle, "field \'chatTitleText\'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowChatListAdapter.TitleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatTitleText = null;
  }
}
