/*
 * Gson mapping of one post action: an id, an image and an action string.
 */
package pt.iol.likeme.model.contestantfeed;

import com.google.gson.annotations.SerializedName;

/**
 * Post action object.
 */
public final class PostAction {

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "image")
    public String image;

    @SerializedName(value = "action")
    public String action;

}
