/*
 * Gson mapping of one comment on a post, with its author and the current user's like state;
 * likesCount is 0 when its key is missing.
 */
package pt.iol.likeme.model.contestantfeed;

import com.google.gson.annotations.SerializedName;

import pt.iol.likeme.data.model.user.User;

public class PostComment {

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "date")
    public String date;

    @SerializedName(value = "comment")
    public String comment;

    @SerializedName(value = "user_likes")
    public boolean userLikes;

    @SerializedName(value = "likes_count")
    public int likesCount;

    @SerializedName(value = "user")
    public User user;
}
