/*
 * Gson mapping of one JSON object with a "type" string and a "data" string.
 */
package pt.iol.likeme.config;

import com.google.gson.annotations.SerializedName;

public class ConfigEntry {
    @SerializedName(value = "type")
    public String type;

    @SerializedName(value = "data")
    public String data;
}
