/*
 * Binds the views of DonationFragment's layout to the fragment's fields and wires its three click
 * handlers, matching the BindView, BindViews and OnClick annotations on that class. The
 * constructor looks up every required view in the inflated source and fails at once if one is
 * missing or has the wrong type. unbind reverses the work, clearing the fragment's fields and the
 * click listeners it installed, and rejects a second call.
 */
package org.cylelio.android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class DonationFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private DonationFragment target;

  /**
   * Each button is kept so unbind can remove the click listener installed on it.
   */
  private View changeAmountButtonView;

  private View negativeButtonView;

  private View positiveButtonView;

  @UiThread
  public DonationFragment_ViewBinding(final DonationFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not found; the quoted text names the field in that
    // error message.
    target.donationButtonLayout = Utils.findRequiredView(source, R.id.donate_button_layout, "field 'donationButtonLayout'");
    target.donationButtonPrompt = Utils.findRequiredViewAsType(source, R.id.donate_prompt, "field 'donationButtonPrompt'", TextView.class);
    target.defaultDonationAmountTextSwitcher = Utils.findRequiredViewAsType(source, R.id.donate_amount, "field 'defaultDonationAmountTextSwitcher'", TextSwitcher.class);
    target.defaultDonationAmountTextView1 = Utils.findRequiredViewAsType(source, R.id.donation_amount_text_1, "field 'defaultDonationAmountTextView1'", TextView.class);
    target.defaultDonationAmountTextView2 = Utils.findRequiredViewAsType(source, R.id.donation_amount_text_2, "field 'defaultDonationAmountTextView2'", TextView.class);
    target.contentLayout = Utils.findRequiredView(source, R.id.content_layout, "field 'contentLayout'");
    // One lookup serves both the field and the click handler, and castView checks that the view is
    // a Button.
    view = Utils.findRequiredView(source, R.id.change_amount_button, "field 'changeAmountButton' and method 'changeAmountButtonClicked'");
    target.changeAmountButton = Utils.castView(view, R.id.change_amount_button, "field 'changeAmountButton'", Button.class);
    changeAmountButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap reaches the fragment's
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeAmountButtonClicked();
      }
    });
    target.donationInfoLayout = Utils.findRequiredViewAsType(source, R.id.donation_info_layout, "field 'donationInfoLayout'", ViewGroup.class);
    target.bodyTextView = Utils.findRequiredViewAsType(source, R.id.donation_body, "field 'bodyTextView'", TextView.class);
    target.selectAmountTabLayout = Utils.findRequiredViewAsType(source, R.id.select_amount_tab_layout, "field 'selectAmountTabLayout'", TabLayout.class);
    target.cellUnavailableLayout = Utils.findRequiredView(source, R.id.cell_unavailable_layout, "field 'cellUnavailableLayout'");
    target.conditionsTextView = Utils.findRequiredViewAsType(source, R.id.conditions_text, "field 'conditionsTextView'", TextView.class);
    target.selectAmountLayout = Utils.findRequiredView(source, R.id.select_amount_layout, "field 'selectAmountLayout'");
    target.confirmationButtons = Utils.findRequiredView(source, R.id.confirmation_buttons, "field 'confirmationButtons'");
    view = Utils.findRequiredView(source, R.id.negative_button, "field 'negativeButton' and method 'negativeButtonClicked'");
    target.negativeButton = Utils.castView(view, R.id.negative_button, "field 'negativeButton'", Button.class);
    negativeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.negativeButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.positive_button, "field 'positiveButton' and method 'positiveButtonClicked'");
    target.positiveButton = Utils.castView(view, R.id.positive_button, "field 'positiveButton'", Button.class);
    positiveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.positiveButtonClicked();
      }
    });
    // Utils.listOf keeps the id order, so index 0 is amount1 and index 2 is amount3, matching the
    // indexes the fragment's setters use.
    target.cellServiceUnavailableAmountViews = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.amount1, "field 'cellServiceUnavailableAmountViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.amount2, "field 'cellServiceUnavailableAmountViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.amount3, "field 'cellServiceUnavailableAmountViews'", TextView.class));
    target.cellServiceUnavailableInstructionViews = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.instruction1, "field 'cellServiceUnavailableInstructionViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.instruction2, "field 'cellServiceUnavailableInstructionViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.instruction3, "field 'cellServiceUnavailableInstructionViews'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    DonationFragment target = this.target;
    // A second unbind fails here instead of clearing an already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the detached views be garbage collected while the fragment object
    // lives on.
    target.donationButtonLayout = null;
    target.donationButtonPrompt = null;
    target.defaultDonationAmountTextSwitcher = null;
    target.defaultDonationAmountTextView1 = null;
    target.defaultDonationAmountTextView2 = null;
    target.contentLayout = null;
    target.changeAmountButton = null;
    target.donationInfoLayout = null;
    target.bodyTextView = null;
    target.selectAmountTabLayout = null;
    target.cellUnavailableLayout = null;
    target.conditionsTextView = null;
    target.selectAmountLayout = null;
    target.confirmationButtons = null;
    target.negativeButton = null;
    target.positiveButton = null;
    target.cellServiceUnavailableAmountViews = null;
    target.cellServiceUnavailableInstructionViews = null;

    // Listeners are removed so the views no longer hold a reference to the fragment.
    changeAmountButtonView.setOnClickListener(null);
    changeAmountButtonView = null;
    negativeButtonView.setOnClickListener(null);
    negativeButtonView = null;
    positiveButtonView.setOnClickListener(null);
    positiveButtonView = null;
  }
}
