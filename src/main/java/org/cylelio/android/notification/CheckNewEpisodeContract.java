/*
 * Pairs the new-episode check's view callbacks with its presenter: the presenter runs
 * checkForNewEpisodes and reports through onNewEpisodeRetrieved and onRequestCompleted, while
 * isInProgress tells whether a check is still running.
 */
package org.cylelio.android.notification;

import java.util.List;

import org.cylelio.android.base.BasePresenter;
import org.cylelio.android.base.BaseView;
import org.cylelio.android.models.Episode;

public class CheckNewEpisodeContract {

    public interface View extends BaseView {

        void onNewEpisodeRetrieved(List<Episode> newEpisodes);

        void onRequestCompleted();

    }

    public interface Presenter extends BasePresenter<View> {

        void checkForNewEpisodes();
        boolean isInProgress();

    }
}
