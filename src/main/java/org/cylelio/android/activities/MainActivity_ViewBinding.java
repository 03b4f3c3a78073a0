/*
 * Binds MainActivity's toolbar views, home icon and main layout after the base equalizer bindings,
 * and wires the home icon to both the activity's click and touch handlers. unbind clears the
 * fields, then both listeners, then the superclass bindings, and throws if it is called twice.
 */
package org.cylelio.android.activities;

import android.annotation.SuppressLint;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class MainActivity_ViewBinding extends BaseEqualizerActivity_ViewBinding {
  private MainActivity target;

  private View homeClickView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Silences the lint warning for a touch listener on a clickable view; the touch handler returns
   * the activity's result, which is false, so clicks still reach the click listener.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitleTextView = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitleTextView'", TextView.class);
    target.toolbarWburLogo = Utils.findRequiredViewAsType(source, R.id.toobar_wbur_logo, "field 'toolbarWburLogo'", ImageView.class);
    target.toolbarBottomRule = Utils.findRequiredView(source, R.id.toolbar_bottom_rule, "field 'toolbarBottomRule'");
    // The one home view carries the field and both handlers, so the description names all three in
    // a missing-view error.
    view = Utils.findRequiredView(source, R.id.home_image_view, "field 'homeView', method 'onHomeClicked', and method 'onHomeTouched'");
    target.homeView = Utils.castView(view, R.id.home_image_view, "field 'homeView'", ImageView.class);
    homeClickView = view;
    // Debouncing drops a repeat tap that comes before the first is handled, so a quick double tap
    // opens the menu once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHomeClicked();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onHomeTouched(p0, p1);
      }
    });
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.toolbarTitleTextView = null;
    target.toolbarWburLogo = null;
    target.toolbarBottomRule = null;
    target.homeView = null;
    target.mainLayout = null;

    // Both listeners are removed, since each one references the activity.
    homeClickView.setOnClickListener(null);
    homeClickView.setOnTouchListener(null);
    homeClickView = null;

    super.unbind();
  }
}
