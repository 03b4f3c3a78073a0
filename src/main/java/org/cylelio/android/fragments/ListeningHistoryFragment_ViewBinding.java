/*
 * Looks up the fragment's history RecyclerView and empty-state NestedScrollView in its inflated
 * layout and stores them in the fragment's fields, then clears both on unbind. Unbind may run only
 * once; a second call throws IllegalStateException.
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

public class ListeningHistoryFragment_ViewBinding implements Unbinder {
  private ListeningHistoryFragment target;

  @UiThread
  public ListeningHistoryFragment_ViewBinding(ListeningHistoryFragment target, View source) {
    this.target = target;

    // Fails if the id is missing or the view is of another type; the quoted string names the field
    // in the error message.
    target.historyRecyclerView = Utils.findRequiredViewAsType(source, R.id.history_recycler_view, "field 'historyRecyclerView'", RecyclerView.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scrollview, "field 'nestedScrollView'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListeningHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields makes the check above trip on any later unbind
    // call.
    this.target = null;

    target.historyRecyclerView = null;
    target.nestedScrollView = null;
  }
}
