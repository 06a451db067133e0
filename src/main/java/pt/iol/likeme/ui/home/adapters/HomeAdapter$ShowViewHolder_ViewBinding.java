/*
 * Binds the fifteen views of the show row into a ShowViewHolder. These are the header, title and
 * see-all label, the two cards with their badge texts, and four countdown digits, each paired with
 * its unit label. The constructor resolves every field from the row view in one pass. unbind
 * detaches the target and then nulls each field, so it can run only once.
 */
package pt.iol.likeme.ui.home.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.iol.likeme.R;

public class HomeAdapter$ShowViewHolder_ViewBinding implements Unbinder {
  private HomeAdapter.ShowViewHolder target;

  public HomeAdapter$ShowViewHolder_ViewBinding(HomeAdapter.ShowViewHolder target, View source) {
    this.target = target;

    target.showHeader = Utils.findRequiredViewAsType(source, R.id.showHeader, "field 'showHeader'", RelativeLayout.class);
    target.showTitle = Utils.findRequiredViewAsType(source, R.id.showTitle, "field 'showTitle'", TextView.class);
    target.showSeeAll = Utils.findRequiredViewAsType(source, R.id.showSeeAll, "field 'showSeeAll'", TextView.class);
    target.showLiveItem = Utils.findRequiredViewAsType(source, R.id.showLiveItem, "field 'showLiveItem'", CardView.class);
    // The badge fields come from ids that do not follow the field names. Renaming a field or an id
    // means keeping the id, the quoted name and the field in step.
    target.showTextLiveNew = Utils.findRequiredViewAsType(source, R.id.watch_tv_show_text_live_new, "field 'showTextLiveNew'", TextView.class);
    target.showItem = Utils.findRequiredViewAsType(source, R.id.showItem, "field 'showItem'", CardView.class);
    target.showTextNew = Utils.findRequiredViewAsType(source, R.id.watch_tv_show_text_new, "field 'showTextNew'", TextView.class);
    target.timerDays = Utils.findRequiredViewAsType(source, R.id.timer_days, "field 'timerDays'", TextView.class);
    // Each unit label comes from a show_* id, while its digit comes from the matching timer_* id.
    // Swapping them would put the countdown number into the label view.
    target.timerDaysText = Utils.findRequiredViewAsType(source, R.id.show_days, "field 'timerDaysText'", TextView.class);
    target.timerHours = Utils.findRequiredViewAsType(source, R.id.timer_hours, "field 'timerHours'", TextView.class);
    target.timerHoursText = Utils.findRequiredViewAsType(source, R.id.show_hours, "field 'timerHoursText'", TextView.class);
    target.timerMinutes = Utils.findRequiredViewAsType(source, R.id.timer_minutes, "field 'timerMinutes'", TextView.class);
    target.timerMinutesText = Utils.findRequiredViewAsType(source, R.id.show_minutes, "field 'timerMinutesText'", TextView.class);
    target.timerSeconds = Utils.findRequiredViewAsType(source, R.id.timer_seconds, "field 'timerSeconds'", TextView.class);
    target.timerSecondsText = Utils.findRequiredViewAsType(source, R.id.show_seconds, "field 'timerSecondsText'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeAdapter.ShowViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes any later unbind throw rather than repeat the work.
    this.target = null;

    target.showHeader = null;
    target.showTitle = null;
    target.showSeeAll = null;
    target.showLiveItem = null;
    target.showTextLiveNew = null;
    target.showItem = null;
    target.showTextNew = null;
    target.timerDays = null;
    target.timerDaysText = null;
    target.timerHours = null;
    target.timerHoursText = null;
    target.timerMinutes = null;
    target.timerMinutesText = null;
    target.timerSeconds = null;
    target.timerSecondsText = null;
  }
}
