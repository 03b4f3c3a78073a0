/*
 * Assigns the start time, title, live indicator and duration text views of a schedule row to its
 * holder, and nulls them on unbind.
 */
package org.cylelio.android.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class ScheduleAdapter$ScheduleItemViewHolder_ViewBinding implements Unbinder {
  private ScheduleAdapter.ScheduleItemViewHolder target;

  @UiThread
  public ScheduleAdapter$ScheduleItemViewHolder_ViewBinding(ScheduleAdapter.ScheduleItemViewHolder target,
      View source) {
    // The target is kept so unbind clears the same holder; after unbind it is null, and a second
    // call throws.
    this.target = target;

    // Each view is required, so a row layout missing any of these ids fails when the holder is
    // created.
    target.startTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'startTime'", TextView.class);
    target.programTitle = Utils.findRequiredViewAsType(source, R.id.program_title, "field 'programTitle'", TextView.class);
    target.liveIndicator = Utils.findRequiredViewAsType(source, R.id.live_indicator, "field 'liveIndicator'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleAdapter.ScheduleItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startTime = null;
    target.programTitle = null;
    target.liveIndicator = null;
    target.duration = null;
  }
}
