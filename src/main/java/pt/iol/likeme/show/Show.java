/*
 * Gson model of a show: its date as a string, the contestants and community tied to it, a main and
 * an alternative stream, an advertisement URL, and a live flag.
 */
package pt.iol.likeme.show;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pt.iol.likeme.model.community.Community;
import pt.iol.likeme.model.contestant.Contestant;

public class Show {

    @SerializedName("date")
    public String date;

    @SerializedName("contestants")
    public List<Contestant> contestants;

    @SerializedName("community")
    public Community community;

    @SerializedName("stream")
    public String stream;

    @SerializedName("altStream")
    public String altStream;

    @SerializedName("advertisement_url")
    public String advertisementUrl;

    @SerializedName("live")
    public boolean live;
}
