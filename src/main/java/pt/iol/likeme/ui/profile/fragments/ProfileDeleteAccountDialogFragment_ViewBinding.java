/*
 * ButterKnife binding for ProfileDeleteAccountDialogFragment: the constructor finds the title,
 * description, both buttons and the confirm field in the inflated dialog layout and assigns them
 * to the fragment's fields, and unbind sets the same five fields back to null.
 */
package pt.iol.likeme.ui.profile.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class ProfileDeleteAccountDialogFragment_ViewBinding implements Unbinder {
  private ProfileDeleteAccountDialogFragment target;

  public ProfileDeleteAccountDialogFragment_ViewBinding(ProfileDeleteAccountDialogFragment target,
      View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, naming the field from its description string, if
    // the id is absent or the view has another type.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.deleteAccountTitle, "field 'titleView'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.deleteAccountDescription, "field 'descriptionView'", TextView.class);
    target.negativeButton = Utils.findRequiredViewAsType(source, R.id.deleteAccountNegativeButton, "field 'negativeButton'", TextView.class);
    target.positiveButton = Utils.findRequiredViewAsType(source, R.id.deleteAccountPositiveButton, "field 'positiveButton'", TextView.class);
    target.confirmEditText = Utils.findRequiredViewAsType(source, R.id.deleteAccountConfirmEditText, "field 'confirmEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    ProfileDeleteAccountDialogFragment target = this.target;
    // Unbinding twice throws because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.descriptionView = null;
    target.negativeButton = null;
    target.positiveButton = null;
    target.confirmEditText = null;
  }
}
