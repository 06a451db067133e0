/*
 * Assigns each @BindView field of AuthLoginFragment from the inflated view when ButterKnife.bind
 * builds this object. unbind sets those fields back to null, so the fragment stops holding
 * references to its views.
 */
package pt.iol.likeme.ui.auth.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class AuthLoginFragment_ViewBinding implements Unbinder {
  private AuthLoginFragment target;

  public AuthLoginFragment_ViewBinding(AuthLoginFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has a different type;
    // the quoted field name appears in that error message.
    target.backButton = Utils.findRequiredViewAsType(source, R.id.loginBackButton, "field 'backButton'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.loginTitle, "field 'title'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.loginEmail, "field 'email'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.loginPassword, "field 'password'", EditText.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.loginButton, "field 'loginButton'", TextView.class);
    target.loginForgotText = Utils.findRequiredViewAsType(source, R.id.loginForgotText, "field 'loginForgotText'", TextView.class);
    target.loginForgotButton = Utils.findRequiredViewAsType(source, R.id.loginForgotButton, "field 'loginForgotButton'", TextView.class);
  }

  @Override
  public void unbind() {
    AuthLoginFragment target = this.target;
    // target is cleared before the fields, so a second unbind call fails here instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.title = null;
    target.email = null;
    target.password = null;
    target.loginButton = null;
    target.loginForgotText = null;
    target.loginForgotButton = null;
  }
}
