/*
 * Carries the episode whose deletion is being requested; the event does no deletion itself.
 */
package org.cylelio.android.events;

import org.cylelio.android.models.Episode;

public class DeleteEpisodeRequestEvent {
  private Episode episode;

  public DeleteEpisodeRequestEvent(Episode episode) {
    this.episode = episode;
  }

  public Episode getEpisode () { return episode; }
}
