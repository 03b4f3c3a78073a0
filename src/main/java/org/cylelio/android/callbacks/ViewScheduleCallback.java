/*
 * Receives a click to view the schedule, along with the current program.
 */
package org.cylelio.android.callbacks;

import org.cylelio.android.models.ScheduledProgram;

public interface ViewScheduleCallback {
  void onViewScheduleClick(ScheduledProgram currentProgram);
}
