/*
 * Renders feed posts as cards whose width is the screen width minus a fixed margin, each with a
 * bold title, a preview image and a marker for non-image media. onCreateViewHolder inflates the
 * item and applies the fragment's typeface. onBindViewHolder sizes the card, sets the title and
 * tag, then resets the preview and reloads it from the post's first media entry. Binding depends
 * on the fragment being attached, because the display metrics come from its activity.
 */
package pt.iol.likeme.ui.home.adapters;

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
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import pt.iol.likeme.R;
import pt.iol.likeme.model.contestantfeed.Post;
import pt.iol.likeme.ui.base.fragments.BaseFragment;

public final class HomeFeedAdapter extends RecyclerView.Adapter {

    private List<Post> feedItems = new ArrayList<>();
    private final BaseFragment baseFragment;

    /**
     * Assigned from within the package; when it is null, rows get no tag and no click handling.
     */
    View.OnClickListener clickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.postItemCardview)
        CardView postItemCardview;
        @BindView(R.id.postTitle)
        TextView postTitle;
        @BindView(R.id.postImage)
        ImageView postImage;
        @BindView(R.id.postItem)
        RelativeLayout postItem;
        @BindView(R.id.postVideoIcon)
        ImageView postVideoIcon;

        public ViewHolder(View itemView, BaseFragment baseFragment) {
            super(itemView);
            // Fields are null until this bind, so the typeface call must follow it.
            ButterKnife.bind(this, itemView);

            postTitle.setTypeface(baseFragment.boldTypeface);
        }
    }

    public HomeFeedAdapter(BaseFragment baseFragment, List<Post> feedItems) {
        this.baseFragment = baseFragment;
        this.feedItems = feedItems;
    }

    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_feed_item, parent, false);
        return new ViewHolder(v, baseFragment);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        Post post = feedItems.get(position);

        // If the fragment is detached, the row is not rebound and keeps its earlier content.
        if(baseFragment.isAdded() && baseFragment.getActivity() != null) {

            // calculate card width
            DisplayMetrics metrics = new DisplayMetrics();
            baseFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics );

            // Unlike the featured and poll cards, the margin is the same whatever the item count.
            // For example, a 1080-px screen where dpToPx(48) yields 144 gives a 936 px card.
            int cardWidth = metrics.widthPixels - baseFragment.dpToPx(48.0F);

            ViewGroup.LayoutParams cardLayoutParams = holder.postItemCardview.getLayoutParams();
            cardLayoutParams.width = cardWidth;
            holder.postItemCardview.setLayoutParams(cardLayoutParams);

            holder.postTitle.setText(post.title);

            if (clickListener != null) {
                // The post id goes on the whole row, so the shared listener reads it from the
                // clicked view.
                holder.postItem.setTag(post.id);
                holder.postItem.setOnClickListener(clickListener);
            }

            // A recycled card drops the previous post's preview and video marker first.
            holder.postVideoIcon.setVisibility(View.GONE);
            Picasso.get().cancelRequest(holder.postImage);
            holder.postImage.setImageDrawable(null);
            // post.media must hold a JSON array, and an entry is read only when that array is
            // non-empty. The first entry needs string "type" and "url" members, otherwise the get
            // calls fail.
            if (post.media != null && post.media.getAsJsonArray().size() > 0) {
                JsonArray media = post.media.getAsJsonArray();
                JsonObject mediaInfo = media.get(0).getAsJsonObject();
                String mediaType = mediaInfo.get("type").getAsString();
                String imageUrl = mediaInfo.get("url").getAsString();
                // Any type other than exactly "image" counts as video, so a type such as "video"
                // shows the marker.
                if (!mediaType.equals("image")) {
                    holder.postVideoIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.postVideoIcon.setVisibility(View.GONE);
                }
                // A present "thumb" overrides "url" as the preview source.
                if (mediaInfo.get("thumb") != null) {
                    imageUrl = mediaInfo.get("thumb").getAsString();
                }
                // With no usable URL, no image load is started and the card stays blank.
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    Picasso
                            .get()
                            .load(imageUrl)
                            .into(holder.postImage);
                }
            }
        }
    }
}
