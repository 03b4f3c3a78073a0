/*
 * History adapter for donation entries that supplies the two holder kinds HistoryAdapter asks for.
 * Item cells show each entry's amount through a formatted string resource. Date headers total the
 * amounts listed beneath them. Headers read the shared history list from the parent adapter and
 * walk forward from their own position to the next header. That sum is only right if each date's
 * entries sit directly after their header in the list.
 */
package org.cylelio.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import org.cylelio.android.R;
import org.cylelio.android.callbacks.ProgramCallback;
import org.cylelio.android.models.DonationHistoryEntry;

public class DonationHistoryAdapter extends HistoryAdapter<DonationHistoryEntry> {

    public DonationHistoryAdapter(Context context, ProgramCallback callback) {
        super(context, callback);
    }

    @Override
    public BaseViewHolder<HistoryAdapterItem> newDateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.history_donation_date_header, parent, false);
        return new DonationDateHeaderViewHolder(view);
    }

    @Override
    public BaseViewHolder<HistoryAdapterItem> newHistoryItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.history_entry_cell, parent, false);
        return new DonationItemViewHolder(view);
    }

    public class DonationItemViewHolder extends HistoryItemViewHolder {

        public DonationItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public String getEntryDetails(HistoryAdapterItem item) {
            // The entry's amount is the only format argument passed to the details string.
            return context.getString(R.string.donation_history_item_details, item.entry.getAmount());
        }
    }

    public class DonationDateHeaderViewHolder extends DateHeaderViewHolder {

        @BindView(R.id.donated_sum)
        TextView donatedSumTextView;

        public DonationDateHeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void configureViews(HistoryAdapterItem item) {
            super.configureViews(item);

            // Example: with headers at indices 0 and 3 and entries of 5 and 10 at indices 1 and 2,
            // the header at 0 starts at 1, adds 5 and 10, stops at index 3, and shows 15. The last
            // header in the list runs to the end of the list.
            int currentItemPosition = history.indexOf(item);
            int sum = 0;
            int position = currentItemPosition + 1;

            // sum the entries up to the next date header
            while (position < history.size() && !history.get(position).isDateHeader()) {
                sum += history.get(position).entry.getAmount();
                position++;
            }
            donatedSumTextView.setText(context.getString(R.string.donation_history_header_sum, sum));
        }
    }
}
