/*
 * Connects SettingsFragment to its inflated views. The constructor finds each required view by id,
 * stores three of them in the fragment's fields and links four click listeners to fragment
 * methods. unbind undoes all of it. findRequiredView fails at bind time if an id is missing from
 * the layout, so the layout and these ids must agree.
 */
package org.cylelio.android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Cleared on unbind and used as the marker that bindings were already removed.
   */
  private SettingsFragment target;

  /**
   * The clickable views are kept here so unbind can remove their listeners; the tutorial and
   * contact views have no field in the fragment at all.
   */
  private View episodeAlertView;

  private View aboutWburView;

  private View watchTutorialView;

  private View contactUsView;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.episode_alert_image_view, "field 'episodeAlertImageView' and method 'setEpisodeDownloadAlert'");
    target.episodeAlertImageView = Utils.castView(view, R.id.episode_alert_image_view, "field 'episodeAlertImageView'", ImageView.class);
    episodeAlertView = view;
    // DebouncingOnClickListener suppresses rapid repeat taps, so a double tap does not call the
    // fragment method twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setEpisodeDownloadAlert();
      }
    });
    // The tab layout only needs a field reference, because its selection listener is set by the
    // fragment.
    target.donationAmountTabLayout = Utils.findRequiredViewAsType(source, R.id.donations_amount_tab_layout, "field 'donationAmountTabLayout'", TabLayout.class);
    view = Utils.findRequiredView(source, R.id.about_wbur_text_view, "field 'aboutWburTextView' and method 'onAboutWburClicked'");
    target.aboutWburTextView = Utils.castView(view, R.id.about_wbur_text_view, "field 'aboutWburTextView'", TextView.class);
    aboutWburView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutWburClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.watch_tutorial_text_view, "method 'onWatchTutorialClicked'");
    watchTutorialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWatchTutorialClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_us_text_view, "method 'sendEmail'");
    contactUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendEmail();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // A second unbind throws instead of silently running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are nulled so it does not keep the old view hierarchy after the views
    // are destroyed.
    target.episodeAlertImageView = null;
    target.donationAmountTabLayout = null;
    target.aboutWburTextView = null;

    // Listeners are removed before the references are dropped, so the views no longer point back
    // to the fragment.
    episodeAlertView.setOnClickListener(null);
    episodeAlertView = null;
    aboutWburView.setOnClickListener(null);
    aboutWburView = null;
    watchTutorialView.setOnClickListener(null);
    watchTutorialView = null;
    contactUsView.setOnClickListener(null);
    contactUsView = null;
  }
}
