/*
 * Gson model for the user's notification switches, holding a single generic flag.
 */
package pt.iol.likeme.data.model.user;

import com.google.gson.annotations.SerializedName;

public class NotificationSettings {
    @SerializedName("generic")
    public boolean generic;
}
