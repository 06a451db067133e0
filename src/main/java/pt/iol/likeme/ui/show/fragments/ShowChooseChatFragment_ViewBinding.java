/*
 * Connects ShowChooseChatFragment to its layout: the constructor looks up nine views by id and
 * assigns them to the fragment's fields, and unbind clears those fields again. ButterKnife.bind in
 * the fragment uses this class for the fragment's @BindView fields.
 */
package pt.iol.likeme.ui.show.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

/**
 * Keeps the fragment until unbind, which releases it.
 */
public class ShowChooseChatFragment_ViewBinding implements Unbinder {
    private ShowChooseChatFragment target;

    public ShowChooseChatFragment_ViewBinding(ShowChooseChatFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view has the wrong type; the
        // field name in the message identifies which one failed.
        target.actionBarAll = Utils.findRequiredViewAsType(source, R.id.action_bar_all, "field 'actionBarAll'", RelativeLayout.class);
        target.actionBarAllText = Utils.findRequiredViewAsType(source, R.id.action_bar_all_text, "field 'actionBarAllText'", TextView.class);
        // findRequiredView does no cast, so the line fields take any View.
        target.actionBarAllLine = Utils.findRequiredView(source, R.id.action_bar_all_line, "field 'actionBarAllLine'");
        target.actionBarFriends = Utils.findRequiredViewAsType(source, R.id.action_bar_friends, "field 'actionBarFriends'", RelativeLayout.class);
        target.actionBarFriendsText = Utils.findRequiredViewAsType(source, R.id.action_bar_friends_text, "field 'actionBarFriendsText'", TextView.class);
        target.actionBarFriendsLine = Utils.findRequiredView(source, R.id.action_bar_friends_line, "field 'actionBarFriendsLine'");
        target.tabMessageNotification = Utils.findRequiredViewAsType(source, R.id.tab_message_notification, "field 'tabMessageNotification'", RelativeLayout.class);
        target.chatListRefresh = Utils.findRequiredViewAsType(source, R.id.chat_list_refresh, "field 'chatListRefresh'", SwipeRefreshLayout.class);
        target.chatList = Utils.findRequiredViewAsType(source, R.id.chat_list, "field 'chatList'", ListView.class);
    }

    @Override
    public void unbind() {
        ShowChooseChatFragment target = this.target;
        // A second unbind throws, because target was set to null on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actionBarAll = null;
        target.actionBarAllText = null;
        target.actionBarAllLine = null;
        target.actionBarFriends = null;
        target.actionBarFriendsText = null;
        target.actionBarFriendsLine = null;
        target.tabMessageNotification = null;
        target.chatListRefresh = null;
        target.chatList = null;
    }
}
