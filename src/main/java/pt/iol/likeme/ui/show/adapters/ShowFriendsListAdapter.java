/*
 * Feeds a ListView with the user's friends under a single header row and turns a tap on a friend
 * into a chat selection. populate builds items from a header User followed by the friends, each
 * tagged through status; getItemViewType maps that tag to a title or friend row, and getView
 * inflates and fills the matching layout. Tapping a friend may clear the fragment's notification
 * flags, then posts a ChatSelectedEvent on the fragment's event bus and dismisses the fragment.
 */
package pt.iol.likeme.ui.show.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import pt.iol.likeme.R;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.ui.show.fragments.ShowChooseChatFragment;
import pt.iol.likeme.ui.show.model.ChatSelectedEvent;
import pt.iol.likeme.ui.utils.ContentText;

public final class ShowFriendsListAdapter extends ArrayAdapter<User> {

    private Context context;
    private LayoutInflater inflater;
    ShowChooseChatFragment fragment;
    /**
     * Rows shown by the list, header included; getCount and getView read this list, not the one
     * given to ArrayAdapter.
     */
    public List<User> items = new ArrayList<>();

    public ShowFriendsListAdapter(Context context, ShowChooseChatFragment fragment, List<User> friends) {
        super(context, R.layout.show_chat_list_item, friends);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;

        this.populate(friends);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Only the h_item tag gives a friend row (type 1); everything else, the header included,
        // is drawn as a title (type 0). A null status would throw on this String switch.
        switch (this.items.get(position).status) {
            case "h_item":
                type = 1;
                break;
            default:
                type = 0;
                break;
        }
        return type;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * Appends one header and then every friend, overwriting each friend's status with h_item in
     * place. An empty list adds nothing, not even the header, and since items is not cleared, a
     * second call appends another header and block.
     */
    public void populate(List<User> friends) {

        if (!friends.isEmpty()) {
            this.items.add(new User("-1", "h_title"));
        }

        for (int i = 0; i < friends.size(); i++) {
            User item = friends.get(i);
            item.status = "h_item";
            this.items.add(item);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);

        ViewHolder holder;
        TitleViewHolder titleHolder;

        final User item = items.get(position);
        switch (type) {
            case 1:
                // A fresh view is inflated on every call, so the passed-in view is never reused.
                view = this.inflater.inflate(R.layout.communities_item, parent, false);

                holder = new ViewHolder(view, fragment);
                view.setTag(holder);

                // Falls back to a bundled picture when the photo is null or empty.
                if (item.photo != null && item.photo.isEmpty() == false) {
                    Picasso.get().load(item.photo).into(holder.itemImg);
                } else {
                    Picasso.get().load(R.drawable.profile_no_pic).into(holder.itemImg);
                }


                // The arrow is hidden for the friend whose chat is currently shown and visible for
                // all others.
                if (fragment.showStateStore.getChatShown().id.equals(item.id)) {
                    holder.chatItemArrow.setVisibility(View.GONE);
                } else {
                    holder.chatItemArrow.setVisibility(View.VISIBLE);
                }

                holder.itemName.setVisibility(View.VISIBLE);
                holder.itemFans.setVisibility(View.GONE);

                holder.itemName.setText(item.name);

                // The unread badge is updated only under the chat_friends filter and only when the
                // layout contains it; otherwise it keeps the layout's own state.
                if (fragment.chatFilter.equals("chat_friends")) {

                    if (holder.communityMessageNotification != null) {
                        if (item.unread) {
                            holder.communityMessageNotification.setVisibility(View.VISIBLE);
                        } else {
                            holder.communityMessageNotification.setVisibility(View.GONE);
                        }
                    }
                }

                holder.chatListItem.setOnClickListener(v -> {
                    ShowChooseChatFragment fragment = ShowFriendsListAdapter.this.fragment;
                    String targetUserId = item.id;

                    // Clear the notification flags only when no other friend still has unread messages
                    boolean allOthersRead = true;
                    // Example: friends X unread and Y read; tapping X finds no other unread friend
                    // and clears the flags, while tapping Y leaves them because X is still unread.
                    // With friendItems null or empty the flags are not cleared.
                    if (fragment.friendItems != null && !fragment.friendItems.isEmpty()) {
                        for (User u : fragment.friendItems) {
                            if (!u.id.equals(targetUserId) && u.unread) {
                                allOthersRead = false;
                            }
                        }
                        if (allOthersRead) {
                            fragment.clearNotificationFlags();
                        }
                    }

                    // The event carries the friend's id and the kind friend, and the fragment is
                    // dismissed only after posting.
                    fragment.eventBus.post(
                            new ChatSelectedEvent(targetUserId, "friend")
                    );
                    fragment.dismiss();
                });
                break;
            case 0:
                view = this.inflater.inflate(R.layout.communities_title, parent, false);
                titleHolder = new TitleViewHolder(view, this.context, this.fragment);
                view.setTag(titleHolder);
                break;
        }

        return view;
    }


    public static class ViewHolder {

        @BindView(R.id.communityItem)
        RelativeLayout chatListItem;
        @BindView(R.id.communityMessageNotification)
        RelativeLayout communityMessageNotification;
        @BindView(R.id.communityImage)
        ImageView itemImg;
        @BindView(R.id.communityName)
        TextView itemName;
        @BindView(R.id.communityFans)
        TextView itemFans;
        @BindView(R.id.communityArrow)
        RelativeLayout chatItemArrow;

        public ViewHolder(View view, ShowChooseChatFragment fragment) {
            ButterKnife.bind(this, view);

            this.itemName.setTypeface(fragment.boldTypeface);
            this.itemFans.setTypeface(fragment.boldTypeface);
        }
    }

    /**
     * Holds the header text, whose wording depends only on chatFilter: highlights for chat_all,
     * friends-using-app for chat_friends, none otherwise. It stays visible and gets its own
     * background colour.
     */
    public static class TitleViewHolder {

        @BindView(R.id.communityTitle)
        TextView chatTitleText;


        public TitleViewHolder(View view, Context context, ShowChooseChatFragment fragment) {
            ButterKnife.bind(this, view);

            this.chatTitleText.setTypeface(fragment.boldTypeface);

            if (fragment.chatFilter.equals("chat_all")) {
                this.chatTitleText.setText(ContentText.getTextOrDefault(fragment.configCache, "COMMUNITIES_HIGHLIGHTS", context.getResources().getString(R.string.COMMUNITIES_HIGHLIGHTS)));
            } else if (fragment.chatFilter.equals("chat_friends")) {
                this.chatTitleText.setText(ContentText.getTextOrDefault(fragment.configCache, "COMMUNITIES_FRIENDS_USING_APP", context.getResources().getString(R.string.COMMUNITIES_FRIENDS_USING_APP)));
            }

            this.chatTitleText.setBackgroundColor(fragment.resolveColor(R.color.cFC0C81));
        }
    }
}
