/*
 * Gson-mapped schedule slot: start and end times are kept as the raw JSON strings, alongside the
 * ScheduledProgram airing in that slot; nothing here parses or checks them.
 */
package org.cylelio.android.models;

import com.google.gson.annotations.SerializedName;

public class ProgramInstance {

    @SerializedName("startTime")
    private String startDate;

    @SerializedName("endTime")
    private String endDate;

    @SerializedName("program")
    private ScheduledProgram program;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public ScheduledProgram getProgram() {
        return program;
    }
}
