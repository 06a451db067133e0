/*
 * Shows the comments of a feed post as list rows, each inflated anew in getView from one
 * PostComment of the list given to the constructor. A row shows the commenter's photo, name, text,
 * date and like count. Its like icon toggles the like through the fragment's repository and
 * analytics while updating the comment in place. The last row gets extra bottom padding.
 */
package pt.iol.likeme.ui.feed.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import pt.iol.likeme.R;
import pt.iol.likeme.model.contestantfeed.PostComment;
import pt.iol.likeme.data.model.user.User;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.feed.fragments.FeedPostFragment;
import pt.iol.likeme.ui.utils.AnalyticsTracker;
import pt.iol.likeme.ui.utils.DateFormatter;

public final class FeedPostCommentsAdapter extends ArrayAdapter<PostComment> {

  private final Context context;
  private final int layoutResId;
  private final FeedPostFragment fragment;
  /**
   * The list object passed in is stored as is, so getCount, getView and the like handler all read
   * and write the caller's comments.
   */
  private final List<PostComment> comments;

  public FeedPostCommentsAdapter(Context context, FeedPostFragment fragment, final List<PostComment> objects) {
    super(context, R.layout.feed_post_comment_item, objects);
    this.context = context;
    this.fragment = fragment;
    layoutResId = R.layout.feed_post_comment_item;

    comments = objects;
  }

  @Override
  public int getCount() {
    return comments.size();
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {

    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Inflating with no parent drops the layout_ attributes of the XML root, since there is no
    // parent to build layout parameters for.
    View v = inflater.inflate(layoutResId, null, false);

    final ViewHolder holder = new ViewHolder(v, fragment);
    v.setTag(holder);
    v.setOnClickListener(null);

    final PostComment comment = comments.get(position);

    final User user = comment.user;

    // on last item, add some padding to listview
    if (position == comments.size() - 1) {
      holder.feedCommentItem
          .setPadding(
              fragment.dpToPx(16),
              fragment.dpToPx(10),
              fragment.dpToPx(10),
              fragment.dpToPx(100));
    }

    // A null photo and an empty photo both fall back to the no-picture drawable.
    if (user.photo == null || user.photo.isEmpty()) {
      Picasso.get().load(R.drawable.profile_no_pic).noFade().into(holder.commentUserImage);
    } else {
      Picasso.get().load(user.photo).noFade()
          .into(holder.commentUserImage);
    }

    String likesCount = String.valueOf(comment.likesCount);
    holder.commentLikesCnt.setText(likesCount);

    // By default set like image var
    if (comment.userLikes) {
      holder.commentLikeIcon
          .setImageDrawable(fragment.getDrawableCompat(R.drawable.ic_coracao_on));
    } else {
      holder.commentLikeIcon
          .setImageDrawable(fragment.getDrawableCompat(R.drawable.ic_coracao_off));
    }
    holder.commentLikeIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The shown drawable, compared by constant state with the "on" heart, decides like or
        // unlike; userLikes only picks the first icon. Example: 3 likes shown "on" calls
        // unlikeComment and leaves 2.
        if (holder.commentLikeIcon.getDrawable().getConstantState().equals(
            fragment.getDrawableCompat(R.drawable.ic_coracao_on).getConstantState())) {
          fragment.feedRepository.unlikeComment(comment.id);
          holder.commentLikeIcon
              .setImageDrawable(fragment.getDrawableCompat(R.drawable.ic_coracao_off));
          comments.get(position).userLikes = false;
          // comment was taken from comments.get(position) when the row was bound, so while that
          // slot is unchanged the text set below already includes this step.
          comments.get(position).likesCount = comment.likesCount - 1;

          AnalyticsTracker.trackLabeledEvent(
              fragment.analytics, "Feed: Detail", "unlikeComment", "id_" + comment.id);
        } else {
          fragment.feedRepository.likeComment(comment.id);
          holder.commentLikeIcon
              .setImageDrawable(fragment.getDrawableCompat(R.drawable.ic_coracao_on));
          comments.get(position).userLikes = true;
          comments.get(position).likesCount = comment.likesCount + 1;

          AnalyticsTracker.trackLabeledEvent(
              fragment.analytics, "Feed: Detail", "likeComment", "id_" + comment.id);
        }
        String likesCount = comment.likesCount + "";
        holder.commentLikesCnt.setText(likesCount);
      }
    });

    // A null date leaves the date view as the layout set it.
    if (comment.date != null) {
      holder.commentDate.setText(DateFormatter.formatDate(DateFormatter.parseDate(comment.date)));
    }

    holder.userComment.setText(comment.comment);

    // Example: first name "A" and last name "B" give "A B " with its trailing space before HTML
    // parsing.
    String name = user.firstName + " " + user.lastName + " ";

    // Html.fromHtml makes entities or tags in names render; the mode argument exists from Android
    // N, and older versions have only the one-argument form.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      holder.commentUserPName.setText(Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY));
    } else {
      holder.commentUserPName.setText(Html.fromHtml(name));
    }

    return v;

  }

  static class ViewHolder {

    /**
     * Binding must happen before the typeface calls, because it fills the fields they use.
     */
    public ViewHolder(View v, BaseFragment fragment) {
      ButterKnife.bind(this, v);

      commentUserPName.setTypeface(fragment.boldTypeface);
      userComment.setTypeface(fragment.regularTypeface);
      commentDate.setTypeface(fragment.regularTypeface);
      commentLikesCnt.setTypeface(fragment.boldTypeface);
    }

    @BindView(R.id.feed_comment_item) RelativeLayout feedCommentItem;
    @BindView(R.id.comment_user_image) CircleImageView commentUserImage;
    @BindView(R.id.comment_user_p_name) TextView commentUserPName;
    @BindView(R.id.user_comment) TextView userComment;
    @BindView(R.id.comment_date) TextView commentDate;
    @BindView(R.id.comment_like_icon) ImageView commentLikeIcon;
    @BindView(R.id.comment_likes_cnt) TextView commentLikesCnt;

  }


}
