/*
 * Looks up the date header holder's text view by id in the inflated row and later clears it. The
 * lookup fails at once if history_date_header lacks the id or the view is not a TextView.
 */
package org.cylelio.android.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class HistoryAdapter$DateHeaderViewHolder_ViewBinding implements Unbinder {
  private HistoryAdapter.DateHeaderViewHolder target;

  @UiThread
  public HistoryAdapter$DateHeaderViewHolder_ViewBinding(HistoryAdapter.DateHeaderViewHolder target, View source) {
    this.target = target;

    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.history_date_text_view, "field 'dateTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryAdapter.DateHeaderViewHolder target = this.target;
    // A second unbind throws, because the first one already dropped target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateTextView = null;
  }
}
