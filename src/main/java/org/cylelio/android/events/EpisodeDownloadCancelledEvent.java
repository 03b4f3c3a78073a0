/*
 * Carries the episode whose download was cancelled, readable through the getter or directly within
 * the package.
 */
package org.cylelio.android.events;

import org.cylelio.android.models.Episode;

public class EpisodeDownloadCancelledEvent {
  Episode episode;

  public EpisodeDownloadCancelledEvent(Episode episode) {
    this.episode = episode;
  }

  public Episode getEpisode() {
    return episode;
  }
}
