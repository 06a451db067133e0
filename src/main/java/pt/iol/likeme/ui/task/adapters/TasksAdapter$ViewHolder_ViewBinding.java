/*
 * Resolves the four views of a task row by id and writes them into the task holder's fields, so
 * the adapter can fill the title, image and vote label and attach the click target; unbind nulls
 * all four and can run only once.
 */
package pt.iol.likeme.ui.task.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class TasksAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TasksAdapter.ViewHolder target;

  public TasksAdapter$ViewHolder_ViewBinding(TasksAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name if the id is absent, so the row layout must
    // contain all four views.
    target.taskItem = Utils.findRequiredViewAsType(source, R.id.task_item_layout, "field 'taskItem'", RelativeLayout.class);
    target.taskImage = Utils.findRequiredViewAsType(source, R.id.task_img, "field 'taskImage'", ImageView.class);
    target.taskTitle = Utils.findRequiredViewAsType(source, R.id.task_title, "field 'taskTitle'", TextView.class);
    target.taskVoteText = Utils.findRequiredViewAsType(source, R.id.task_vote_text, "field 'taskVoteText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TasksAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.taskItem = null;
    target.taskImage = null;
    target.taskTitle = null;
    target.taskVoteText = null;
  }
}
