/*
 * Connects the about screen's view fields to views found by id, after the parent binding has
 * filled the equalizer, the banner and their click listeners. On unbind it clears them again in
 * reverse order. Every lookup is required, so a missing or wrongly typed view fails at bind time
 * with the field named in the message.
 */
package org.cylelio.android.activities;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import org.cylelio.android.R;

public class AboutWburActivity_ViewBinding extends BaseEqualizerActivity_ViewBinding {
  private AboutWburActivity target;

  @UiThread
  public AboutWburActivity_ViewBinding(AboutWburActivity target) {
    // With no source view given, the window's decor view is searched, which covers the whole
    // inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutWburActivity_ViewBinding(AboutWburActivity target, View source) {
    super(target, source);

    this.target = target;

    target.versionName = Utils.findRequiredViewAsType(source, R.id.version_number, "field 'versionName'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.homeSettingButton = Utils.findRequiredView(source, R.id.home_image_view, "field 'homeSettingButton'");
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbarWburLogo = Utils.findRequiredViewAsType(source, R.id.toobar_wbur_logo, "field 'toolbarWburLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    AboutWburActivity target = this.target;
    // A second unbind throws instead of clearing twice; this class's fields are nulled before
    // super.unbind clears the inherited ones.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versionName = null;
    target.toolbar = null;
    target.homeSettingButton = null;
    target.toolbarTitle = null;
    target.toolbarWburLogo = null;

    super.unbind();
  }
}
