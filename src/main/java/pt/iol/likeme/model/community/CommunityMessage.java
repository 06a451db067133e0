/*
 * Gson mapping of one community message, which may carry its author and a Post.
 */
package pt.iol.likeme.model.community;

import com.google.gson.annotations.SerializedName;

import pt.iol.likeme.model.contestantfeed.Post;
import pt.iol.likeme.data.model.user.User;

/**
 * Community message Object.
 */
public class CommunityMessage {
    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "type")
    public String type;

    @SerializedName(value = "date")
    public String date;

    @SerializedName(value = "timestamp")
    public String timestamp;

    @SerializedName(value = "user")
    public User user;

    /**
     * Here community is only a string, unlike the nested Community object held by CommunityDetails
     * and Contestant.
     */
    @SerializedName(value = "community")
    public String community;

    @SerializedName(value = "message")
    public String message;

    @SerializedName(value = "post")
    public Post post;




}
