/*
 * Looks up the five views a program row's holder needs in the inflated row, assigns them to the
 * holder's fields, and nulls them again on unbind. The binding keeps the holder as its target
 * until unbind, and a second unbind throws because the target is already null.
 */
package org.cylelio.android.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class ProgramsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProgramsAdapter.ViewHolder target;

  @UiThread
  public ProgramsAdapter$ViewHolder_ViewBinding(ProgramsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Every lookup is required, so a row layout missing any of these ids fails when the holder is
    // created rather than on first use.
    target.programImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'programImageView'", ImageView.class);
    target.programNameTextView = Utils.findRequiredViewAsType(source, R.id.name_text_view, "field 'programNameTextView'", TextView.class);
    target.programView = Utils.findRequiredViewAsType(source, R.id.program_view, "field 'programView'", ViewGroup.class);
    target.labelTextView = Utils.findRequiredViewAsType(source, R.id.label_text_view, "field 'labelTextView'", TextView.class);
    target.newEpisodeIndicator = Utils.findRequiredViewAsType(source, R.id.program_new_episode_indicator, "field 'newEpisodeIndicator'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgramsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.programImageView = null;
    target.programNameTextView = null;
    target.programView = null;
    target.labelTextView = null;
    target.newEpisodeIndicator = null;
  }
}
