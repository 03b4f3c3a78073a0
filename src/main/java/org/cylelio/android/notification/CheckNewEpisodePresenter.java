/*
 * Checks each program that has notifications enabled for episodes the user should be told about,
 * saves them, and hands the list to the view. For each program, getEpisodesForProgram fetches
 * episodes from the program's service or its RSS feed and prepares them with the loaders' static
 * helpers. The main chain flattens them, filters each episode against the database while recording
 * its notification date, and gathers the ones that pass into one list. inProgress is set when a
 * check starts and cleared on unsubscribe, error or completion; the service reads it to decide
 * whether it may stop.
 */
package org.cylelio.android.notification;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cylelio.android.base.BasePresenterImpl;
import org.cylelio.android.database.WburDatabaseManager;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;
import org.cylelio.android.net.RssFeedManager;
import org.cylelio.android.net.WburService;
import org.cylelio.android.net.loaders.RssEpisodesLoader;
import org.cylelio.android.net.loaders.WburEpisodesLoader;
import org.cylelio.android.presenters.PresenterConfiguration;
import org.cylelio.android.utils.DateUtils;
import org.cylelio.android.utils.RxUtils;

import rx.Observable;
import rx.Subscription;

import timber.log.Timber;

public class CheckNewEpisodePresenter extends BasePresenterImpl<CheckNewEpisodeContract.View> implements CheckNewEpisodeContract.Presenter {

    private final WburDatabaseManager databaseManager;
    private final WburService wburService;
    private final RssFeedManager rssFeedManager;

    private boolean inProgress;

    public CheckNewEpisodePresenter(CheckNewEpisodeContract.View view,
                                    PresenterConfiguration configuration,
                                    WburDatabaseManager databaseManager,
                                    WburService wburService,
                                    RssFeedManager rssFeedManager) {
        super(view, configuration);

        this.databaseManager = databaseManager;
        this.wburService = wburService;
        this.rssFeedManager = rssFeedManager;

    }

    @Override
    public void checkForNewEpisodes() {

        // Set before subscribing, so a caller that checks isInProgress right after this call sees
        // the check as running.
        inProgress = true;

        // Null per-program lists are dropped before flattening. toList emits one list even when no
        // episode passes, and filterEmptyList then drops an empty list, so onNewEpisodeRetrieved
        // is only called with at least one episode. If the whole chain takes longer than 300
        // seconds it fails with a timeout error, which ends in the error callback.
        Subscription subscription = databaseManager.getNotificationEnabledPrograms()
                .flatMap(this::getEpisodesForProgram)
                .filter(RxUtils.<List<Episode>>filterNull())
                .flatMap(Observable::from)
                .filter(episode -> {

                    // Ignore episode if program subscription started after publish date
                    if (episode.getProgram().getSubscriptionDate() > episode.getPublishDateInMillis()) {
                        // A subscription date of 2,000 ms and a publish date of 1,500 ms drop the
                        // episode; equal values keep it.
                        return false;
                    }

                    Episode savedEpisode = databaseManager.getEpisodeById(episode.getId());
                    if (savedEpisode == null) {
                        // Always notify for new episodes
                        episode.setNotificationDate(DateUtils.currentTimeMillis());
                        // Saving inside the filter means the next check finds this episode by id
                        // and puts it through the seen and notified test instead of treating it as
                        // new.
                        databaseManager.saveEpisode(episode);
                        return true;
                    } else {
                        // Update saved episode if it hasn't been seen or notified
                        if (!savedEpisode.hasSeen() && !savedEpisode.hasNotified()) {
                            savedEpisode.setNotificationDate(DateUtils.currentTimeMillis());
                            databaseManager.saveEpisode(savedEpisode);
                            return true;
                        }
                    }
                    // An episode that is already saved and has been seen or notified is not
                    // reported again.
                    return false;
                })
                .toList()
                .filter(RxUtils.<Episode>filterEmptyList())
                .timeout(300, TimeUnit.SECONDS)
                .compose(this.<List<Episode>>subscribeOnIoObserveOnUi())
                .doOnUnsubscribe(() -> inProgress = false)
                .subscribe(
                        episodes -> {
                            // onCompleted follows this list, so the service is still stopped
                            // through onRequestCompleted.
                            view.onNewEpisodeRetrieved(episodes);
                        },
                        e -> {
                            Timber.w(e, "Error while checking for new episodes");
                            // Errors, including the timeout, are logged and end the check the same
                            // way completion does.
                            inProgress = false;
                            view.onRequestCompleted();
                        },
                        () -> {
                            inProgress = false;
                            view.onRequestCompleted();
                        }
                );

        subscriptions.add(subscription);
    }

    /**
     * Returns one list per program, or nothing when a non-service program has no RSS URL or its
     * fetch fails; errors become an empty observable so that one failing program does not end the
     * whole check.
     */
    private Observable<List<Episode>> getEpisodesForProgram(Program program) {
        Observable<List<Episode>> episodesObservable;
        if (program.isWburProgram()) {
            episodesObservable = wburService
                    .getProgramEpisodesRx(false, true, program.getChannel(), 0)
                    .map(response -> {
                        if (response == null) {
                            // A null response becomes a null list, which the caller's filterNull
                            // removes.
                            return null;
                        }

                        List<Episode> episodes = new ArrayList<>();
                        for (Episode episode : response.getBody()) {
                            // Checked before prepareEpisode, which reads the audio without a null
                            // check.
                            if (!WburEpisodesLoader.hasAudioExtensions(episode)) continue;
                            episode.setProgram(program);
                            WburEpisodesLoader.prepareEpisode(episode);
                            episodes.add(episode);
                        }

                        return episodes;
                    });
        } else {
            String rssUrl = program.getRssUrl();
            if (rssUrl == null) {
                Timber.w("Got non wbur program but rss url is null");
                return Observable.empty();
            }

            // rssFeedManager.getEpisodes runs when this method is called, on the thread running
            // the outer flatMap, not when the returned observable is subscribed.
            episodesObservable = Observable.just(rssFeedManager.getEpisodes(rssUrl))
                    .map(episodes -> {
                        for (Episode episode : episodes) {
                            episode.setProgram(program);
                            RssEpisodesLoader.prepareEpisode(episode);
                        }
                        return episodes;
                    });
        }
        return episodesObservable
                .onErrorResumeNext(t -> Observable.empty());
    }

    @Override
    public boolean isInProgress() {
        // True from checkForNewEpisodes until the subscription completes, fails or is
        // unsubscribed.
        return inProgress;
    }

}
