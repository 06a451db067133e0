/*
 * Connects the five view fields of a TasksPollResultsFragment to the views in its results layout,
 * and nulls them on unbind. Each required lookup fails, naming the quoted field, when an id is
 * missing or holds another view type.
 */
package pt.iol.likeme.ui.task.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class TasksPollResultsFragment_ViewBinding implements Unbinder {
  private TasksPollResultsFragment target;

  public TasksPollResultsFragment_ViewBinding(TasksPollResultsFragment target, View source) {
    this.target = target;

    target.resultsImage = Utils.findRequiredViewAsType(source, R.id.results_image, "field 'resultsImage'", ImageView.class);
    target.pollClose = Utils.findRequiredViewAsType(source, R.id.poll_close, "field 'pollClose'", ImageView.class);
    target.optionsList = Utils.findRequiredViewAsType(source, R.id.options_list, "field 'optionsList'", ListView.class);
    target.pollText = Utils.findRequiredViewAsType(source, R.id.poll_text, "field 'pollText'", TextView.class);
    target.pollNoResults = Utils.findRequiredViewAsType(source, R.id.poll_no_results, "field 'pollNoResults'", TextView.class);
  }

  @Override
  public void unbind() {
    TasksPollResultsFragment target = this.target;
    // target is cleared before the fields, so calling unbind a second time throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.resultsImage = null;
    target.pollClose = null;
    target.optionsList = null;
    target.pollText = null;
    target.pollNoResults = null;
  }
}
