/*
 * Builds the rows of the friends list. The constructor hands the friends to addItems, which puts a
 * title row first and tags each friend h_item, and getView inflates either the title layout or a
 * friend row from items. A friend row shows photo, name and unread dot. Its click checks the
 * fragment's own friends list for other unread chats, clears the fragment's notification
 * preferences when none remain, then posts a CommunityFragment for that friend. addItems rewrites
 * each User's status in place, so the caller's objects change too.
 */
package pt.iol.likeme.ui.community.adapters;

import android.content.Context;
import android.os.Bundle;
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
import pt.iol.likeme.ui.community.fragments.CommunitiesFragment;
import pt.iol.likeme.ui.community.fragments.CommunityFragment;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Adapter of the communities tab's friends list: the Facebook friends who use the app, under one
 * title. Tapping a friend opens the private chat with them. The same rows as the show's friends
 * list (ShowFriendsListAdapter).
 */
public final class CommunityFriendsAdapter extends ArrayAdapter<User> {

    private Context context;
    private LayoutInflater inflater;
    private CommunitiesFragment fragment;
    /**
     * Rows shown, title row included. getCount and getView read this list.
     */
    public List<User> items = new ArrayList<>();

    public CommunityFriendsAdapter(Context context, CommunitiesFragment fragment, List<User> friends) {
        // Inherited ArrayAdapter methods not overridden here, such as getItem, index this friends
        // list, which has no title row, so their positions are one behind those of items.
        super(context, R.layout.communities_item, friends);
        this.context = context;
        // Fetched once here and reused by every getView call.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;

        this.addItems(friends);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the values getItemViewType returns, 0 and 1; ListView keeps one recycle pool
        // per type.
        return 2;
    }

    /**
     * 1 for a friend row (status h_item), 0 for the title row.
     */
    @Override
    public int getItemViewType(int position) {
        // equals is called on the literal, so a null status counts as a title row instead of
        // throwing.
        return "h_item".equals(this.items.get(position).status) ? 1 : 0;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * Appends the friends under a title row (id -1); each friend's status becomes h_item.
     */
    public void addItems(List<User> friends) {
        // An empty list adds nothing, not even the title row; each non-empty call adds its own
        // title, so two calls give two titles.
        if (!friends.isEmpty()) {
            this.items.add(new User("-1", "h_title"));
        }
        for (User user : friends) {
            // Overwrites the caller's User objects in place, so whatever status they carried
            // before is lost.
            user.status = "h_item";
            this.items.add(user);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final User item = items.get(position);

        // Both branches inflate a new layout on every call and ignore the recycled view argument,
        // so a holder from a previous row is never reused.
        if (getItemViewType(position) == 0) {
            view = this.inflater.inflate(R.layout.communities_title, parent, false);
            // The holder's constructor sets the title text and typeface, so this row needs no
            // further setup.
            view.setTag(new TitleViewHolder(view, this.context, this.fragment));
            return view;
        }

        view = this.inflater.inflate(R.layout.communities_item, parent, false);
        ViewHolder holder = new ViewHolder(view, fragment);
        view.setTag(holder);

        // A null or empty photo falls back to the bundled no-picture drawable.
        if (item.photo != null && !item.photo.isEmpty()) {
            // Picasso fetches the image off the main thread and sets it into itemImg when it is
            // ready.
            Picasso.get().load(item.photo).into(holder.itemImg);
        } else {
            Picasso.get().load(R.drawable.profile_no_pic).into(holder.itemImg);
        }

        holder.itemName.setText(item.name);
        holder.itemFans.setVisibility(View.GONE);
        // Follows the User's unread flag at the time the row is built; a later change shows only
        // once getView runs again for this position.
        holder.communityMessageNotification.setVisibility(item.unread ? View.VISIBLE : View.GONE);

        holder.communityItem.setOnClickListener(v -> {
            // Clear the notification flags only when no other friend still has unread messages
            boolean allOthersRead = true;
            // A null or empty friends list skips the check entirely, so the preferences are not
            // cleared in that case.
            if (fragment.friends != null && !fragment.friends.isEmpty()) {
                for (User u : fragment.friends) {
                    // A friend with a null id throws NullPointerException here, because equals is
                    // called on u.id.
                    if (!u.id.equals(item.id) && u.unread) {
                        allOthersRead = false;
                    }
                }
                // With friends A (unread) and B, tapping A leaves allOthersRead true and clears
                // the preferences, while tapping B finds A unread and keeps them.
                if (allOthersRead) {
                    fragment.clearNotificationPrefs();
                }
            }

            // A friend's thread is private: any type other than "public", titled with the name.
            Bundle b = new Bundle();
            b.putString("communityId", item.id);
            b.putString("communityType", "friend");
            b.putString("communityName", item.name);
            CommunityFragment communityFragment = new CommunityFragment();
            communityFragment.setArguments(b);

            // The adapter only builds the target; postFragmentEvent receives it, and nothing here
            // adds it to a FragmentManager.
            fragment.postFragmentEvent(communityFragment);
        });
        return view;
    }

    /**
     * Field names must match those that CommunityFriendsAdapter$ViewHolder_ViewBinding assigns;
     * they are package-private so that class, in the same package, can set them.
     */
    public static class ViewHolder {

        @BindView(R.id.communityItem)
        RelativeLayout communityItem;
        @BindView(R.id.communityImage)
        ImageView itemImg;
        @BindView(R.id.communityMessageNotification)
        RelativeLayout communityMessageNotification;
        @BindView(R.id.communityName)
        TextView itemName;
        @BindView(R.id.communityFans)
        TextView itemFans;

        public ViewHolder(View view, CommunitiesFragment fragment) {
            ButterKnife.bind(this, view);
            // The fragment's typeface is applied once per row, when its holder is created.
            this.itemName.setTypeface(fragment.boldTypeface);
        }
    }

    public static class TitleViewHolder {

        @BindView(R.id.communityTitle)
        TextView titleText;

        public TitleViewHolder(View view, Context context, CommunitiesFragment fragment) {
            ButterKnife.bind(this, view);
            this.titleText.setTypeface(fragment.boldTypeface);
            // configCache and the COMMUNITIES_FRIENDS_USING_APP key go to
            // ContentText.getTextOrDefault, with the bundled string of the same name as its
            // default.
            this.titleText.setText(ContentText.getTextOrDefault(fragment.configCache, "COMMUNITIES_FRIENDS_USING_APP", context.getResources().getString(R.string.COMMUNITIES_FRIENDS_USING_APP)));
        }
    }
}
