/*
 * Assigns each @BindView field of AuthRegisterFragment from the inflated view when
 * ButterKnife.bind builds this object. These are four EditTexts with their four check icons, plus
 * the title, back and register views. unbind sets all of them back to null, so the fragment no
 * longer holds its old views.
 */
package pt.iol.likeme.ui.auth.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class AuthRegisterFragment_ViewBinding implements Unbinder {
  private AuthRegisterFragment target;

  public AuthRegisterFragment_ViewBinding(AuthRegisterFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has a different type;
    // the quoted field name appears in that error message.
    target.backButton = Utils.findRequiredViewAsType(source, R.id.registerBackButton, "field 'backButton'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.registerTitle, "field 'title'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.registerName, "field 'name'", EditText.class);
    target.nameCheck = Utils.findRequiredViewAsType(source, R.id.registerNameCheck, "field 'nameCheck'", ImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.registerUsername, "field 'username'", EditText.class);
    target.usernameCheck = Utils.findRequiredViewAsType(source, R.id.registerUsernameCheck, "field 'usernameCheck'", ImageView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.registerEmail, "field 'email'", EditText.class);
    target.emailCheck = Utils.findRequiredViewAsType(source, R.id.registerEmailCheck, "field 'emailCheck'", ImageView.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.registerPassword, "field 'password'", EditText.class);
    target.passwordCheck = Utils.findRequiredViewAsType(source, R.id.registerPasswordCheck, "field 'passwordCheck'", ImageView.class);
    target.registerButton = Utils.findRequiredViewAsType(source, R.id.registerButton, "field 'registerButton'", TextView.class);
  }

  @Override
  public void unbind() {
    AuthRegisterFragment target = this.target;
    // target is cleared before the fields, so a second unbind call fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting every bound field to null releases the fragment's references to the old views once
    // unbinding is done.
    target.backButton = null;
    target.title = null;
    target.name = null;
    target.nameCheck = null;
    target.username = null;
    target.usernameCheck = null;
    target.email = null;
    target.emailCheck = null;
    target.password = null;
    target.passwordCheck = null;
    target.registerButton = null;
  }
}
