package pt.iol.likeme.ui.auth.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.a.a_2;

import pt.iol.likeme.R;

public class AuthFragment_ViewBinding implements Unbinder {
    private AuthFragment target;

    public AuthFragment_ViewBinding(AuthFragment target, View source) {
        this.target = target;

        target.facebookButton = a_2.b(source, R.id.authFacebookButton, "field 'facebookButton'", ConstraintLayout.class);
        target.facebookButtonText = a_2.b(source, R.id.authFacebookButtonText, "field 'facebookButtonText'", TextView.class);
        target.registerButton = a_2.b(source, R.id.authRegisterButton, "field 'registerButton'", ConstraintLayout.class);
        target.registerButtonText = a_2.b(source, R.id.authRegisterButtonText, "field 'registerButtonText'", TextView.class);
        target.loginText = a_2.b(source, R.id.authLoginText, "field 'loginText'", TextView.class);
        target.loginButton = a_2.b(source, R.id.authLoginButton, "field 'loginButton'", TextView.class);
        target.tourPager = a_2.b(source, R.id.authViewPager, "field 'tourPager'", ViewPager.class);
    }
}
