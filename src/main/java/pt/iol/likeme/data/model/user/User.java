/*
 * Gson model of a user account, also sent as the body of profile updates. Only id is final and set
 * by every constructor; the other fields are filled by Gson or assigned directly.
 */
package pt.iol.likeme.data.model.user;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("id")
    public final String id;

    @SerializedName("email")
    public String email;

    @SerializedName("password")
    public String password;

    @SerializedName("user_name")
    public String userName;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("last_name")
    public String lastName;

    @SerializedName("name")
    public String name;

    @SerializedName("user_credits")
    public String userCredits;

    @SerializedName("photo")
    public String photo;

    @SerializedName("subscriber")
    public boolean subscriber;


    @SerializedName("notifications")
    public NotificationSettings notifications;

    @SerializedName("terms")
    public boolean terms;

    @SerializedName("optin")
    public boolean optin;

    @SerializedName("unread")
    public boolean unread;

    @SerializedName("completed")
    public boolean completed;

    /**
     * Has no SerializedName, so Gson maps it by its field name. Every constructor sets it to an
     * empty string, and the two-argument constructor then replaces it.
     */
    public String status = "";

    public User(String id, String email, String userName) {
        this.id = id;
        this.email = email;
        this.userName = userName;
    }

    public User(String id, String status) {
        this.id = id;
        this.status = status;
    }

    public User(String id) {
        this.id = id;
    }
}
