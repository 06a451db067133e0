/*
 * Feeds a list view with community or chat messages from its own ordered list, which getCount and
 * getView read. Callers fill that list through addMessages and the append, update and trim
 * methods, and the newest entries sit at the end, where appendNewerMessages compares timestamps.
 * For each position, getView picks one of four row layouts from getItemViewType and wraps the row
 * in a ViewHolder that binds views and sets typefaces. It then fills the text, links, avatar or
 * post thumbnail and a time label. The second constructor turns on chat mode, which uses a
 * different default layout, never marks rows as the user's own and always shows the clock time.
 */
package pt.iol.likeme.ui.community.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.iol.likeme.R;
import pt.iol.likeme.model.community.CommunityMessage;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.show.fragments.ShowFragment;
import pt.iol.likeme.ui.utils.DateFormatter;

public final class CommunityMessagesAdapter extends ArrayAdapter<CommunityMessage> {
    private Context context;
    private Fragment fragment;
    private List<CommunityMessage> messages;
    private int layoutResId;
    private String currentUserId;
    /**
     * Callers assign this listener directly, and only post rows (type 3) receive it.
     */
    public View.OnClickListener onItemClickListener;
    private boolean chatMode = false;
    private boolean hideMedia = false;

    public CommunityMessagesAdapter(Context context, Fragment fragment, ArrayList<CommunityMessage> messages, String currentUserId) {
        // The list passed to the superclass is not what rows are drawn from; getCount and getView
        // read this.messages, which addMessages fills below.
        super(context, R.layout.community_message_other, messages);

        this.context = context;
        this.fragment = fragment;
        this.chatMode = false;
        this.hideMedia = false;
        layoutResId = R.layout.community_message_other;
        this.currentUserId = currentUserId;

        this.messages = new ArrayList<>();

        addMessages(messages, true);
    }

    /**
     * Chat-mode constructor; hideMedia hides avatars here and, for a ShowFragment, makes the row
     * text white.
     */
    public CommunityMessagesAdapter(Context context, Fragment fragment, ArrayList<CommunityMessage> messages, String currentUserId, boolean hideMedia) {
        super(context, R.layout.show_chat_item, messages);

        this.context = context;
        this.fragment = fragment;
        this.chatMode = true;
        this.hideMedia = hideMedia;
        layoutResId = R.layout.show_chat_item;
        this.currentUserId = currentUserId;

        this.messages = new ArrayList<>();

        addMessages(messages, true);
    }

    /**
     * Replaces the list with a new empty one and leaves any list that was passed in untouched.
     */
    public final void clearMessages() {
        messages = new ArrayList<>();
    }

    /**
     * Both branches put later input items earlier in the list. With replace, [A,B,C]
     * replaces the list as [C,B,A]. Without it, each item goes to index 0, so [D,E] ahead of
     * [C,B,A] gives [E,D,C,B,A].
     */
    public final void addMessages(final List<CommunityMessage> messagesToAdd, boolean replace) {
        if (replace) {
            this.messages = new ArrayList<>();
            for (int i = messagesToAdd.size() - 1; i >= 0; i--) {
                this.messages.add(messagesToAdd.get(i));
            }
        } else {
            for (int i = 0; i < messagesToAdd.size(); i++) {
                this.messages.add(0, messagesToAdd.get(i));
            }
        }
    }

    /**
     * Walks the input from its last item to its first and compares each item with the current last
     * row, which may be one just appended. Example: the list ends at 10:00 and the input is
     * [10:05, 09:50, 10:02]. 10:02 is after 10:00 and is added; 09:50 is not after 10:02 and is
     * dropped; 10:05 is added.
     */
    public final void appendNewerMessages(final List<CommunityMessage> messagesToAdd) {
        for (int i = messagesToAdd.size() - 1; i >= 0; i--) {
            final CommunityMessage message = messagesToAdd.get(i);
            Date newDate = DateFormatter.parseDate(message.timestamp);
            // The epoch is the bound when the list is empty, so any message dated after it is
            // accepted.
            Date lastDate = new Date(0L);
            // Only messages newer than the newest row shown are appended.
            if (this.messages.size() > 0) {
                lastDate = DateFormatter.parseDate(getLastMessageDate());
            }
            if (newDate.after(lastDate)) {
                this.messages.add(this.getCount(), message);
            }
        }
    }

    public final void addNewMessage(final CommunityMessage message) {
        this.messages.add(this.getCount(), message);

        // Keep only the 100 most recent messages
        if (messages.size() > 100) {
            // Removing from the highest index down keeps the lower indices in place. Example: with
            // 103 rows the loop removes indices 2, 1 and 0, which leaves 100.
            for (int i = this.messages.size() - 101; i >= 0; i--) {
                this.messages.remove(i);
            }
        }
    }

    /**
     * The concatenation yields the text "null" for a null timestamp, and an empty list makes
     * get(-1) throw.
     */
    public final String getLastMessageDate() {
        return "" + this.messages.get(this.messages.size() - 1).timestamp;
    }

    public final void appendMessage(final CommunityMessage message) {
        this.messages.add(this.getCount(), message);
    }

    /**
     * Rows with a null id are skipped, and every row whose id matches gets the new text, not only
     * the first.
     */
    public final void updateMessage(final CommunityMessage message) {
        for (int i = this.getCount() - 1; i >= 0; i--) {
            final String messageId = this.messages.get(i).id;
            if (messageId != null && messageId.equals(message.id)) {
                this.messages.get(i).id = message.id;
                this.messages.get(i).message = message.message;
            }
        }
    }

    public final void updateLastMessageId(final CommunityMessage message) {
        // Requires a non-empty list. It overwrites the id and time of the last entry only.
        this.messages.get(this.getCount() - 1).id = message.id;
        this.messages.get(this.getCount() - 1).timestamp = message.timestamp;
    }

    @Override
    public final int getCount() {
        return this.messages.size();
    }

    @Override
    public final int getViewTypeCount() {
        // Four types match the values 0 to 3 that getItemViewType returns for post and text
        // messages.
        return 4;
    }

    // 3 = post, 2 = admin message, 1 = own message, 0 = other users' message
    @Override
    public final int getItemViewType(final int position) {
        // type must be non-null, and for text messages user.id must be too, because equals is
        // called on them. In chat mode the user's own messages fall through to 0.
        if (this.messages.get(position).type.equals("post"))
            return 3;
        else if (this.messages.get(position).type.equals("text")) {
            if (this.messages.get(position).user.id.equals("1"))
                return 2;
            else if (this.messages.get(position).user.id.equals(currentUserId) && !chatMode)
                return 1;
            else
                return 0;
        } else {
            return -1;
        }
    }

    @Override
    public final View getView(final int position, View view, final ViewGroup viewGroup) {
        final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        final CommunityMessage message = this.messages.get(position);
        final int type = this.getItemViewType(position);

        // convertView is never reused; a fresh row is inflated each time. A type other than post
        // or text (-1) gets a plain row of the adapter's layout.
        switch (type) {
            case 0: {
                view = inflater.inflate(R.layout.community_message_other, null, false);
                break;
            } case 1: {
                view = inflater.inflate(R.layout.community_message_user, null, false);
                break;
            } case 2: {
                view = inflater.inflate(R.layout.community_message_admin, null, false);
                break;
            } case 3: {
                view = inflater.inflate(R.layout.community_message_post, null, false);
                break;
            } default: {
                view = inflater.inflate(layoutResId, null, false);
                break;
            }
        }

        // The fresh row starts with no click listener; only post rows attach one, on messageItem.
        if (view != null) view.setOnClickListener(null);

        // The holder is built on every call, so typefaces and colors are applied again each time a
        // row is drawn.
        final ViewHolder vHolder = new ViewHolder(view, this.fragment, this.hideMedia);

        String user = "";
        String userInfo;

        switch (type) {
            case 0: case 2: {
                if (vHolder.messageContent != null) vHolder.messageContent.setText(message.message);
                
                // Links are made clickable only when the text contains the quoted substring and an
                // http or https scheme; other text stays plain.
                if (message.message != null) if (message.message.contains(".news.example")) if (message.message.contains("https://") || message.message.contains("http://")) {
                    vHolder.messageContent.setLinkTextColor(Color.BLUE);
                    Linkify.addLinks(vHolder.messageContent, Linkify.WEB_URLS);
                    vHolder.messageContent.setMovementMethod(LinkMovementMethod.getInstance());
                }

                if (message.message != null) if (message.message.contains(".news.example")) if (message.message.contains("https://") || message.message.contains("http://")) {
                    vHolder.messageContent.setMovementMethod(LinkMovementMethod.getInstance());
                }

                // The label is the name followed by " @" and the user name, for example "Name
                // @handle". The user name is added only when name is non-null.
                if (message.user != null) {
                    if (message.user.name != null) {
                        final String realName = message.user.name;
                        if (!realName.isEmpty()) user += realName;
                        if (message.user.userName != null) if (!message.user.userName.isEmpty()) user += " @" + message.user.userName;
                    }

                    if (vHolder.messageImage != null) {
                        vHolder.messageImage.setVisibility(View.VISIBLE);
                        // The avatar is the user's photo URL if there is one. Otherwise type 2
                        // gets the banner drawable and other rows get the no-picture drawable.
                        if (message.user.photo != null && !message.user.photo.isEmpty()) Picasso.get().load(message.user.photo).into(vHolder.messageImage);
                        else if (type == 2) Picasso.get().load(R.drawable.banner).into(vHolder.messageImage);
                        else Picasso.get().load(R.drawable.profile_no_pic).into(vHolder.messageImage);

                        // The image is loaded first and then hidden, so in chat mode with
                        // hideMedia no avatar shows.
                        if (chatMode && this.hideMedia) vHolder.messageImage.setVisibility(View.GONE);
                    }
                }
                break;
            }

            // Own messages set no name or avatar, so user stays empty and the label becomes a
            // space followed by the time.
            case 1: {
                if (vHolder.messageContent != null) vHolder.messageContent.setText(message.message);
                
                if (message.message != null) if (message.message.contains(".news.example")) if (message.message.contains("https://") || message.message.contains("http://")) {
                    vHolder.messageContent.setLinkTextColor(Color.BLUE);
                    Linkify.addLinks(vHolder.messageContent, Linkify.WEB_URLS);
                    vHolder.messageContent.setMovementMethod(LinkMovementMethod.getInstance());
                }

                break;
            }

            case 3: {
                if (vHolder.messageContent != null) vHolder.messageContent.setText(message.post.text);
                // A placeholder drawable fills messageImage on every post row.
                if (vHolder.messageImage != null) Picasso.get().load(R.drawable.placeholder_09).into(vHolder.messageImage);

                // media must be a JSON array, and only the "thumb" string of its first element is
                // shown.
                if (message.post.media != null) {
                    final JsonArray attachments = message.post.media.getAsJsonArray();
                    if (attachments.size() > 0) {
                        final String imageUrl = attachments.get(0).getAsJsonObject().get("thumb").getAsString();
                        Picasso.get().load(imageUrl).into(vHolder.messagePostImage);
                    }
                }

                if (this.onItemClickListener != null) if (message.post != null) if (vHolder.messageItem != null) {
                    // The tag carries the post id, so the one shared listener can tell which post
                    // was tapped.
                    vHolder.messageItem.setTag(message.post.id);
                    vHolder.messageItem.setOnClickListener(this.onItemClickListener);
                }
                break;
            }

            default: {
                break;
            }
        }

        // The label uses message.date, while ordering in appendNewerMessages uses
        // message.timestamp.
        final Date messageDate = DateFormatter.parseDate(message.date);
        String updateTime = "";

        try {
            // If formatting throws, the error is logged and updateTime stays empty, so the label
            // ends with a trailing space.
            updateTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(DateFormatter.parseDate(message.date));
        } catch (Exception e) {
            Log.e("Like Me", "parseDateStringWithFormat", e);
        }

        // Chat mode always shows HH:mm. Otherwise a message from today shows HH:mm, as in "Name
        // @handle 14:05", and older ones show DateFormatter.formatDate of the date.
        if (this.chatMode) userInfo = user + " " + updateTime;
        else {
            if (DateUtils.isToday(messageDate.getTime())) userInfo = user + " " + updateTime;
            else userInfo = user + " " + DateFormatter.formatDate(message.date);
        }

        if (vHolder.messageUserInfo != null) vHolder.messageUserInfo.setText(userInfo);

        return view;
    }

    /**
     * Holds a row's views and, once bound, applies typefaces from the fragment. Only BaseFragment
     * and ShowFragment are handled; any other fragment leaves the default typeface.
     */
    static class ViewHolder {
        @BindView(R.id.communityMessageUserInfo) TextView messageUserInfo;
        @BindView(R.id.communityMessageContent) TextView messageContent;
        @BindView(R.id.communityMessageImage) ImageView messageImage;
        @BindView(R.id.communityMessagePostImage) ImageView messagePostImage;
        @BindView(R.id.messageItem) RelativeLayout messageItem;

        public ViewHolder(final View view, Fragment fragment, boolean hideMedia) {
            ButterKnife.bind(this, view);

            if (fragment instanceof BaseFragment) {
                if (this.messageUserInfo != null) this.messageUserInfo.setTypeface(((BaseFragment) fragment).boldTypeface);
                if (this.messageContent != null) this.messageContent.setTypeface(((BaseFragment) fragment).regularTypeface);
            } else if (fragment instanceof ShowFragment) {
                if (this.messageUserInfo != null) this.messageUserInfo.setTypeface(((ShowFragment) fragment).boldTypeface);
                if (this.messageContent != null) this.messageContent.setTypeface(((ShowFragment) fragment).regularTypeface);

                // White text applies only to a ShowFragment with hideMedia set.
                if (hideMedia) {
                    if (this.messageUserInfo != null) this.messageUserInfo.setTextColor(((ShowFragment) fragment).getWhiteColor());
                    if (this.messageContent != null) this.messageContent.setTextColor(((ShowFragment) fragment).getWhiteColor());
                }
            }
        }
    }
}
