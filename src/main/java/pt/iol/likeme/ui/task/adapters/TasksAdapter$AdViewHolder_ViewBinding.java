/*
 * Looks up the ad container view by id in an inflated ad row and stores it in the ad holder's
 * field; unbind drops that field and the binding's own reference to the holder.
 */
package pt.iol.likeme.ui.task.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class TasksAdapter$AdViewHolder_ViewBinding implements Unbinder {
  private TasksAdapter.AdViewHolder target;

  public TasksAdapter$AdViewHolder_ViewBinding(TasksAdapter.AdViewHolder target, View source) {
    this.target = target;

    target.taskAd = Utils.findRequiredViewAsType(source, R.id.feedAd, "field 'taskAd'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TasksAdapter.AdViewHolder target = this.target;
    // A second unbind finds target already null and fails instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.taskAd = null;
  }
}
