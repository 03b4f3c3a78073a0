/*
 * Connects a ConfirmationDialog to its inflated layout by finding the title, body and both buttons
 * by id in the source view. The first three are stored in the dialog's fields, and clicks on the
 * buttons are routed to onNegativeAction and onPositiveAction through ButterKnife listeners that
 * drop rapid repeat clicks. The clicked views are kept so unbind can detach their listeners and
 * clear the dialog's fields; unbind works once and a second call throws.
 */
package org.cylelio.android.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class ConfirmationDialog_ViewBinding implements Unbinder {
  private ConfirmationDialog target;

  private View positiveButtonClickView;

  private View negativeButtonClickView;

  @UiThread
  public ConfirmationDialog_ViewBinding(final ConfirmationDialog target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.bodyView = Utils.findRequiredViewAsType(source, R.id.body, "field 'bodyView'", TextView.class);
    // The negative button is both a field and a click target, so one required lookup feeds both.
    view = Utils.findRequiredView(source, R.id.negative_button, "field 'negativeActionButton' and method 'onNegativeAction'");
    target.negativeActionButton = Utils.castView(view, R.id.negative_button, "field 'negativeActionButton'", Button.class);
    negativeButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNegativeAction();
      }
    });
    // The positive button is only a click target, so no field on the dialog is set for it.
    view = Utils.findRequiredView(source, R.id.positive_button, "method 'onPositiveAction'");
    positiveButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPositiveAction();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    ConfirmationDialog target = this.target;
    // A null target marks bindings that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.bodyView = null;
    target.negativeActionButton = null;

    // Removing the listeners stops the views from keeping references to the dialog after
    // unbinding.
    negativeButtonClickView.setOnClickListener(null);
    negativeButtonClickView = null;
    positiveButtonClickView.setOnClickListener(null);
    positiveButtonClickView = null;
  }
}
