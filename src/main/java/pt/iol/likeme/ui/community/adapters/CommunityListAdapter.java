/*
 * Turns a flat list of communities into sectioned rows. populate splits them by the highlight
 * flag, and addSection puts a title row before each non-empty group and stamps each community's
 * placeholder. getItemViewType maps those placeholder strings to four view types. getView inflates
 * a title or a community row on each call, and bindItem fills image, name, unread dot and the
 * shared click listener. A null placeholder makes the type switch throw NullPointerException.
 */
package pt.iol.likeme.ui.community.adapters;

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
import pt.iol.likeme.model.community.Community;
import pt.iol.likeme.ui.community.fragments.CommunitiesFragment;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Adapter of the communities tab: highlighted communities first, then the others, each section
 * under its title. The same rows as the show's chat list (ShowChatListAdapter), with the unread
 * dot of each community.
 */
public final class CommunityListAdapter extends ArrayAdapter<Community> {

    private Context context;
    private LayoutInflater inflater;
    private CommunitiesFragment fragment;
    /**
     * Rows actually shown, header rows included. getCount and getView read this list, not the one
     * handed to super.
     */
    public List<Community> items = new ArrayList<>();
    /**
     * Set on every community row; the row's tag is the community id.
     */
    public View.OnClickListener onItemClickListener;

    public CommunityListAdapter(Context context, CommunitiesFragment fragment, List<Community> communities) {
        // Inherited methods such as getItem still index this original list, whose positions differ
        // from those of items because of the title rows.
        super(context, R.layout.communities_item, communities);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;

        // Filled once here; later calls to populate append to items rather than replace it.
        this.populate(communities);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, 0 to 3; ListView sizes its recycle pools
        // by this count.
        return 4;
    }

    /**
     * 0 = highlights title, 1 = highlighted community, 2 = other communities title, 3 = other
     * community.
     */
    @Override
    public int getItemViewType(int position) {
        // A null placeholder throws NullPointerException in this switch; h_title and any other
        // unlisted string fall to default and give 0.
        switch (this.items.get(position).placeholder) {
            case "h_item":
                return 1;
            case "c_title":
                return 2;
            case "c_item":
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * Appends the communities, highlighted ones first, keeping their order within each section.
     * [A highlighted, B, C] gives [h_title, A, c_title, B, C].
     */
    public void populate(List<Community> communities) {
        List<Community> highlights = new ArrayList<>();
        List<Community> others = new ArrayList<>();

        for (Community community : communities) {
            if (community.highlight) {
                highlights.add(community);
            } else {
                others.add(community);
            }
        }

        // Both sections append to items without clearing it, so calling populate twice repeats
        // both titles.
        this.addSection(highlights, "h_title", "h_item");
        this.addSection(others, "c_title", "c_item");
    }

    private void addSection(List<Community> communities, String title, String placeholder) {
        // A section title is added only when the section has at least one community.
        if (!communities.isEmpty()) {
            this.items.add(new Community(title));
        }
        for (Community community : communities) {
            // Mutates the caller's Community objects, so the same objects used elsewhere carry
            // this placeholder too.
            community.placeholder = placeholder;
            this.items.add(community);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);
        final Community item = items.get(position);

        // Types 1 and 3 share the community row layout; 0 and 2 share the title layout and are
        // told apart by the type passed to TitleViewHolder.
        if (type == 1 || type == 3) {
            view = this.inflater.inflate(R.layout.communities_item, parent, false);
            ViewHolder holder = new ViewHolder(view, fragment);
            view.setTag(holder);
            this.bindItem(holder, item);
        } else {
            view = this.inflater.inflate(R.layout.communities_title, parent, false);
            view.setTag(new TitleViewHolder(view, this.context, this.fragment, type));
        }
        return view;
    }

    private void bindItem(ViewHolder holder, final Community item) {
        // There is no fallback drawable here, unlike the friends adapter; item.image goes to
        // Picasso as it is.
        Picasso.get().load(item.image).into(holder.itemImg);

        holder.itemName.setText(item.name);
        // As in the community thread and the show's chat list, the fans count is not shown.
        holder.itemFans.setVisibility(View.GONE);
        // Only highlights hide the name; rows are never recycled, so a normal row never inherits
        // this GONE state.
        if (item.highlight) {
            // Highlighted rows show the image only, as in the show's chat list.
            holder.itemName.setVisibility(View.GONE);
        }

        // Here unread is a count: any value above zero shows the dot, and zero or a negative value
        // hides it.
        holder.communityMessageNotification.setVisibility(item.unread > 0 ? View.VISIBLE : View.GONE);

        // If no listener is set before getView runs, rows get neither a tag nor a click handler;
        // setting it later affects only rows built afterwards.
        if (onItemClickListener != null) {
            holder.communityItem.setTag(item.id);
            holder.communityItem.setOnClickListener(this.onItemClickListener);
        }
    }

    /**
     * Field names must match what CommunityListAdapter$ViewHolder_ViewBinding assigns, which is
     * why they are package-private.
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
            this.itemName.setTypeface(fragment.boldTypeface);
        }
    }

    /**
     * Type 0 is the highlights title and type 2 the other communities title.
     */
    public static class TitleViewHolder {

        @BindView(R.id.communityTitle)
        TextView titleText;

        public TitleViewHolder(View view, Context ctx, CommunitiesFragment fragment, int type) {
            ButterKnife.bind(this, view);
            this.titleText.setTypeface(fragment.boldTypeface);

            // Any type other than 0 gets the other chats title, so types 1 and 3, which getView
            // never passes, would get it too.
            if (type == 0) {
                this.titleText.setText(ContentText.getTextOrDefault(fragment.configCache, "COMMUNITIES_HIGHLIGHTS", ctx.getResources().getString(R.string.COMMUNITIES_HIGHLIGHTS)));
            } else {
                this.titleText.setText(ContentText.getTextOrDefault(fragment.configCache, "COMMUNITIES_OTHER_CHATS", ctx.getResources().getString(R.string.COMMUNITIES_OTHER_CHATS)));
            }
        }
    }
}
