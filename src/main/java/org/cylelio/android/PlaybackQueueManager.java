package org.cylelio.android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;
import org.cylelio.android.net.RestClient;
import org.cylelio.android.net.WburRequestBody;
import org.cylelio.android.net.WburService;
import org.cylelio.android.net.loaders.WburEpisodesLoader;
import org.cylelio.android.utils.RxUtils;

import rx.Scheduler;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

/**
 * Singleton that maintains a queue of episodes to play. This manager also handles fetching
 * additional Episodes from {@link WburService} when playing an on-demand playlist is in progress.
 */
public class PlaybackQueueManager {

    /**
     * Created lazily on the first getInstance call.
     */
    private static PlaybackQueueManager instance;

    /**
     * Maximum number of additional archive pages to fetch for a program queue.
     */
    private static final long QUEUE_MAX_PREFETCH_PAGES = 5;

    /**
     * Threshold to stop fetching additional episodes once queue's play time total reaches this time
     */
    private static final long QUEUE_TIME_THRESHOLD = TimeUnit.HOURS.toSeconds(10);

    private boolean isSavedQueue;

    /**
     * Play queue of all upcoming episodes to play; fetched pages are added on the I/O thread
     */
    @NonNull
    private List<Episode> episodeQueue = Collections.synchronizedList(new ArrayList<>());

    /**
     * Total number of pages that this controller requested from {@link WburService}
     */
    private int pagesRetrieved = 0;

    @NonNull
    private final Scheduler ioScheduler;

    @Nullable
    private Subscription subscription;

    @NonNull
    private final WburService wburService;

    /**
     * Package-private so tests can inject the service and scheduler.
     */
    @VisibleForTesting
    PlaybackQueueManager(@NonNull WburService wburService, @NonNull Scheduler ioScheduler) {
        this.wburService = wburService;
        this.ioScheduler = ioScheduler;
    }

    public static PlaybackQueueManager getInstance() {
        if (instance == null) {
            instance = new PlaybackQueueManager(RestClient.getWburService(), Schedulers.io());
        }
        return instance;
    }

    public void clearEpisodeQueue() {
        Timber.d("Clearing playback queue");
        episodeQueue.clear();
        // Stops pending page fetches so late results do not land in a newly built queue.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        pagesRetrieved = 0;
        isSavedQueue = false;
    }

    /**
     * Play the given {@link List} of Episodes in order and fetch additional archive pages in the
     * case that extra pages from the {@param Program} have not been retrieved.
     * <p/>
     * Additional pages are fetched so we get additional episodes ready to play when user hits next
     * or when the end of this episode list has been reached.
     */
    public void queueUpProgramEpisodes(Program program, List<Episode> episodes, int pageNumber) {
        clearEpisodeQueue();
        isSavedQueue = false;

        // Add all episodes retrieved from archive page passed into this
        episodeQueue.addAll(episodes);

        // Non-WBUR programs do not have multiple archive pages
        if (!program.isWburProgram()) {
            return;
        }

        // No fetching when the given episodes already reach the time threshold.
        if (reachedQueueThreshold()) {
            return;
        }

        fetchAdditionalPages(program, pageNumber);
    }

    /**
     * Determines if any additional playlist threshold is met and don't need to add more episodes
     * to the queue
     */
    private boolean reachedQueueThreshold() {
        // Monitor additional queue thresholds (e.g. total playlist time)
        long playlistTimeTotal = 0;
        // e.g. three 1800-second episodes total 5400, well below 36000.
        synchronized (episodeQueue) {
            for (Episode e : episodeQueue) {
                playlistTimeTotal += e.getAudioDuration();
            }
        }
        Timber.d("total audio time " + playlistTimeTotal);
        return playlistTimeTotal >= QUEUE_TIME_THRESHOLD;
    }

    private void fetchAdditionalPages(Program program, int pageNumber) {
        // Each page number pushed into the subject triggers a fetch, and the subscriber pushes the
        // next number. The subject keeps the first number for the subscription, which starts later
        // on the I/O scheduler.
        final BehaviorSubject<Integer> pageToFetchSubject = BehaviorSubject.create();
        subscription = pageToFetchSubject
                .flatMap(page -> {
                    Timber.d("retrieving page " + page);
                    return wburService.getProgramEpisodesRx(false, true,
                            program.getChannel(), page);
                })
                .filter(RxUtils.filterNull()) // skip if we had an issue retrieving this page
                .map(WburRequestBody::getBody)
                .map(list -> {
                    // Episodes from the API response have to be "prepared" manually
                    for (Episode e : list) {
                        e.setProgram(program);
                        WburEpisodesLoader.prepareEpisode(e);
                    }
                    return list;
                })
                .subscribeOn(ioScheduler)
                .subscribe(episodes -> {
                    pagesRetrieved++;
                    episodeQueue.addAll(episodes);
                    // Stop once enough pages or enough play time have been retrieved
                    if (pagesRetrieved < QUEUE_MAX_PREFETCH_PAGES && !reachedQueueThreshold()) {
                        // Starting at pageNumber 2, this fetches pages 2 to 6 at most, since five
                        // pages are the cap.
                        pageToFetchSubject.onNext(pageNumber + pagesRetrieved); // get next page
                    } else {
                        Timber.w("finish retrieving");
                        // Unsubscribe and complete
                        pageToFetchSubject.onCompleted();
                    }
                });
        pageToFetchSubject.onNext(pageNumber); // kick off chain
    }

    /**
     * Saved list of manually saved episodes will be played in their given order regardless of
     * whether the order in which the episodes were saved.
     */
    public void queueUpSavedEpisodes(List<Episode> savedEpisodes) {
        clearEpisodeQueue();
        isSavedQueue = true;
        episodeQueue.addAll(savedEpisodes);
    }

    @Nullable
    public Episode popNextEpisode() {
        // Returns null instead of throwing on an empty queue.
        if (episodeQueue.isEmpty()) {
            return null;
        }
        // Mimic FIFO queue
        return episodeQueue.remove(0);
    }

    /**
     * If the queue is a saved queue, remove this episode from the queue. We don't do this for
     * queues that are generated from an API response so that episodes do not keep getting bumped
     * up every time a manual API request is requested.
     *
     * @param playedEpisode Episode that was just played and removed from local storage
     */
    public void removeEpisodeFromSavedQueue(@NonNull Episode playedEpisode) {
        if (!isSavedQueue) {
            return;
        }
        // Matched with equals. Nothing happens if the episode is not in the queue.
        episodeQueue.remove(playedEpisode);
    }
}
