/*
 * Connects GenericDialogFragment's six annotated TextView fields to the views with matching ids in
 * an inflated layout, and clears them again on unbind. The constructor fails fast: a missing id or
 * a view of another type throws, with the field's name in the message. unbind works once, and a
 * second call throws IllegalStateException.
 */
package pt.iol.likeme.ui.base.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class GenericDialogFragment_ViewBinding implements Unbinder {
  private GenericDialogFragment target;

  public GenericDialogFragment_ViewBinding(GenericDialogFragment target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.genericDialogTitle, "field 'titleView'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.genericDialogDescription, "field 'descriptionView'", TextView.class);
    target.genericEditText = Utils.findRequiredViewAsType(source, R.id.genericDialogEditText, "field 'genericEditText'", TextView.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.genericDialogPasswordEditText, "field 'passwordEditText'", TextView.class);
    target.positiveButton = Utils.findRequiredViewAsType(source, R.id.genericDialogPositiveButton, "field 'positiveButton'", TextView.class);
    target.negativeButton = Utils.findRequiredViewAsType(source, R.id.genericDialogNegativeButton, "field 'negativeButton'", TextView.class);
  }

  @Override
  public void unbind() {
    GenericDialogFragment target = this.target;
    // The stored target is cleared before the fields, so a repeated unbind finds null and is
    // detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.descriptionView = null;
    target.genericEditText = null;
    target.passwordEditText = null;
    target.positiveButton = null;
    target.negativeButton = null;
  }
}
