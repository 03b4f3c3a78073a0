package org.cylelio.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cylelio.android.R;
import org.cylelio.android.callbacks.ProgramCallback;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.HistoryEntry;
import org.cylelio.android.utils.DateUtils;

/**
 * Shows history entries in the order given, with a date header before the first entry of each
 * day. Subclasses choose the header and row holders.
 */
public class HistoryAdapter<T extends HistoryEntry>
        extends RecyclerView.Adapter<BaseViewHolder<HistoryAdapter<T>.HistoryAdapterItem>> {

    private static final int TYPE_DATE_HEADER = 0;
    private static final int TYPE_HISTORY_ITEM = 1;

    protected final Context context;
    /**
     * Headers and entries in display order. A header carries the first entry of its day.
     */
    protected final List<HistoryAdapterItem> history = new ArrayList<>();
    private final ProgramCallback callback;

    public HistoryAdapter(Context context, ProgramCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Replaces all rows. Null clears the list. Entries of one day must be next to each other, as the
     * loaders' time ordering gives them: for example entries on May 2, May 2 and May 1 become
     * header, entry, entry, header, entry.
     */
    public void updateHistoryEntries(List<T> historyEntries) {
        history.clear();
        if (historyEntries != null) {
            T previousEntry = null;
            for (T entry : historyEntries) {
                if (previousEntry == null
                        || !DateUtils.daysEqual(previousEntry.getTimestamp(), entry.getTimestamp())) {
                    history.add(new HistoryAdapterItem(entry, true));
                }
                history.add(new HistoryAdapterItem(entry, false));
                previousEntry = entry;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return history.get(position).isDateHeader() ? TYPE_DATE_HEADER : TYPE_HISTORY_ITEM;
    }

    @Override
    public BaseViewHolder<HistoryAdapterItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_DATE_HEADER
                ? newDateHeaderViewHolder(parent) : newHistoryItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<HistoryAdapterItem> holder, int position) {
        holder.configureViews(history.get(position));
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    public BaseViewHolder<HistoryAdapterItem> newDateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.history_date_header, parent, false);
        return new DateHeaderViewHolder(view);
    }

    public BaseViewHolder<HistoryAdapterItem> newHistoryItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.history_entry_cell, parent, false);
        return new HistoryItemViewHolder(view);
    }

    public class HistoryAdapterItem {
        public final T entry;
        private final boolean isDateHeader;

        public HistoryAdapterItem(T entry, boolean isDateHeader) {
            this.entry = entry;
            this.isDateHeader = isDateHeader;
        }

        public boolean isDateHeader() {
            return isDateHeader;
        }
    }

    public class HistoryItemViewHolder extends BaseViewHolder<HistoryAdapterItem> {

        @BindView(R.id.history_entry_title_text_view)
        TextView titleTextView;

        @BindView(R.id.history_entry_details_text_view)
        TextView detailsTextView;

        public HistoryItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void configureViews(HistoryAdapterItem item) {
            super.configureViews(item);
            titleTextView.setText(item.entry.getProgram().getTitle());
            detailsTextView.setText(getEntryDetails(item));
            // A live stream entry has no episode: it reopens its program.
            itemView.setOnClickListener(view -> {
                if (item.entry.getEpisode() != null) {
                    callback.showEpisodeDetail(item.entry.getEpisode());
                } else {
                    callback.showProgram(item.entry.getProgram(), null);
                }
            });
        }

        /**
         * The line under the program title: the episode's headline, or the live stream label.
         */
        public String getEntryDetails(HistoryAdapterItem item) {
            Episode episode = item.entry.getEpisode();
            return episode != null ? episode.getHeadline() : context.getString(R.string.live_stream);
        }
    }

    public class DateHeaderViewHolder extends BaseViewHolder<HistoryAdapterItem> {

        @BindView(R.id.history_date_text_view)
        TextView dateTextView;

        /**
         * Binding here also binds a subclass's own views, since ButterKnife binds the runtime class.
         */
        public DateHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void configureViews(HistoryAdapterItem item) {
            super.configureViews(item);
            dateTextView.setText(DateUtils.formatDate(new Date(item.entry.getTimestamp()),
                    DateUtils.HISTORY_DATE_PATTERN));
        }
    }
}
