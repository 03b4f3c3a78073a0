/*
 * Reports whether a live stream is active and handles play or pause for a non-null scheduled
 * program.
 */
package org.cylelio.android.callbacks;

import android.support.annotation.NonNull;

import org.cylelio.android.models.ScheduledProgram;

public interface LiveStreamPlaybackCallback {
  boolean isLiveStream();

  void onPlayPauseButtonClicked(@NonNull ScheduledProgram playingProgram);
}
