/*
 * Butter Knife binding for HistoryFragment: the constructor looks up seven views in the inflated
 * layout by id and assigns them to the fragment's public fields. It fails if any view is missing
 * or, for the six typed ones, of the wrong class. unbind clears all seven fields and the stored
 * target in one pass.
 */
package org.cylelio.android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  @UiThread
  public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
    this.target = target;

    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.history_viewpager, "field 'viewPager'", ViewPager.class);
    target.streamedHourCountView = Utils.findRequiredViewAsType(source, R.id.streamed_hours_count_text, "field 'streamedHourCountView'", TextView.class);
    target.savedShowCountView = Utils.findRequiredViewAsType(source, R.id.saved_shows_count_text, "field 'savedShowCountView'", TextView.class);
    target.donationCountView = Utils.findRequiredViewAsType(source, R.id.donated_times_count_text, "field 'donationCountView'", TextView.class);
    // The drop shadow is bound as a plain View, so no type check is made.
    target.tabsDropShadow = Utils.findRequiredView(source, R.id.tabs_drop_shadow, "field 'tabsDropShadow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryFragment target = this.target;
    // A null target means unbind already ran; a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.streamedHourCountView = null;
    target.savedShowCountView = null;
    target.donationCountView = null;
    target.tabsDropShadow = null;
  }
}
