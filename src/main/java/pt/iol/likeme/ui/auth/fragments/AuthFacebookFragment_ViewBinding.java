package pt.iol.likeme.ui.auth.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

/**
 * Fills each bound view field of AuthFacebookFragment from the inflated layout, looked up by id.
 */
public class AuthFacebookFragment_ViewBinding implements Unbinder {
    private AuthFacebookFragment target;

    public AuthFacebookFragment_ViewBinding(AuthFacebookFragment target, View source) {
        this.target = target;

        // Each field gets the view with the matching id, and the quoted field name and expected
        // class are passed along with it.
        target.backButton = Utils.b(source, R.id.facebookBackButton, "field 'backButton'", ImageView.class);
        target.title = Utils.b(source, R.id.facebookTitle, "field 'title'", TextView.class);
        target.userImage = Utils.b(source, R.id.facebookUserImage, "field 'userImage'", ImageView.class);
        target.description = Utils.b(source, R.id.facebookDescription, "field 'description'", TextView.class);
        target.username = Utils.b(source, R.id.facebookUsername, "field 'username'", EditText.class);
        target.email = Utils.b(source, R.id.facebookEmail, "field 'email'", EditText.class);
        target.updateButton = Utils.b(source, R.id.facebookUpdateButton, "field 'updateButton'", TextView.class);
    }

}
