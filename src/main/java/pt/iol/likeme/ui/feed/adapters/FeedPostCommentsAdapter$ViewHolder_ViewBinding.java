/*
 * Looks up the seven view fields of a comment row holder by id and type, all of them required, and
 * unbind() sets each one back to null. The first unbind() drops the target reference, so a second
 * call throws instead of running again.
 */
package pt.iol.likeme.ui.feed.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import pt.iol.likeme.R;

public class FeedPostCommentsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FeedPostCommentsAdapter.ViewHolder target;

  public FeedPostCommentsAdapter$ViewHolder_ViewBinding(FeedPostCommentsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A missing id or a wrong view type stops binding with an exception naming the field from the
    // quoted description, so the comment row layout must contain every id below.
    target.feedCommentItem = Utils.findRequiredViewAsType(source, R.id.feed_comment_item, "field 'feedCommentItem'", RelativeLayout.class);
    target.commentUserImage = Utils.findRequiredViewAsType(source, R.id.comment_user_image, "field 'commentUserImage'", CircleImageView.class);
    target.commentUserPName = Utils.findRequiredViewAsType(source, R.id.comment_user_p_name, "field 'commentUserPName'", TextView.class);
    target.userComment = Utils.findRequiredViewAsType(source, R.id.user_comment, "field 'userComment'", TextView.class);
    target.commentDate = Utils.findRequiredViewAsType(source, R.id.comment_date, "field 'commentDate'", TextView.class);
    target.commentLikeIcon = Utils.findRequiredViewAsType(source, R.id.comment_like_icon, "field 'commentLikeIcon'", ImageView.class);
    target.commentLikesCnt = Utils.findRequiredViewAsType(source, R.id.comment_likes_cnt, "field 'commentLikesCnt'", TextView.class);
  }

  @Override
  public void unbind() {
    FeedPostCommentsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedCommentItem = null;
    target.commentUserImage = null;
    target.commentUserPName = null;
    target.userComment = null;
    target.commentDate = null;
    target.commentLikeIcon = null;
    target.commentLikesCnt = null;
  }
}
