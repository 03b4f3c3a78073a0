/*
 * Holds a Program's broadcast start and end as epoch milliseconds, plus an int that defaults to
 * -1. It writes all three to an Android Parcel after the Program fields, in a fixed order that
 * readFromParcel reads back.
 */
package org.cylelio.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.cylelio.android.utils.DateUtils;

public class ScheduledProgram extends Program {

    public static final Parcelable.Creator<ScheduledProgram> CREATOR = new Parcelable.Creator<ScheduledProgram>() {
        @Override
        public ScheduledProgram createFromParcel(Parcel source) {
            return new ScheduledProgram(source);
        }

        @Override
        public ScheduledProgram[] newArray(int size) {
            return new ScheduledProgram[size];
        }
    };

    private long startTimeMillis;
    private long endTimeMillis;

    private int timeProgressedWhenStreamEntered = -1;

    public ScheduledProgram() {
    }

    /**
     * Both dates must be non-null, since getTime is called on each.
     */
    public ScheduledProgram(final Date startTime, final Date endTime) {
        this.startTimeMillis = startTime.getTime();
        this.endTimeMillis = endTime.getTime();
    }

    /**
     * Field initializers run before this body, so the parcelled value of
     * timeProgressedWhenStreamEntered replaces the -1 default instead of being reset by it.
     */
    protected ScheduledProgram(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returns null when the instance carries no program; otherwise the converted times are set on
     * the object getProgram returns before it is handed back.
     */
    public static ScheduledProgram get(ProgramInstance programInstance) {
        ScheduledProgram scheduledProgram = programInstance.getProgram();

        if (scheduledProgram != null) {
            scheduledProgram.setStartTimeMillis(
                    DateUtils.getWburBroadcastTimeMillis(programInstance.getStartDate()));
            scheduledProgram.setEndTimeMillis(
                    DateUtils.getWburBroadcastTimeMillis(programInstance.getEndDate()));
        }

        return scheduledProgram;
    }

    @Override
    protected void readFromParcel(Parcel in)
    {
        // Program's fields must be read first, then the three values in exactly the order
        // writeToParcel writes them.
        super.readFromParcel(in);
        this.startTimeMillis = in.readLong();
        this.endTimeMillis = in.readLong();
        this.timeProgressedWhenStreamEntered = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.startTimeMillis);
        dest.writeLong(this.endTimeMillis);
        dest.writeInt(this.timeProgressedWhenStreamEntered);
    }

    /**
     * Two scheduled programs are considered to be the same segment
     * if they are equal and end at the same time
     * @return true if two scheduled programs belong to the same segment
     */
    public boolean isSameScheduledSegment(ScheduledProgram scheduledProgram) {
        // Start times are not compared, so entries that are equal and end at the same millisecond
        // match even if one starts later.
        return this.equals(scheduledProgram) &&
                this.getEndTimeMillis() == scheduledProgram.getEndTimeMillis();
    }


    /* ------------------------------- Getters and setters ------------------------------- */

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }


    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public void setEndTimeMillis(long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
    }

}
