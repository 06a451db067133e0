/*
 * One poll answer with its id, text and percentage; the percentage is read from the JSON key
 * spelled percentagem.
 */
package pt.iol.likeme.poll;

import com.google.gson.annotations.SerializedName;

public final class PollAnswer {
    @SerializedName("id")
    public String id;

    @SerializedName("text")
    public String text;

    @SerializedName("percentagem")
    public double percentage;

    public PollAnswer(String id, String text, double percentage) {
        this.id = id;
        this.text = text;
        this.percentage = percentage;
    }
}
