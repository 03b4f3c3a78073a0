/*
 * Reports the result of deleting an episode: the episode concerned and whether the deletion
 * succeeded.
 */
package org.cylelio.android.events;

import org.cylelio.android.models.Episode;

public class EpisodeDeletedEvent {
  private Episode episode;
  private boolean success;

  public EpisodeDeletedEvent(Episode episode, boolean success) {
    this.episode = episode;
    this.success = success;
  }

  public Episode getEpisode () { return episode; }

  public boolean isSuccess() { return success; }
}
