/*
 * Gson mapping of one name/value string pair; final, so it has no subclasses.
 */
package pt.iol.likeme.config;

import com.google.gson.annotations.SerializedName;

public final class ConfigPair {
    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "value")
    public String value;

}
