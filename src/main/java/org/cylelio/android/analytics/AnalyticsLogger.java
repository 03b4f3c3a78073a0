/*
 * Declares the analytics events the app reports, so callers log through this interface and not
 * through a specific backend. Playback and donation methods take a program and an episode that may
 * each be null. One method can then cover both live streams, with only a program, and on-demand
 * episodes. The Google implementation uses the episode when one is given and falls back to the
 * program. Positions, distances and amounts are plain ints; the interface sets no units for them.
 */
package org.cylelio.android.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;

public interface AnalyticsLogger {

    void setScreenName(AnalyticsKeys.ScreenName screenName);
    void logStartPlayback(@NonNull Episode episode);
    void logStartPlayback(@NonNull Program program);
    void logNowPlayingLaunched(@Nullable Program program, @Nullable Episode episode);
    void logPlaybackStateChanged(@Nullable Program program, @Nullable Episode episode, boolean isPaused);
    void logSeekPlayback(@Nullable Program program, @Nullable Episode episode, int fromPosition, int toPosition);
    void logFinishPlayback(@Nullable Program program, @Nullable Episode episode);
    void logJumpForwardPlayback(@Nullable Program program, @Nullable Episode episode, int distance);
    void logJumpBackPlayback(@Nullable Program program, @Nullable Episode episode, int distance);
    void logStreamShared(@Nullable Program program, @Nullable Episode episode, int streamingPosition);
    void logDonationDialogShown(@Nullable Program program, @Nullable Episode episode, int streamingPosition);
    void logDonationSent(@Nullable Program program, @Nullable Episode episode, int streamingPosition, int donationAmount);
    void logSaveEpisodeToggled(Episode episode, boolean saved);
    void logDownloadEpisodeToggled(Episode episode, boolean downloaded);
    void logProgramSubscriptionToggled(Program program, boolean subscribed);
    void logAutoDownloadEpisodeToggled(boolean autoDownloaded);
    void logDefaultDonationChanged(int donation);
    void logNavigateToNewsEvent();
}
