/*
 * Finds the section-title TextView by id in a title row and assigns it to the title holder; unbind
 * clears that field and the binding's target reference, and can succeed only once.
 */
package pt.iol.likeme.ui.task.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class TasksAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private TasksAdapter.TitleViewHolder target;

  public TasksAdapter$TitleViewHolder_ViewBinding(TasksAdapter.TitleViewHolder target,
      View source) {
    this.target = target;

    target.taskTitleText = Utils.findRequiredViewAsType(source, R.id.task_title_text, "field 'taskTitleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TasksAdapter.TitleViewHolder target = this.target;
    // Clearing target first is what makes any later unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.taskTitleText = null;
  }
}
