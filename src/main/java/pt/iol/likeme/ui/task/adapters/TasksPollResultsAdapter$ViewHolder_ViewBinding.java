/*
 * Fills the results row holder with two TextViews, looked up by type, and two plain Views for the
 * bar and its full-width container, looked up untyped; unbind nulls all four and clears the
 * target, so a second unbind throws.
 */
package pt.iol.likeme.ui.task.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class TasksPollResultsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TasksPollResultsAdapter.ViewHolder target;

  public TasksPollResultsAdapter$ViewHolder_ViewBinding(TasksPollResultsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.optionText = Utils.findRequiredViewAsType(source, R.id.option_text, "field 'optionText'", TextView.class);
    target.optionVal = Utils.findRequiredViewAsType(source, R.id.option_val, "field 'optionVal'", TextView.class);
    // These two are needed only as Views, because the adapter reads their measured width and
    // layout params.
    target.optionLayout = Utils.findRequiredView(source, R.id.option_layout, "field 'optionLayout'");
    target.optionMaxLayout = Utils.findRequiredView(source, R.id.option_max_layout, "field 'optionMaxLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TasksPollResultsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.optionText = null;
    target.optionVal = null;
    target.optionLayout = null;
    target.optionMaxLayout = null;
  }
}
