/*
 * Binds AuthFragment's seven view fields to views of the inflated layout by id, and clears them
 * again. The constructor looks each view up by id and required type and fails when a view is
 * missing or of another type. unbind nulls the fields and the stored target, so a second unbind
 * throws.
 */
package pt.iol.likeme.ui.auth.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class AuthFragment_ViewBinding implements Unbinder {
    private AuthFragment target;

    public AuthFragment_ViewBinding(AuthFragment target, View source) {
        this.target = target;

        // The description string names the field, so a failed lookup reports which binding broke.
        target.facebookButton = Utils.findRequiredViewAsType(source, R.id.authFacebookButton, "field 'facebookButton'", ConstraintLayout.class);
        target.facebookButtonText = Utils.findRequiredViewAsType(source, R.id.authFacebookButtonText, "field 'facebookButtonText'", TextView.class);
        target.registerButton = Utils.findRequiredViewAsType(source, R.id.authRegisterButton, "field 'registerButton'", ConstraintLayout.class);
        target.registerButtonText = Utils.findRequiredViewAsType(source, R.id.authRegisterButtonText, "field 'registerButtonText'", TextView.class);
        target.loginText = Utils.findRequiredViewAsType(source, R.id.authLoginText, "field 'loginText'", TextView.class);
        target.loginButton = Utils.findRequiredViewAsType(source, R.id.authLoginButton, "field 'loginButton'", TextView.class);
        target.tourPager = Utils.findRequiredViewAsType(source, R.id.authViewPager, "field 'tourPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        AuthFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields means a repeated unbind hits the check above instead
        // of running again.
        this.target = null;

        target.facebookButton = null;
        target.facebookButtonText = null;
        target.registerButton = null;
        target.registerButtonText = null;
        target.loginText = null;
        target.loginButton = null;
        target.tourPager = null;
    }
}
