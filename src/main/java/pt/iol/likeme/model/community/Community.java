/*
 * Gson mapping of one community with the current user's like and unread state.
 */
package pt.iol.likeme.model.community;

import com.google.gson.annotations.SerializedName;

/**
 * Community object.
 */
public final class Community {
    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "image")
    public String image;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "likes_count")
    public int likesCount;

    @SerializedName(value = "user_likes")
    public boolean userLikes;

    @SerializedName(value = "highlight")
    public boolean highlight;

    @SerializedName(value = "unread")
    public int unread;

    private boolean initialized = false;
    public String placeholder = "";

    /**
     * Gson finds no no-argument constructor here, so unless an instance creator is registered it
     * builds objects without running field initializers, and placeholder is then null, not empty.
     */
    public Community (String text) {
        this.placeholder = text;
    }
}
