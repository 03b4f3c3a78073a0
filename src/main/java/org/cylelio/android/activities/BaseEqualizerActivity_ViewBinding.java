/*
 * Wires the equalizer view and back button of the equalizer screens. It stores the equalizer field
 * and attaches click listeners that call openStreamingActivity and goBack. It keeps both clicked
 * views so unbind can detach their listeners. The base binding runs first through super, so the
 * banner is bound before these.
 */
package org.cylelio.android.activities;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.cylelio.android.R;
import org.cylelio.android.views.WburEqualizerView;

public class BaseEqualizerActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BaseEqualizerActivity target;

  private View equalizerViewClickable;

  private View backButtonClickable;

  @UiThread
  public BaseEqualizerActivity_ViewBinding(BaseEqualizerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseEqualizerActivity_ViewBinding(final BaseEqualizerActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // One lookup serves both the field and the click handler, so a single required view with this
    // id must exist.
    view = Utils.findRequiredView(source, R.id.equalizer_view, "field 'equalizerView' and method 'openStreamingActivity'");
    // castView fails, naming the field, if the view found is not a WburEqualizerView.
    target.equalizerView = Utils.castView(view, R.id.equalizer_view, "field 'equalizerView'", WburEqualizerView.class);
    equalizerViewClickable = view;
    // DebouncingOnClickListener ignores a rapid repeat click, so a double tap opens the streaming
    // screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openStreamingActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button, "method 'goBack'");
    backButtonClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
  }

  @Override
  public void unbind() {
    BaseEqualizerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.equalizerView = null;

    // Listeners are removed through the kept views because the back button has no field on the
    // activity to clear.
    equalizerViewClickable.setOnClickListener(null);
    equalizerViewClickable = null;
    backButtonClickable.setOnClickListener(null);
    backButtonClickable = null;

    super.unbind();
  }
}
