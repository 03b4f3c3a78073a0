/*
 * Binds the donated-sum text view of a donation date-header holder. It builds on the views that
 * the parent header binding sets up, and clears this field again on unbind.
 */
package org.cylelio.android.adapters;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import org.cylelio.android.R;

public class DonationHistoryAdapter$DonationDateHeaderViewHolder_ViewBinding extends HistoryAdapter$DateHeaderViewHolder_ViewBinding {
  private DonationHistoryAdapter.DonationDateHeaderViewHolder target;

  @UiThread
  public DonationHistoryAdapter$DonationDateHeaderViewHolder_ViewBinding(DonationHistoryAdapter.DonationDateHeaderViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    // The lookup is required, so a header layout without R.id.donated_sum fails as soon as the
    // holder is bound.
    target.donatedSumTextView = Utils.findRequiredViewAsType(source, R.id.donated_sum, "field 'donatedSumTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    DonationHistoryAdapter.DonationDateHeaderViewHolder target = this.target;
    // A second unbind throws because the first one nulled target; this class clears its own field
    // before the parent clears the rest.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.donatedSumTextView = null;

    super.unbind();
  }
}
