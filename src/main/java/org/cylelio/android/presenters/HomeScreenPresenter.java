package org.cylelio.android.presenters;

import java.util.HashSet;
import java.util.Set;

import org.cylelio.android.base.BasePresenterImpl;
import org.cylelio.android.contracts.HomeScreenContract;
import org.cylelio.android.database.WburDatabaseManager;
import org.cylelio.android.models.Episode;
import org.cylelio.android.utils.RxUtils;

import rx.Subscription;

import timber.log.Timber;

/**
 * Presenter for the home screen: shows the tutorial on the first visit and finds the programs
 * with alerts on that have new episodes the user has not seen.
 */
public class HomeScreenPresenter extends BasePresenterImpl<HomeScreenContract.View> implements HomeScreenContract.Presenter {

    private final WburDatabaseManager databaseManager;

    public HomeScreenPresenter(HomeScreenContract.View view,
                               PresenterConfiguration presenterConfiguration,
                               WburDatabaseManager databaseManager) {
        super(view, presenterConfiguration);
        this.databaseManager = databaseManager;
    }

    @Override
    public void onScreenCreated() {
        // The tutorial is offered once; it counts as seen as soon as it is shown.
        if (!preferences.hasSeenTutorialDialog()) {
            preferences.setTutorialDialogSeen();
            view.showTutorialDialog();
        }
    }

    @Override
    public void checkForUnseenEpisodes() {
        // Only programs with alerts on are checked. The set is delivered even when empty, so
        // marks from an earlier check are cleared.
        Subscription subscription = databaseManager.getNotificationEnabledPrograms()
                .flatMap(program -> databaseManager.getNewUnseenEpisodesForProgram(program.getId())
                        .filter(RxUtils.<Episode>filterEmptyList())
                        .map(episodes -> program.getId()))
                .<Set<String>>collect(HashSet::new, Set::add)
                .compose(this.<Set<String>>subscribeOnIoObserveOnUi())
                .subscribe(
                        programIds -> view.onDetectProgramsWithUnseenEpisodes(programIds),
                        e -> Timber.w(e, "Error while checking for unseen episodes"));

        subscriptions.add(subscription);
    }
}
