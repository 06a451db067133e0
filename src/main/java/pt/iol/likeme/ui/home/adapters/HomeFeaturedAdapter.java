/*
 * Shows featured posts as cards, each with a width derived from the screen width and an image
 * loaded from the post. Binding reads display metrics from the owning HomeFragment's activity and
 * uses its dpToPx helper, so it only runs while that fragment is attached. A package-visible click
 * listener is attached to each image, with the post's action as the view tag.
 */
package pt.iol.likeme.ui.home.adapters;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import pt.iol.likeme.R;
import pt.iol.likeme.model.contestantfeed.PostAction;
import pt.iol.likeme.ui.home.fragments.HomeFragment;

public final class HomeFeaturedAdapter extends RecyclerView.Adapter {

    private List<PostAction> featuredItems = new ArrayList<>();
    private final HomeFragment fragment;

    /**
     * Assigned from within the package; while it is null, bound images get no tag and no listener.
     */
    View.OnClickListener clickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.featuredImage)
        ImageView featuredImage;
        @BindView(R.id.featuredItemCardview)
        CardView featuredItemCardview;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public HomeFeaturedAdapter(HomeFragment fragment, List<PostAction> featuredItems) {
        this.fragment = fragment;
        this.featuredItems = featuredItems;
    }

    @Override
    public int getItemCount() {
        return featuredItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_featured_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        PostAction post = featuredItems.get(position);

        // When the fragment is detached or has no activity, the whole bind is skipped and the
        // holder keeps whatever it showed before.
        if(fragment.isAdded() && fragment.getActivity() != null) {

            // calculate card width
            DisplayMetrics metrics = new DisplayMetrics();
            fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            ViewGroup.LayoutParams cardLayoutParams = holder.featuredItemCardview.getLayoutParams();
            // they will have a peek of what's coming if there's more than one
            if (featuredItems.size() > 1) {
                // A larger margin with several items leaves part of the next card visible. For
                // example, if dpToPx(48) gives 144 on a 1080-px screen, each card is 936 px wide.
                // A lone card gets the 32 dp margin instead.
                cardLayoutParams.width = metrics.widthPixels - fragment.dpToPx(48.0F);
            } else {
                cardLayoutParams.width = metrics.widthPixels - fragment.dpToPx(32.0F);
            }
            holder.featuredItemCardview.setLayoutParams(cardLayoutParams);

            Picasso
                    .get()
                    .load(post.image)
                    .into(holder.featuredImage);

            if (clickListener != null) {
                holder.featuredImage.setTag(post.action);
                holder.featuredImage.setOnClickListener(clickListener);
            }
        }
    }
}
