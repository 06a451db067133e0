/*
 * Gson mapping of a community with its message list and one highlighted Post; missing keys leave
 * these fields null.
 */
package pt.iol.likeme.model.community;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pt.iol.likeme.model.contestantfeed.Post;

/**
 * Community messages Object.
 */
public class CommunityDetails {
    @SerializedName(value = "community")
    public Community community;

    @SerializedName(value = "messages")
    public List<CommunityMessage> messages;

    @SerializedName(value = "highlight")
    public Post highlight;

}
