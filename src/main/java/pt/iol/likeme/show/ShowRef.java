/*
 * Pairs an id with a type string, both mapped from JSON keys of the same names.
 */
package pt.iol.likeme.show;

import com.google.gson.annotations.SerializedName;

public class ShowRef {

    @SerializedName("id")
    public String id;

    @SerializedName("type")
    public String type;

    public ShowRef(String id, String type) {
        this.id = id;
        this.type = type;
    }
}
