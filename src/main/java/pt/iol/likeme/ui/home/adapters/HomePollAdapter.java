/*
 * Lists polls as cards carrying a title, an image and a localized vote label, and routes taps to
 * one of two listeners by poll status. At creation, the view holder applies the fragment's bold
 * typeface to the title and vote label. onBindViewHolder sizes the card from screen metrics, fills
 * the text, reloads the image and sets the tag and listener. Binding needs the HomeFragment
 * attached to an activity, and both listeners must be assigned beforehand for taps to work.
 */
package pt.iol.likeme.ui.home.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import pt.iol.likeme.R;
import pt.iol.likeme.poll.Poll;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.home.fragments.HomeFragment;
import pt.iol.likeme.ui.utils.ContentText;

public final class HomePollAdapter extends RecyclerView.Adapter {

    private List<Poll> pollItems = new ArrayList<>();
    private final HomeFragment fragment;
    /**
     * Used only to read the fallback vote string from resources.
     */
    private final Context context;

    /**
     * Both listeners are assigned from within the package; if either is null, rows get no tag, no
     * listener and no visibility change for the vote label.
     */
    View.OnClickListener openClickListener;
    View.OnClickListener voteClickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.poll_item_cardview)
        CardView pollItemCardview;
        @BindView(R.id.poll_item_layout)
        RelativeLayout pollItem;
        @BindView(R.id.poll_title)
        TextView pollTitle;
        @BindView(R.id.poll_img)
        ImageView pollImage;
        @BindView(R.id.poll_vote_text)
        TextView pollVoteText;

        public ViewHolder(View view, BaseFragment baseFragment) {
            super(view);
            ButterKnife.bind(this, view);

            pollTitle.setTypeface(baseFragment.boldTypeface);
            pollVoteText.setTypeface(baseFragment.boldTypeface);
        }
    }

    public HomePollAdapter(Context context, HomeFragment fragment, List<Poll> pollItems) {
        this.context = context;
        this.fragment = fragment;
        this.pollItems = pollItems;
    }

    @Override
    public int getItemCount() {
        return pollItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_polls_item, parent, false);
        // The HomeFragment is passed as the BaseFragment whose bold typeface the holder applies.
        return new ViewHolder(v, fragment);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        Poll poll = pollItems.get(position);

        // A detached fragment skips the whole bind, leaving the holder's previous content.
        if(fragment.isAdded() && fragment.getActivity() != null) {

            // calculate card width
            DisplayMetrics metrics = new DisplayMetrics();
            fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // With several polls, each card takes 65% of the screen so the next one peeks in; for
            // example, 1080 px gives (int)702.0 = 702 px. A single poll instead spans the screen
            // less a 32 dp margin.
            int cardWidth = (int)(metrics.widthPixels * 0.65);

            ViewGroup.LayoutParams cardLayoutParams = holder.pollItemCardview.getLayoutParams();
            // they will have a peek of what's coming if there's more than one
            if (pollItems.size() > 1) {
                cardLayoutParams.width = cardWidth;
            } else {
                cardLayoutParams.width = metrics.widthPixels - fragment.dpToPx(32.0F);
            }
            holder.pollItemCardview.setLayoutParams(cardLayoutParams);

            holder.pollTitle.setText(poll.text);
            // The label comes from the config cache under "VOTE_NOW", falls back to the string
            // resource, and is then upper-cased.
            holder.pollVoteText.setText(ContentText.getTextOrDefault(fragment.configCache, "VOTE_NOW", context.getResources().getString(R.string.VOTE_NOW)).toUpperCase());

            // Image order: the first media entry's "url", else poll.icon. With neither, nothing
            // loads and the card stays blank. Media must be a JSON array whose first entry has
            // "url".
            Picasso.get().cancelRequest(holder.pollImage);
            holder.pollImage.setImageDrawable(null);
            if (poll.media != null) {
                JsonArray media = poll.media.getAsJsonArray();
                // An empty media array falls through to poll.icon, the same as a null media field.
                if (media.size() > 0) {
                    String imageUrl = media.get(0).getAsJsonObject().get("url").getAsString();
                    Picasso
                            .get()
                            .load(imageUrl)
                            .into(holder.pollImage);
                } else if (poll.icon != null) {
                    Picasso
                            .get()
                            .load(poll.icon)
                            .into(holder.pollImage);
                }
            } else if (poll.icon != null) {
                Picasso
                        .get()
                        .load(poll.icon)
                        .into(holder.pollImage);
            }

            // The poll id is tagged on the whole item, so either listener can read it from the
            // clicked view.
            if (openClickListener != null && voteClickListener != null) {
                holder.pollItem.setTag(poll.id);
                // poll.status must be non-null. An "open" poll shows the vote label and gets
                // openClickListener; any other status hides the label and gets voteClickListener.
                if (poll.status.equals("open")) {
                    holder.pollVoteText.setVisibility(View.VISIBLE);
                    holder.pollItem.setOnClickListener(openClickListener);
                } else {
                    holder.pollVoteText.setVisibility(View.GONE);
                    holder.pollItem.setOnClickListener(voteClickListener);
                }
            }
        }
    }
}
