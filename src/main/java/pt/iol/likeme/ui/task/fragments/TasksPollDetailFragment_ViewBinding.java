/*
 * Connects 22 view fields of a TasksPollDetailFragment to views in the layout passed as source,
 * and clears those same 22 fields in unbind. Each field is filled by a required lookup: if any id
 * is missing or its view has the wrong type, construction stops with an error that names the
 * quoted field. Once bound, the fields stay set until unbind, which can run only once.
 */
package pt.iol.likeme.ui.task.fragments;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.utils.views.PagerContainer;

public class TasksPollDetailFragment_ViewBinding implements Unbinder {
  private TasksPollDetailFragment target;

  public TasksPollDetailFragment_ViewBinding(TasksPollDetailFragment target, View source) {
    this.target = target;

    // The quoted strings name the field, not the id, so an error points at the Java field even
    // where the id is spelled differently, as with seekBar and vote_seek_bar.
    target.pagerContainer = Utils.findRequiredViewAsType(source, R.id.pager_container, "field 'pagerContainer'", PagerContainer.class);
    target.optionsGrid = Utils.findRequiredViewAsType(source, R.id.poll_options_grid, "field 'optionsGrid'", GridView.class);
    target.pollOptionSelected = Utils.findRequiredViewAsType(source, R.id.poll_option_selected, "field 'pollOptionSelected'", RelativeLayout.class);
    // Field names such as grid_l and pager_container_l match their ids exactly and must stay in
    // step with the fragment's declarations.
    target.grid_l = Utils.findRequiredViewAsType(source, R.id.grid_l, "field 'grid_l'", RelativeLayout.class);
    target.pollVoteDone = Utils.findRequiredViewAsType(source, R.id.poll_vote_done, "field 'pollVoteDone'", RelativeLayout.class);
    target.pollClose = Utils.findRequiredViewAsType(source, R.id.poll_close, "field 'pollClose'", ImageView.class);
    target.poll_no_media = Utils.findRequiredViewAsType(source, R.id.poll_no_media, "field 'poll_no_media'", ImageView.class);
    target.task_vote_text = Utils.findRequiredViewAsType(source, R.id.task_vote_text, "field 'task_vote_text'", TextView.class);
    target.pollText = Utils.findRequiredViewAsType(source, R.id.poll_text, "field 'pollText'", TextView.class);
    target.userBalance = Utils.findRequiredViewAsType(source, R.id.user_balance, "field 'userBalance'", TextView.class);
    target.pollCancel = Utils.findRequiredViewAsType(source, R.id.poll_cancel, "field 'pollCancel'", TextView.class);
    target.pollOk = Utils.findRequiredViewAsType(source, R.id.poll_ok, "field 'pollOk'", TextView.class);
    target.pollVotedOk = Utils.findRequiredViewAsType(source, R.id.poll_voted_ok, "field 'pollVotedOk'", TextView.class);
    target.pollVotedText = Utils.findRequiredViewAsType(source, R.id.poll_voted_text, "field 'pollVotedText'", TextView.class);
    target.pollSelectedText = Utils.findRequiredViewAsType(source, R.id.poll_selected_text, "field 'pollSelectedText'", TextView.class);
    target.seek_bar_cost = Utils.findRequiredViewAsType(source, R.id.seek_bar_cost, "field 'seek_bar_cost'", TextView.class);
    target.seek_bar_value = Utils.findRequiredViewAsType(source, R.id.seek_bar_value, "field 'seek_bar_value'", TextView.class);
    // This lookup and the PagerContainer one are the only ones whose type is not a plain framework
    // widget; the class passed must match the view class in the layout or the cast fails.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.vote_seek_bar, "field 'seekBar'", DiscreteSeekBar.class);
    target.seek_bar_vote = Utils.findRequiredViewAsType(source, R.id.seek_bar_vote, "field 'seek_bar_vote'", TextView.class);
    target.poll_voted_desc = Utils.findRequiredViewAsType(source, R.id.poll_voted_desc, "field 'poll_voted_desc'", TextView.class);
    target.poll_selected_desc = Utils.findRequiredViewAsType(source, R.id.poll_selected_desc, "field 'poll_selected_desc'", TextView.class);
    // Lookups run in order, so a failure here leaves the fields above already assigned on the
    // target.
    target.pager_container_l = Utils.findRequiredViewAsType(source, R.id.pager_container_l, "field 'pager_container_l'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    TasksPollDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw rather than null the fields twice.
    this.target = null;

    // The fields are nulled in the same order they were bound, so the fragment keeps no references
    // to views from a destroyed layout.
    target.pagerContainer = null;
    target.optionsGrid = null;
    target.pollOptionSelected = null;
    target.grid_l = null;
    target.pollVoteDone = null;
    target.pollClose = null;
    target.poll_no_media = null;
    target.task_vote_text = null;
    target.pollText = null;
    target.userBalance = null;
    target.pollCancel = null;
    target.pollOk = null;
    target.pollVotedOk = null;
    target.pollVotedText = null;
    target.pollSelectedText = null;
    target.seek_bar_cost = null;
    target.seek_bar_value = null;
    target.seekBar = null;
    target.seek_bar_vote = null;
    target.poll_voted_desc = null;
    target.poll_selected_desc = null;
    target.pager_container_l = null;
  }
}
