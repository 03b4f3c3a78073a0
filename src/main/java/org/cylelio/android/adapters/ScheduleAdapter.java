/*
 * RecyclerView adapter for scheduled programs that shows each one's start time and title, plus
 * either a live marker or its duration. The choice between the live marker and the duration is
 * made at bind time against the current clock. A row therefore only switches when it is bound
 * again, not when the program actually starts or ends.
 */
package org.cylelio.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;
import java.util.List;

import org.cylelio.android.R;
import org.cylelio.android.models.ScheduledProgram;
import org.cylelio.android.utils.DateUtils;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleItemViewHolder> {

    /**
     * Kept by reference and may be null, which getItemCount treats as an empty schedule.
     */
    List<ScheduledProgram> programs;

    public ScheduleAdapter(List<ScheduledProgram> programs) {
        this.programs = programs;
    }

    @Override
    public ScheduleItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_schedule, parent, false);
        return new ScheduleItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScheduleItemViewHolder holder, int position) {
        ScheduledProgram program = programs.get(position);
        long startTime = program.getStartTimeMillis();
        long endTime = program.getEndTimeMillis();
        long currentTime = DateUtils.currentTimeMillis();
        // The program counts as running when the current time falls within its start-to-end range
        // as checked by DateUtils. The live marker and the duration are then shown one at a time,
        // never both.
        boolean programRunning = DateUtils.isTimeMillisInRange(currentTime, new long[] { startTime, endTime });
        int liveIndicatorVisibility = programRunning ? View.VISIBLE : View.GONE;
        int durationIndicatorVisibility = programRunning ? View.GONE : View.VISIBLE;

        holder.liveIndicator.setVisibility(liveIndicatorVisibility);
        holder.duration.setVisibility(durationIndicatorVisibility);

        // The duration text is set even while it is hidden for a running program.
        String duration = DateUtils.getAbbreviatedRelativeApproxTimeSpan(startTime, endTime);
        holder.duration.setText(duration);

        // Only the start time is shown, formatted with the simple date pattern.
        String startTimeDisplay = DateUtils.formatDate(new Date(startTime), DateUtils.SIMPLE_DATE_PATTERN);

        holder.startTime.setText(startTimeDisplay);
        holder.programTitle.setText(program.getTitle());
    }

    @Override
    public int getItemCount() {
        return programs == null ? 0 : programs.size();
    }

    static class ScheduleItemViewHolder extends RecyclerView.ViewHolder {

        public ScheduleItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @BindView(R.id.start_time)
        TextView startTime;
        @BindView(R.id.program_title)
        TextView programTitle;
        @BindView(R.id.live_indicator)
        TextView liveIndicator;
        @BindView(R.id.duration)
        TextView duration;
    }
}
