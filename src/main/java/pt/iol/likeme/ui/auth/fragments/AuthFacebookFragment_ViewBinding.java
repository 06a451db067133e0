/*
 * Assigns each bound view of AuthFacebookFragment from the inflated layout by id and clears them
 * again on unbind. The constructor must run on a view that holds all seven ids, and unbind may be
 * called only once.
 */
package pt.iol.likeme.ui.auth.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class AuthFacebookFragment_ViewBinding implements Unbinder {
    private AuthFacebookFragment target;

    public AuthFacebookFragment_ViewBinding(AuthFacebookFragment target, View source) {
        this.target = target;

        // A missing id or a view of the wrong type throws, and the quoted field name appears in
        // the message.
        target.backButton = Utils.findRequiredViewAsType(source, R.id.facebookBackButton, "field 'backButton'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.facebookTitle, "field 'title'", TextView.class);
        target.userImage = Utils.findRequiredViewAsType(source, R.id.facebookUserImage, "field 'userImage'", ImageView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.facebookDescription, "field 'description'", TextView.class);
        target.username = Utils.findRequiredViewAsType(source, R.id.facebookUsername, "field 'username'", EditText.class);
        target.email = Utils.findRequiredViewAsType(source, R.id.facebookEmail, "field 'email'", EditText.class);
        target.updateButton = Utils.findRequiredViewAsType(source, R.id.facebookUpdateButton, "field 'updateButton'", TextView.class);
    }

    @Override
    public void unbind() {
        AuthFacebookFragment target = this.target;
        // A second unbind finds target already null and throws instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.backButton = null;
        target.title = null;
        target.userImage = null;
        target.description = null;
        target.username = null;
        target.email = null;
        target.updateButton = null;
    }
}
