/*
 * Connects the four view fields of a TasksFragment to the views in its inflated tasks layout, and
 * clears them again on unbind. ButterKnife.bind in the fragment's onCreateView uses this class.
 * Each lookup fails, naming the quoted field, if the id is missing or the view has another type.
 */
package pt.iol.likeme.ui.task.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class TasksFragment_ViewBinding implements Unbinder {
  private TasksFragment target;

  public TasksFragment_ViewBinding(TasksFragment target, View source) {
    this.target = target;

    target.tasksTitle = Utils.findRequiredViewAsType(source, R.id.tasksTitle, "field 'tasksTitle'", TextView.class);
    target.tasksBackButton = Utils.findRequiredViewAsType(source, R.id.tasksBackButton, "field 'tasksBackButton'", ImageView.class);
    target.tasksListRefresh = Utils.findRequiredViewAsType(source, R.id.tasksListRefresh, "field 'tasksListRefresh'", SwipeRefreshLayout.class);
    target.tasksList = Utils.findRequiredViewAsType(source, R.id.tasksList, "field 'tasksList'", ListView.class);
  }

  @Override
  public void unbind() {
    TasksFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tasksTitle = null;
    target.tasksBackButton = null;
    target.tasksListRefresh = null;
    target.tasksList = null;
  }
}
