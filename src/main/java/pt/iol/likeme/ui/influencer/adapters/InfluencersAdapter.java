/*
 * Feeds a list of Contestant items into a horizontal RecyclerView strip, with one
 * influencers_contestants_item row per entry. Each row shows the name in the fragment's bold
 * typeface and an image chosen by id: fixed drawables for the "-1" and "-2" entries, and otherwise
 * the contestant photo or a banner fallback. The visible flag toggles a marker view. The click
 * listener, when it is set before binding, receives the item id as the image's tag.
 */
package pt.iol.likeme.ui.influencer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import pt.iol.likeme.R;
import pt.iol.likeme.model.contestant.Contestant;
import pt.iol.likeme.ui.base.fragments.BaseFragment;

public final class InfluencersAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this with the caller's list, so the caller and the adapter share
     * one list; the fragment flips visible flags on these items and then calls
     * notifyDataSetChanged.
     */
    public List<Contestant> items = new ArrayList<>();
    public View.OnClickListener onItemClickListener;

    private BaseFragment baseFragment;

    public InfluencersAdapter(List<Contestant> items, BaseFragment baseFragment) {
        this.items = items;
        this.baseFragment = baseFragment;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.influencers_contestants_item, parent, false);
        return new ViewHolder(v, baseFragment);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.contestantName)
        TextView contestantName;
        @BindView(R.id.contestantImage)
        CircleImageView contestantImage;
        @BindView(R.id.contestantView)
        View contestantView;

        public ViewHolder(View v, BaseFragment baseFragment) {
            super(v);
            ButterKnife.bind(this, v);
            // boldTypeface comes from the fragment passed to the constructor.
            contestantName.setTypeface(baseFragment.boldTypeface);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        Contestant item = items.get(position);

        viewHolder.contestantName.setText(item.name);

        // "-1" and "-2" are the entries the fragment inserts for recent and popular posts, so they
        // get drawables rather than a photo URL.
        if ("-1".equals(item.id)) {
            Picasso.get().load(R.drawable.recentes).into(viewHolder.contestantImage);

        } else if ("-2".equals(item.id)) {
            Picasso.get().load(R.drawable.populares).into(viewHolder.contestantImage);

        } else {
            // A null or empty photo falls back to the banner drawable instead of passing Picasso
            // an empty path.
            if (item.photo != null && !item.photo.isEmpty()) {
                Picasso.get().load(item.photo).into(viewHolder.contestantImage);
            } else {
                Picasso.get().load(R.drawable.banner).into(viewHolder.contestantImage);
            }
        }

        // GONE rather than INVISIBLE, so rows that are not selected take no space for the marker.
        if (item.visible) {
            viewHolder.contestantView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.contestantView.setVisibility(View.GONE);
        }

        if (onItemClickListener != null) {
            // The tag carries the id to the shared listener, which reads it with view.getTag().
            viewHolder.contestantImage.setTag(item.id);
            viewHolder.contestantImage.setOnClickListener(onItemClickListener);
        }
    }
}
