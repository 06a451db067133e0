/*
 * Feeds a ListView of chats by splitting the given Community list into highlighted chats and the
 * rest, with a header row before each non-empty group. populate tags every entry through its
 * placeholder field, getItemViewType turns that tag into one of four view types, and getView
 * inflates either a title row (TitleViewHolder) or a chat row (ViewHolder filled by bindItem). Row
 * content reads state from the fragment: the chat currently shown, the chat filter, the text cache
 * and the bold typeface. Chat row clicks go to the externally assigned itemClickListener, which
 * gets the chat id from the view tag.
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
import pt.iol.likeme.model.community.Community;
import pt.iol.likeme.ui.show.fragments.ShowChooseChatFragment;
import pt.iol.likeme.ui.utils.CompactNumbers;
import pt.iol.likeme.ui.utils.ContentText;

/**
 * Adapter to show the list of chats available
 */
public final class ShowChatListAdapter extends ArrayAdapter<Community> {

    private Context context;
    private LayoutInflater inflater;
    private ShowChooseChatFragment fragment;
    /**
     * Display list used for count, view types and rows; it holds header entries as well as chats,
     * so its size can exceed the list passed in.
     */
    public List<Community> items = new ArrayList<>();
    /**
     * Must be assigned before rows are built, because bindItem attaches it only when it is
     * non-null.
     */
    public View.OnClickListener itemClickListener;

    /**
     * get an instance of the adapter
     *
     * @param context   current context
     * @param fragment  current viewing fragment
     * @param chats     initial list to show
     */
    public ShowChatListAdapter(Context context, ShowChooseChatFragment fragment, List<Community> chats) {
        // The list handed to ArrayAdapter is not the one displayed; getCount and getView read
        // items instead.
        super(context, R.layout.show_chat_list_item, chats);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;

        this.populate(chats);
    }

    @Override
    public int getViewTypeCount() {
        // Must stay greater than the largest value getItemViewType returns (3), since ListView
        // expects view types in the range 0 to count minus 1.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Mapping is h_title 0, h_item 1, c_title 2, c_item 3; any other value falls back to 0 and
        // is drawn as a highlights title. A null placeholder would throw, as a switch on a null
        // String raises NullPointerException.
        switch (this.items.get(position).placeholder) {
            case "c_title":
                type = 2;
                break;
            case "c_item":
                type = 3;
                break;
            case "h_title":
                type = 0;
                break;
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
     * Populate the list of elements
     *
     * @param chats items to show
     */
    public void populate(List<Community> chats) {
        // Splits chats by highlight flag keeping their relative order, then appends highlights
        // before others. Example: [A highlighted, B, C] gives items [h_title, A, c_title, B, C]
        // with types 0, 1, 2, 3, 3. items is appended to and never cleared here, so each call adds
        // its own headers after what is already there.
        List<Community> highlights = new ArrayList<>();
        List<Community> others = new ArrayList<>();

        for (Community chat : chats) {
            if (chat.highlight) {
                highlights.add(chat);
            } else {
                others.add(chat);
            }
        }

        this.addHighlights(highlights);
        this.addOthers(others);
    }

    /**
     * Populate list of highlights
     *
     * @param chats items to show
     */
    private void addHighlights(List<Community> chats) {
        if (!chats.isEmpty()) {
            this.items.add(new Community("h_title"));
        }

        for (int i = 0; i < chats.size(); i++) {
            Community item = chats.get(i);
            // Tags the caller's objects in place; this tag is what getItemViewType reads to choose
            // the row type.
            item.placeholder = "h_item";
            this.items.add(item);
        }
    }

    /**
     * Populate list of other chats
     *
     * @param chats items to show
     */
    private void addOthers(List<Community> chats) {
        if (!chats.isEmpty()) {
            this.items.add(new Community("c_title"));
        }

        for (int i = 0; i < chats.size(); i++) {
            Community item = chats.get(i);
            item.placeholder = "c_item";
            this.items.add(item);
        }
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Each call inflates a fresh view and ignores the recycled one passed in, so every row is
        // rebuilt from scratch.
        int type = getItemViewType(position);

        ViewHolder holder;
        TitleViewHolder titleHolder;

        final Community item = items.get(position);
        switch (type) {
            case 1:
                view = this.inflater.inflate(R.layout.show_chat_list_item, parent, false);

                holder = new ViewHolder(view, fragment);
                view.setTag(holder);

                this.bindItem(holder, item);
                break;
            case 3:
                view = this.inflater.inflate(R.layout.show_chat_list_item, parent, false);

                holder = new ViewHolder(view, fragment);
                view.setTag(holder);

                this.bindItem(holder, item);
                break;
            case 0:
            case 2:
                view = this.inflater.inflate(R.layout.show_chat_list_title, parent, false);
                // The type is passed on so TitleViewHolder picks the highlights wording (0) or the
                // other-chats wording (2).
                titleHolder = new TitleViewHolder(view, this.context, this.fragment, type);
                view.setTag(titleHolder);
                break;
        }

        return view;
    }

    /**
     * populate each item
     *
     * @param holder View holder
     * @param item   Item to show
     */
    private void bindItem(ViewHolder holder, final Community item) {

        Picasso.get().load(item.image).into(holder.itemImg);

        // The arrow is hidden on the row of the chat the fragment is already showing and visible
        // on every other row.
        if (fragment.showStateStore.getChatShown().id.equals(item.id)) {
            holder.chatItemArrow.setVisibility(View.GONE);
        } else {
            holder.chatItemArrow.setVisibility(View.VISIBLE);
        }

        holder.itemName.setText(item.name);

        // Non-highlighted chats get a fans label with singular wording when likesCount is exactly
        // 1 and plural otherwise, the count compacted and the text upper-cased; the label view
        // itself is set GONE.
        if (!item.highlight) {

            holder.itemFans.setVisibility(View.GONE);

            if (item.likesCount == 1) {
                holder.itemFans.setText(ContentText.formatTextOrDefault(fragment.configCache, "CONTESTANT_FAN", fragment.getResources().getString(R.string.CONTESTANT_FAN), CompactNumbers.formatCompact(item.likesCount)).toUpperCase());
            } else {
                holder.itemFans.setText(ContentText.formatTextOrDefault(fragment.configCache, "CONTESTANT_FANS", fragment.getResources().getString(R.string.CONTESTANT_FANS), CompactNumbers.formatCompact(item.likesCount)).toUpperCase());
            }
        } else {
            // Highlighted rows hide both name and fans text, leaving the image and arrow as the
            // row's content.
            holder.itemName.setVisibility(View.GONE);
            holder.itemFans.setVisibility(View.GONE);
        }

        if (itemClickListener != null) {
            // The chat id travels in the container's tag so one shared listener can tell which row
            // was clicked.
            holder.chatListItem.setTag(item.id);
            holder.chatListItem.setOnClickListener(this.itemClickListener);
        }
    }

    /**
     * Holds the views of a chat row; the constructor binds them with Butter Knife, which needs
     * every annotated id in the inflated layout, then gives both text views the fragment's bold
     * typeface.
     */
    public static class ViewHolder {

        @BindView(R.id.communityMessageNotification)
        RelativeLayout communityMessageNotification;
        @BindView(R.id.communityItem)
        RelativeLayout chatListItem;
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
     * Holds the section title. Its text follows type and the fragment's chatFilter: highlights or
     * friends-using-app wording for type 0, other chats or other friends for type 2, and no text
     * for any other filter. The view is set GONE first and nothing here shows it again.
     */
    public static class TitleViewHolder {

        @BindView(R.id.communityTitle)
        TextView chatTitleText;


        public TitleViewHolder(View view, Context ctx, ShowChooseChatFragment fragment, int type) {
            ButterKnife.bind(this, view);

            this.chatTitleText.setVisibility(View.GONE);
            this.chatTitleText.setTypeface(fragment.boldTypeface);

            if (type == 0) {
                if (fragment.chatFilter.equals("chat_all")) {
                    this.chatTitleText.setText(ContentText.getTextOrDefault(fragment.configCache, "COMMUNITIES_HIGHLIGHTS", ctx.getResources().getString(R.string.COMMUNITIES_HIGHLIGHTS)));
                } else if (fragment.chatFilter.equals("chat_friends")) {
                    this.chatTitleText.setText(ContentText.getTextOrDefault(fragment.configCache, "COMMUNITIES_FRIENDS_USING_APP", ctx.getResources().getString(R.string.COMMUNITIES_FRIENDS_USING_APP)));
                }
                this.chatTitleText.setBackgroundColor(fragment.resolveColor(R.color.cffffff));
            } else if (type == 2) {
                if (fragment.chatFilter.equals("chat_all")) {
                    this.chatTitleText.setText(ContentText.getTextOrDefault(fragment.configCache, "COMMUNITIES_OTHER_CHATS", ctx.getResources().getString(R.string.COMMUNITIES_OTHER_CHATS)));
                } else if (fragment.chatFilter.equals("chat_friends")) {
                    this.chatTitleText.setText(ContentText.getTextOrDefault(fragment.configCache, "COMMUNITIES_OTHER_FRIENDS", ctx.getResources().getString(R.string.COMMUNITIES_OTHER_FRIENDS)));
                }
                this.chatTitleText.setBackgroundColor(fragment.resolveColor(R.color.cffffff));
            }
        }
    }
}
