/*
 * Defines how a program screen and its presenter talk to each other. The presenter also serves as
 * the episode list's EpisodeCallback. It asks the view to load episodes, either by page number or
 * from RSS, and the results come back through onEpisodesLoadFinished. The view is also an
 * AnalyticsScreen, and it is told about changes to data, connectivity, loading state and unseen
 * episodes.
 */
package org.cylelio.android.contracts;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import org.cylelio.android.analytics.AnalyticsScreen;
import org.cylelio.android.base.BasePresenter;
import org.cylelio.android.base.BaseView;
import org.cylelio.android.callbacks.EpisodeCallback;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;

public class ProgramContract {
  public interface View extends BaseView, AnalyticsScreen {
    Context getContext();

    void showEpisodeDetailScreen(Episode episode);
    void showEpisodeStreamScreen(Episode episode, Program program);
    void showNotificationInfoScreen(boolean isForResult);
    void loadWburEpisodes(int page);
    void loadRssEpisodes();
    /**
     * position identifies the episode whose data changed.
     */
    void onEpisodeDataUpdated(int position);
    void onNetworkConnectivityChanged(boolean connected);
    void onDetectUnseenEpisodes(Set<String> unseenEpisodes);
    void onProgramDataUpdated();
    void setScrollableProgramInfoCard(TextView programInfoCard);
    void onLoadingStateChanged(boolean isLoading);
  }

  public interface Presenter extends BasePresenter<View>, EpisodeCallback {
    void loadNextPage();

    @NonNull List<Episode> getEpisodes();

    boolean isLoading();

    void enableEpisodeNotification();

    /**
     * initialLoad separates the first result from later pages, and episodes may be null.
     */
    void onEpisodesLoadFinished(@Nullable List<Episode> episodes, boolean initialLoad);

    void onReturnFromActivityDetail(String episodeId);

    void checkForUnseenEpisodes();

  }
}
