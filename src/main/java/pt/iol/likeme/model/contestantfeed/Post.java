/*
 * Gson mapping of a feed post with its contestant, likes and inline comments.
 */
package pt.iol.likeme.model.contestantfeed;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import pt.iol.likeme.model.contestant.Contestant;

public class Post {
    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "date")
    public String date;

    @SerializedName(value = "contestant")
    public Contestant contestant;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "text")
    public String text;

    @SerializedName(value = "link")
    public String link;

    /**
     * Kept as a raw JsonElement, so the reader has to inspect its shape.
     */
    @SerializedName(value = "media")
    public JsonElement media;

    @SerializedName(value = "user_likes")
    public boolean userLikes;

    @SerializedName(value = "likes_count")
    public int likesCount;

    @SerializedName(value = "comments_count")
    public int commentsCount;

    @SerializedName(value = "comments")
    public List<PostComment> comments;


    public final boolean fresh;

    public boolean flagged = false;

    private int page = 1;

    private String order = "last";

    /**
     * Gson calls this no-argument constructor, so fresh starts true. flagged, page and order keep
     * their initial values unless the JSON carries keys with those names.
     */
    public Post() {
        fresh = true;
    }
}
