/*
 * Gson model of a poll, with its text, status, multiple flag, icon, media, answer list, and a map
 * of response values keyed by string.
 */
package pt.iol.likeme.poll;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class Poll {
    @SerializedName("id")
    public String id;


    @SerializedName("text")
    public String text;

    @SerializedName("status")
    public String status;

    @SerializedName("multiple")
    public boolean multiple;

    @SerializedName("icon")
    public String icon;

    @SerializedName("voted")
    public String voted;

    @SerializedName("media")
    public JsonElement media;

    @SerializedName("answers")
    public List<PollAnswer> answers;

    @SerializedName("responses")
    public HashMap<String, Double> responses;

    /**
     * Has no SerializedName and is set only through the constructor; Gson maps it by its field
     * name if the JSON has that key.
     */
    public String label = "";

    public Poll(String label) {
        this.label = label;
    }
}
