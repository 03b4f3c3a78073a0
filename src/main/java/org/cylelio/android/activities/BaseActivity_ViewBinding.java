/*
 * Binds the banner field that the base shell shows when the network drops, looking it up as a
 * required FrameLayout, and nulls it on unbind. Subclass bindings reach it through their super
 * calls.
 */
package org.cylelio.android.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    target.noInternetSnackbar = Utils.findRequiredViewAsType(source, R.id.no_internet_snackbar, "field 'noInternetSnackbar'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    // Unbind may run once; the target is cleared first so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noInternetSnackbar = null;
  }
}
