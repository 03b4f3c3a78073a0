/*
 * Loads the program schedule through RestClient and keeps only entries with positive start and end
 * times, after the program preparation done by AbstractProgramLoader.
 */
package org.cylelio.android.net.loaders;

import android.content.Context;

import java.util.List;

import org.cylelio.android.models.ScheduledProgram;
import org.cylelio.android.net.RestClient;

public class ProgramScheduleLoader extends AbstractProgramLoader<ScheduledProgram> {

    public ProgramScheduleLoader(Context context) {
        super(context);
    }

    @Override
    protected List<ScheduledProgram> loadNetResources() {
        return RestClient.getProgramSchedule();
    }

    @Override
    protected boolean isSupported(ScheduledProgram scheduledProgram) {
        // super.isSupported runs first, so a null entry is rejected before its times are read; an
        // entry with a start time of 0 is dropped.
        return super.isSupported(scheduledProgram) &&
                scheduledProgram.getStartTimeMillis() > 0 &&
                scheduledProgram.getEndTimeMillis() > 0;
    }
}
