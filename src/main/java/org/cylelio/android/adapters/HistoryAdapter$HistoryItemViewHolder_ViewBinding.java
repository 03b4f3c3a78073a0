/*
 * Fills the history row holder's title and details text views from its row view and clears them
 * again on unbind. HistoryItemViewHolder's configureViews relies on both fields being set.
 */
package org.cylelio.android.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class HistoryAdapter$HistoryItemViewHolder_ViewBinding implements Unbinder {
  private HistoryAdapter.HistoryItemViewHolder target;

  @UiThread
  public HistoryAdapter$HistoryItemViewHolder_ViewBinding(HistoryAdapter.HistoryItemViewHolder target, View source) {
    this.target = target;

    // A missing id in history_entry_cell fails here, when the holder is created, rather than later
    // in configureViews.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.history_entry_title_text_view, "field 'titleTextView'", TextView.class);
    target.detailsTextView = Utils.findRequiredViewAsType(source, R.id.history_entry_details_text_view, "field 'detailsTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryAdapter.HistoryItemViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.detailsTextView = null;
  }
}
