/*
 * Gson mapping of a contestant, with the current user's like state and a nested Community.
 */
package pt.iol.likeme.model.contestant;

import com.google.gson.annotations.SerializedName;

import pt.iol.likeme.model.community.Community;

public final class Contestant {
    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "photo")
    public String photo;

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "description")
    public String description;

    @SerializedName(value = "active")
    public boolean active;

    @SerializedName(value = "leader")
    public boolean leader;

    @SerializedName(value = "likes_count")
    public int likesCount;

    @SerializedName(value = "publications")
    public int publications;

    @SerializedName(value = "user_likes")
    public boolean userLikes;

    @SerializedName(value = "community")
    public Community community;

    public boolean visible;

    public Contestant(String id, String name, boolean visible) {
        this.id = id;
        this.name = name;
        this.visible = visible;
    }
}
