/*
 * Assigns ShowFragment's eleven view fields, including a JWPlayerView, from a layout by id and
 * clears them on unbind. ButterKnife.bind uses this class for those @BindView fields.
 */
package pt.iol.likeme.ui.show.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.longtailvideo.jwplayer.JWPlayerView;

import pt.iol.likeme.R;

/**
 * Keeps the fragment until unbind, which sets this field to null.
 */
public class ShowFragment_ViewBinding implements Unbinder {
    private ShowFragment target;

    public ShowFragment_ViewBinding(ShowFragment target, View source) {
        this.target = target;

        // Each typed lookup throws if the id is missing from source or the view is not of the
        // given class, and the message names the field.
        target.playerView = Utils.findRequiredViewAsType(source, R.id.player, "field 'playerView'", JWPlayerView.class);
        target.closeButton = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'closeButton'", ImageView.class);
        target.settingsButton = Utils.findRequiredViewAsType(source, R.id.settings_button, "field 'settingsButton'", ImageView.class);
        target.tabMessageNotification = Utils.findRequiredViewAsType(source, R.id.tab_message_notification, "field 'tabMessageNotification'", RelativeLayout.class);
        target.voteButton = Utils.findRequiredViewAsType(source, R.id.vote_button, "field 'voteButton'", RelativeLayout.class);
        target.voteButtonText = Utils.findRequiredViewAsType(source, R.id.vote_button_text, "field 'voteButtonText'", TextView.class);
        target.chatInput = Utils.findRequiredViewAsType(source, R.id.chat_input, "field 'chatInput'", RelativeLayout.class);
        target.commentText = Utils.findRequiredViewAsType(source, R.id.comment_text, "field 'commentText'", EditText.class);
        target.commentSend = Utils.findRequiredViewAsType(source, R.id.comment_send, "field 'commentSend'", TextView.class);
        target.chatList = Utils.findRequiredViewAsType(source, R.id.chat_list, "field 'chatList'", ListView.class);
        // playerClick is looked up without a cast, so any View type fits it.
        target.playerClick = Utils.findRequiredView(source, R.id.player_click, "field 'playerClick'");
    }

    @Override
    public void unbind() {
        ShowFragment target = this.target;
        // Calling unbind twice throws, because target was cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.playerView = null;
        target.closeButton = null;
        target.settingsButton = null;
        target.tabMessageNotification = null;
        target.voteButton = null;
        target.voteButtonText = null;
        target.chatInput = null;
        target.commentText = null;
        target.commentSend = null;
        target.chatList = null;
        target.playerClick = null;
    }
}
