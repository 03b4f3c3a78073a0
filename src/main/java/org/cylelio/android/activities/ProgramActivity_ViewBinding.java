/*
 * Fills the view fields of a ProgramActivity from a root view. The constructor lets the parent
 * binding set its own fields first, then looks up each view by id and stores it on the activity,
 * cast to the field's type. No click listeners are attached, so unbind only nulls these fields
 * before handing off to the parent. The one-argument form roots the lookups at the window's decor
 * view.
 */
package org.cylelio.android.activities;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import org.cylelio.android.R;

public class ProgramActivity_ViewBinding extends BaseEqualizerActivity_ViewBinding {
  private ProgramActivity target;

  @UiThread
  public ProgramActivity_ViewBinding(ProgramActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProgramActivity_ViewBinding(ProgramActivity target, View source) {
    // The parent binding runs first, so the fields it owns are set before this class's own
    // lookups.
    super(target, source);

    this.target = target;

    // Each lookup throws when the id is missing or the view has a different type; the quoted field
    // name appears only in that error message.
    target.episodeRecyclerView = Utils.findRequiredViewAsType(source, R.id.episode_recycler_view, "field 'episodeRecyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'backButton'", ImageView.class);
    // gradient is a plain View, so it uses the untyped lookup and needs no cast.
    target.gradient = Utils.findRequiredView(source, R.id.toolbar_gradient, "field 'gradient'");
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbarWrapper = Utils.findRequiredViewAsType(source, R.id.toolbar_wrapper, "field 'toolbarWrapper'", RelativeLayout.class);
    target.topImageView = Utils.findRequiredViewAsType(source, R.id.top_image_view, "field 'topImageView'", ImageView.class);
    target.topImageBackupContainer = Utils.findRequiredViewAsType(source, R.id.top_image_backup_container, "field 'topImageBackupContainer'", ViewGroup.class);
    target.topImageBackupText = Utils.findRequiredViewAsType(source, R.id.top_image_backup_text, "field 'topImageBackupText'", TextView.class);
    target.airDateTextContainer = Utils.findRequiredViewAsType(source, R.id.air_date_text_container, "field 'airDateTextContainer'", FrameLayout.class);
    target.airDateTextView = Utils.findRequiredViewAsType(source, R.id.air_date_text_view, "field 'airDateTextView'", TextView.class);
    target.toolbarWburLogo = Utils.findRequiredViewAsType(source, R.id.toobar_wbur_logo, "field 'toolbarWburLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    ProgramActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.episodeRecyclerView = null;
    target.toolbar = null;
    target.backButton = null;
    target.gradient = null;
    target.toolbarTitle = null;
    target.toolbarWrapper = null;
    target.topImageView = null;
    target.topImageBackupContainer = null;
    target.topImageBackupText = null;
    target.airDateTextContainer = null;
    target.airDateTextView = null;
    target.toolbarWburLogo = null;

    // The parent clears its own fields last, after this class has dropped all of its references.
    super.unbind();
  }
}
