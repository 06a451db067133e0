/*
 * Gson model of the home payload: raw JSON arrays for contestants, featured items, polls, and the
 * popular and latest feeds, plus a typed show.
 */
package pt.iol.likeme.home;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import pt.iol.likeme.show.Show;

public class HomeResponse {
    @SerializedName("contestants")
    public JsonArray contestants;
    @SerializedName("featured")
    public JsonArray featured;
    @SerializedName("polls")
    public JsonArray polls;
    @SerializedName("feed_popular")
    public JsonArray feedPopular;
    @SerializedName("feed_last")
    public JsonArray feedLast;

    @SerializedName("show")
    public Show show;
}
