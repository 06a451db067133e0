/*
 * Feeds a RecyclerView with contestants: onCreateViewHolder inflates a row whose name uses the
 * fragment's bold typeface, and onBindViewHolder fills the name and photo for one position. A
 * click listener assigned to the public field after construction is attached to each bound photo.
 * The contestant id goes on the photo as its view tag, so one shared listener can tell rows apart.
 */
package pt.iol.likeme.ui.home.adapters;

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

public final class HomeContestantAdapter extends RecyclerView.Adapter {

    private List<Contestant> contestants = new ArrayList<>();
    private BaseFragment baseFragment;

    public View.OnClickListener clickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.contestantImage)
        CircleImageView contestantImage;
        @BindView(R.id.contestantName)
        TextView contestantName;

        public ViewHolder(View itemView, BaseFragment baseFragment) {
            super(itemView);
            // Binding must come before setTypeface, since contestantName stays null until
            // ButterKnife fills it.
            ButterKnife.bind(this, itemView);

            contestantName.setTypeface(baseFragment.boldTypeface);
        }
    }

    public HomeContestantAdapter(List<Contestant> contestants, BaseFragment baseFragment) {
        // The caller's list is kept by reference and replaces the empty default; a null list would
        // make getItemCount throw.
        this.contestants = contestants;
        this.baseFragment = baseFragment;
    }

    @Override
    public int getItemCount() {
        return contestants.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_contestants_item, parent, false);
        return new ViewHolder(v, baseFragment);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        Contestant contestant = contestants.get(position);

        holder.contestantName.setText(contestant.name);

        // A null or empty photo falls back to the app icon drawable, loaded without fade-in; any
        // other string is loaded as a URL.
        if (contestant.photo == null || contestant.photo.isEmpty()) {
            Picasso
                    .get()
                    .load(R.drawable.ic_launcher_app)
                    .noFade()
                    .into(holder.contestantImage);
        } else {
            Picasso
                    .get()
                    .load(contestant.photo)
                    .into(holder.contestantImage);
        }

        // With no listener assigned, the photo gets neither a tag nor a listener.
        if (clickListener != null) {
            holder.contestantImage.setTag(contestant.id);
            holder.contestantImage.setOnClickListener(clickListener);
        }
    }
}
