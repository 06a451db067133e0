/*
 * Connects the five text fields of a TasksSMSDialogFragment to the views in its dialog layout, and
 * nulls them on unbind. Each required lookup fails, naming the quoted field, if an id is missing
 * or is not a TextView.
 */
package pt.iol.likeme.ui.task.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class TasksSMSDialogFragment_ViewBinding implements Unbinder {
  private TasksSMSDialogFragment target;

  public TasksSMSDialogFragment_ViewBinding(TasksSMSDialogFragment target, View source) {
    this.target = target;

    target.genericMessageTitle = Utils.findRequiredViewAsType(source, R.id.generic_message_title, "field 'genericMessageTitle'", TextView.class);
    target.genericMessageText = Utils.findRequiredViewAsType(source, R.id.generic_message_text, "field 'genericMessageText'", TextView.class);
    target.genericMessageSelected = Utils.findRequiredViewAsType(source, R.id.generic_message_selected, "field 'genericMessageSelected'", TextView.class);
    target.genericCancel = Utils.findRequiredViewAsType(source, R.id.generic_cancel, "field 'genericCancel'", TextView.class);
    target.genericOk = Utils.findRequiredViewAsType(source, R.id.generic_ok, "field 'genericOk'", TextView.class);
  }

  @Override
  public void unbind() {
    TasksSMSDialogFragment target = this.target;
    // target is cleared first, so a second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled in the order they were bound, leaving the fragment with no references
    // to the dismissed dialog's views.
    target.genericMessageTitle = null;
    target.genericMessageText = null;
    target.genericMessageSelected = null;
    target.genericCancel = null;
    target.genericOk = null;
  }
}
