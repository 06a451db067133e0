/*
 * Binds a poll option row's container and its label TextView into the holder's fields by id;
 * unbind nulls both and clears the target, so a repeat call throws.
 */
package pt.iol.likeme.ui.task.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class TasksPollAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TasksPollAdapter.ViewHolder target;

  public TasksPollAdapter$ViewHolder_ViewBinding(TasksPollAdapter.ViewHolder target, View source) {
    this.target = target;

    // Both ids must exist in every layout the poll adapter inflates, the list row and the grid row
    // alike.
    target.optionLayout = Utils.findRequiredViewAsType(source, R.id.option_layout, "field 'optionLayout'", RelativeLayout.class);
    target.option = Utils.findRequiredViewAsType(source, R.id.option, "field 'option'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TasksPollAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.optionLayout = null;
    target.option = null;
  }
}
