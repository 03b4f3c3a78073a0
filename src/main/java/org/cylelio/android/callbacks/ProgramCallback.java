/*
 * Actions on a program list: open a program with the image view holding its logo, play an episode,
 * or show its detail.
 */
package org.cylelio.android.callbacks;

import android.widget.ImageView;

import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;

public interface ProgramCallback {
  void showProgram(Program program, ImageView programLogoContainer);
  void playProgram(Episode episode);
  void showEpisodeDetail(Episode episode);
}
