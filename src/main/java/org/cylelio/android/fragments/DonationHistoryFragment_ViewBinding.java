/*
 * Butter Knife binding for DonationHistoryFragment: the constructor finds the recycler view and
 * the empty-state scroll view in the inflated layout and writes them into the fragment's fields,
 * failing if either id is missing or has the wrong type. unbind nulls those fields and drops the
 * target, so a second unbind throws.
 */
package org.cylelio.android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class DonationHistoryFragment_ViewBinding implements Unbinder {
  private DonationHistoryFragment target;

  @UiThread
  public DonationHistoryFragment_ViewBinding(DonationHistoryFragment target, View source) {
    this.target = target;

    target.historyRecyclerView = Utils.findRequiredViewAsType(source, R.id.history_recycler_view, "field 'historyRecyclerView'", RecyclerView.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scrollview, "field 'nestedScrollView'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DonationHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.historyRecyclerView = null;
    target.nestedScrollView = null;
  }
}
