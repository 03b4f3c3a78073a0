/*
 * Reports a download status for an episode, which is identified by its id string rather than by an
 * Episode object, together with an optional progress value.
 */
package org.cylelio.android.events;

import org.cylelio.android.models.DownloadStatus;

public class EpisodeDownloadProgressEvent {
  private String episodeId;
  private DownloadStatus downloadStatus;
  private int progress;

  /**
   * When no progress is given, progress is set to -1, so consumers should read -1 as "no progress
   * reported".
   */
  public EpisodeDownloadProgressEvent(String episodeId, DownloadStatus downloadStatus) {
    this(episodeId, downloadStatus, -1);
  }

  public EpisodeDownloadProgressEvent(String episodeId, DownloadStatus downloadStatus, int progress) {
    this.episodeId = episodeId;
    this.downloadStatus = downloadStatus;
    this.progress = progress;
  }

  public String getEpisodeId() {
    return episodeId;
  }

  public DownloadStatus getDownloadStatus() {
    return downloadStatus;
  }

  public int getProgress() {
    return progress;
  }
}
