/*
 * Turns a list of polls into a sectioned task list. populateItems splits polls into open and
 * closed groups, filtered by the fragment's show-only flags, and appends them to items with
 * section titles and an optional filler row, giving each entry a label string. getItemViewType
 * maps those labels to six row types, and getView inflates the matching layout, fills task rows
 * through bindItem and hands ad rows to the fragment. Count and rows come from items, not from the
 * list given to the superclass.
 */
package pt.iol.likeme.ui.task.adapters;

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

import com.google.gson.JsonArray;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import pt.iol.likeme.R;
import pt.iol.likeme.poll.Poll;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.task.fragments.TasksFragment;
import pt.iol.likeme.ui.utils.ContentText;

public final class TasksAdapter extends ArrayAdapter<Poll> {
    /**
     * Flattened display list built by populateItems; the label on each Poll picks its row type.
     * Nothing in this class removes entries, it only appends.
     */
    public List<Poll> items = new ArrayList<>();
    /**
     * Set from outside; bindItem attaches one of these two listeners to each task row, and does so
     * only when closedItemClickListener is non-null.
     */
    public View.OnClickListener openItemClickListener;
    public View.OnClickListener closedItemClickListener;
    private Context context;
    private LayoutInflater inflater;
    private TasksFragment fragment;

    public TasksAdapter(Context context, TasksFragment fragment, List<Poll> polls) {
        super(context, R.layout.tasks_item, polls);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;
        // Builds items right away, so the fragment's onlyShowClosed and onlyShowActive flags must
        // already be set when the adapter is created.
        populateItems(polls);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, 0 through 5.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Switching on a null label throws NullPointerException.
        String label = items.get(position).label;
        switch (label) {
            case "active_title":
                return 0;
            case "active_item":
                return 1;
            case "closed_title":
                return 2;
            case "closed_item":
                return 3;
            case "task_ad":
                return 4;
            case "dummy":
                return 5;
        }
        // anything unknown is shown as an ad slot
        return 4;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void populateItems(List<Poll> polls) {
        List<Poll> activeItems = new ArrayList<>();
        List<Poll> closedItems = new ArrayList<>();
        for (Poll poll : polls) {
            // Only status "open" counts as active; any other status goes to the closed group, and
            // a null status throws here.
            if (poll.status.equals("open")) {
                if (!fragment.onlyShowClosed) {
                    activeItems.add(poll);
                }
            } else {
                if (!fragment.onlyShowActive) {
                    closedItems.add(poll);
                }

            }
        }

        // The active section always comes before the closed one, whatever the input order; within
        // each section the input order is kept.
        addActiveItems(activeItems);
        addClosedItems(closedItems);

    }

    private void addActiveItems(List<Poll> activeItems) {
        if (!activeItems.isEmpty()) {
            items.add(new Poll("active_title"));
        }
        for (int i = 0; i < activeItems.size(); i++) {
            Poll item = activeItems.get(i);
            // Overwrites the label on the caller's Poll object, which is how getItemViewType later
            // recognises it as type 1.
            item.label = "active_item";
            items.add(item);
        }
    }

    private void addClosedItems(List<Poll> closedItems) {
        if (!closedItems.isEmpty()) {
            // With an odd count of closed items a dummy row goes in before the closed title: 3
            // closed polls add dummy, closed_title and three closed_item entries, while 2 add just
            // the title and two items.
            if (closedItems.size() % 2 != 0) {
                items.add(new Poll("dummy"));
            }
            items.add(new Poll("closed_title"));
        }
        for (int i = 0; i < closedItems.size(); i++) {
            Poll item = closedItems.get(i);
            item.label = "closed_item";
            items.add(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored; every call inflates a new layout and builds a new holder, so no
        // state carries over between rows.
        int type = getItemViewType(position);
        View view = null;
        Poll item = items.get(position);

        switch (type) {
            case 0:
                view = inflater.inflate(R.layout.tasks_title, parent, false);
                view.setTag(new TitleViewHolder(view, context, fragment, type));
                break;
            case 1:
                view = inflater.inflate(R.layout.tasks_item, parent, false);
                ViewHolder vh_o = new ViewHolder(view, fragment);
                view.setTag(vh_o);
                bindItem(vh_o, item);
                break;

            case 2:
                view = inflater.inflate(R.layout.tasks_title, parent, false);
                view.setTag(new TitleViewHolder(view, context, fragment, type));
                break;

            case 3:
                view = inflater.inflate(R.layout.tasks_item, parent, false);
                ViewHolder vh_c = new ViewHolder(view, fragment);
                view.setTag(vh_c);
                bindItem(vh_c, item);
                break;

            case 4:
                view = inflater.inflate(R.layout.tasks_ad, parent, false);
                AdViewHolder vh_ad = new AdViewHolder(view);
                view.setTag(vh_ad);
                // The fragment gets the ad container and the row position and does the ad loading
                // itself.
                fragment.loadAdInto(vh_ad.taskAd, position);
                break;

            case 5:
                view = inflater.inflate(R.layout.tasks_dummy, parent, false);
                // DummyTag marks the filler row and holds nothing.
                view.setTag(new DummyTag());
                break;
        }
        return view;
    }

    // Fill the holder with a task's data
    private void bindItem(ViewHolder holder, Poll item) {
        String item_id = item.id;

        holder.taskTitle.setText(item.text);

        // Only an exact "closed" status hides the vote label; other non-open statuses still show
        // it.
        if (item.status.equals("closed")) {
            holder.taskVoteText.setVisibility(View.GONE);
        } else {
            holder.taskVoteText.setVisibility(View.VISIBLE);
        }

        // The image is the first media entry's url when media is a non-empty array, otherwise the
        // icon; with neither, nothing is loaded and the freshly inflated layout keeps its default.
        if (item.media != null) {
            JsonArray imgs = item.media.getAsJsonArray();
            if (imgs.size() > 0) {
                String img = imgs.get(0).getAsJsonObject().get("url").getAsString();
                Picasso.get().load(img).into(holder.taskImage);
            } else if (item.icon != null) {
                Picasso.get().load(item.icon).into(holder.taskImage);
            }
        } else if (item.icon != null) {
            Picasso.get().load(item.icon).into(holder.taskImage);
        }

        // The row tag carries the poll id so the shared listeners can tell rows apart; open polls
        // get openItemClickListener, all others closedItemClickListener.
        if (closedItemClickListener != null) {
            holder.taskItem.setTag(item_id);
            if (item.status.equals("open")) {
                holder.taskItem.setOnClickListener(openItemClickListener);
            } else {
                holder.taskItem.setOnClickListener(closedItemClickListener);
            }
        }
    }

    // Tag for the filler cell that keeps the closed items aligned
    public final static class DummyTag {
    }

    // ViewHolder for the section titles
    public static class TitleViewHolder {
        @BindView(R.id.task_title_text)
        TextView taskTitleText;
        /**
         * viewType 0 gives the open heading and 2 gives the closed heading plus a 27dp top margin;
         * both texts come from configCache with the string resource as fallback, and any other
         * type leaves the text as inflated.
         */
        public TitleViewHolder(View view, Context context, TasksFragment fragment, int viewType) {
            ButterKnife.bind(this, view);
            taskTitleText.setTypeface(fragment.ultraTypeface);
            if (viewType == 0) {
                taskTitleText.setText(ContentText.getTextOrDefault(fragment.configCache, "OPEN", context.getResources().getString(R.string.OPEN)));
            } else if (viewType == 2) {
                taskTitleText.setText(ContentText.getTextOrDefault(fragment.configCache, "CLOSED", context.getResources().getString(R.string.CLOSED)));
                ((ViewGroup.MarginLayoutParams) taskTitleText.getLayoutParams()).setMargins(0, fragment.dpToPx(27.0F), 0, 0);
            }

        }
    }

    // ViewHolder for task ad
    public static class AdViewHolder {
        @BindView(R.id.feedAd)
        public RelativeLayout taskAd;
        public AdViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    // Viewholder for tasks
    public static class ViewHolder {
        @BindView(R.id.task_item_layout)
        RelativeLayout taskItem;
        @BindView(R.id.task_img)
        ImageView taskImage;
        @BindView(R.id.task_title)
        TextView taskTitle;
        @BindView(R.id.task_vote_text)
        TextView taskVoteText;

        public ViewHolder(View view, BaseFragment fragment) {
            ButterKnife.bind(this, view);
            taskTitle.setTypeface(fragment.boldTypeface);
            taskVoteText.setTypeface(fragment.boldTypeface);
            // The vote label text is set once per holder and upper-cased; bindItem only toggles
            // its visibility.
            taskVoteText.setText(ContentText.getTextOrDefault(fragment.configCache, "VOTE_NOW", fragment.getResources().getString(R.string.VOTE_NOW)).toUpperCase());

        }
    }
}
