package org.cylelio.android.callbacks;

import android.support.annotation.DrawableRes;
import android.widget.TextView;

import org.cylelio.android.models.Episode;

/**
 * Actions that episode list items ask of their host.
 */
public interface EpisodeCallback {
  void onNotificationToggled(String programId, boolean notificationOn);

  void loadFirstPage();

  void setScrollableProgramInfoCard(TextView programInfoCard);

  void playEpisode(Episode episode);

  void showNotificationHelp();

  void showEpisodeDetail(Episode episode);

  /**
   * Returns a drawable resource id for the episode's save button, or 0 to leave the icon as it is.
   */
  @DrawableRes int configureSaveButton(Episode episode);
}
