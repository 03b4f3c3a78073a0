/*
 * Connects the program info card holder to its layout. Three views are looked up into fields. The
 * notification toggle becomes both a field and a click target that passes the clicked view to
 * onNotificationToggle. The help button is only a click target, forwarding to
 * onNotificationHelpClicked. unbind clears the four holder fields and detaches both listeners, and
 * calling it twice throws.
 */
package org.cylelio.android.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class EpisodesAdapter$ProgramInfoCardViewHolder_ViewBinding implements Unbinder {
  private EpisodesAdapter.ProgramInfoCardViewHolder target;

  private View notificationToggleClickView;
  private View notificationHelpClickView;

  @UiThread
  public EpisodesAdapter$ProgramInfoCardViewHolder_ViewBinding(
      final EpisodesAdapter.ProgramInfoCardViewHolder target, View source) {
    this.target = target;

    View view;
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.description_text_view, "field 'descriptionTextView'", TextView.class);
    target.programCardView = Utils.findRequiredViewAsType(source, R.id.program_card_view, "field 'programCardView'", LinearLayout.class);
    target.gradient = Utils.findRequiredView(source, R.id.gradient_view, "field 'gradient'");
    // The description names both the field and the method, so a missing id reports both uses.
    view = Utils.findRequiredView(source, R.id.episode_notification_toggle, "field 'notificationToggle' and method 'onNotificationToggle'");
    target.notificationToggle = Utils.castView(view, R.id.episode_notification_toggle, "field 'notificationToggle'", ImageView.class);
    notificationToggleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler gets the clicked view so it can take a Context from it for the database
        // lookup.
        target.onNotificationToggle(p0);
      }
    });
    // The help button has no holder field, so this binding's own field is the only reference
    // unbind has for removing its listener.
    view = Utils.findRequiredView(source, R.id.episode_notification_help_button, "method 'onNotificationHelpClicked'");
    notificationHelpClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotificationHelpClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EpisodesAdapter.ProgramInfoCardViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes the check above reject any later call.
    this.target = null;

    target.descriptionTextView = null;
    target.programCardView = null;
    target.gradient = null;
    target.notificationToggle = null;

    notificationToggleClickView.setOnClickListener(null);
    notificationToggleClickView = null;
    notificationHelpClickView.setOnClickListener(null);
    notificationHelpClickView = null;
  }
}
