package org.cylelio.android.presenters;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cylelio.android.DeleteEpisodeDelegate;
import org.cylelio.android.PlaybackQueueManager;
import org.cylelio.android.R;
import org.cylelio.android.base.BasePresenterImpl;
import org.cylelio.android.contracts.ProgramContract;
import org.cylelio.android.database.WburDatabaseManager;
import org.cylelio.android.models.DownloadStatus;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;
import org.cylelio.android.utils.DateUtils;

import rx.Observable;
import rx.Subscription;

import timber.log.Timber;

/**
 * Presenter for one program's episode list. WBUR programs are loaded page by page, other programs
 * from their RSS feed in one load. The list handed out by getEpisodes is the same instance for
 * the presenter's whole life and is refilled in place.
 */
public class ProgramPresenter extends BasePresenterImpl<ProgramContract.View> implements ProgramContract.Presenter {

    private static final int FIRST_PAGE = 1;

    private final Program program;
    private final WburDatabaseManager databaseManager;
    private final DeleteEpisodeDelegate deleteEpisodeDelegate;
    private final PlaybackQueueManager playbackQueueManager;

    private final List<Episode> episodes = new ArrayList<>();
    /**
     * Ids of the episodes found unseen during this screen's life. The view keeps this instance.
     */
    private final Set<String> unseenEpisodeIds = new HashSet<>();

    private boolean loading;
    /** Last page added to the list. */
    private int page = FIRST_PAGE;
    /** Set when a later page comes back empty, so scrolling stops asking for more. */
    private boolean lastPageReached;
    /** Set when the unseen episodes are asked for while a page loads; they are looked up after it. */
    private boolean unseenCheckPending;

    public ProgramPresenter(ProgramContract.View view,
                            PresenterConfiguration presenterConfiguration,
                            Program program,
                            WburDatabaseManager databaseManager,
                            DeleteEpisodeDelegate deleteEpisodeDelegate,
                            PlaybackQueueManager playbackQueueManager) {
        super(view, presenterConfiguration);
        this.program = program;
        this.databaseManager = databaseManager;
        this.deleteEpisodeDelegate = deleteEpisodeDelegate;
        this.playbackQueueManager = playbackQueueManager;
    }

    @NonNull
    @Override
    public List<Episode> getEpisodes() {
        return episodes;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void loadFirstPage() {
        setLoading(true);
        lastPageReached = false;
        if (program.isWburProgram()) {
            view.loadWburEpisodes(FIRST_PAGE);
        } else {
            view.loadRssEpisodes();
        }
    }

    @Override
    public void loadNextPage() {
        if (loading || lastPageReached) {
            return;
        }
        setLoading(true);
        view.loadWburEpisodes(page + 1);
    }

    @Override
    public void onEpisodesLoadFinished(@Nullable List<Episode> loadedEpisodes, boolean initialLoad) {
        if (initialLoad) {
            // A first page replaces the list; a failed one (null) leaves it empty.
            episodes.clear();
            page = FIRST_PAGE;
        }
        if (loadedEpisodes != null) {
            episodes.addAll(loadedEpisodes);
            if (!initialLoad) {
                if (loadedEpisodes.isEmpty()) {
                    lastPageReached = true;
                } else {
                    page++;
                }
            }
        }
        setLoading(false);
        view.onProgramDataUpdated();
        if (unseenCheckPending) {
            unseenCheckPending = false;
            checkForUnseenEpisodes();
        }
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        view.onLoadingStateChanged(loading);
    }

    @Override
    public void checkForUnseenEpisodes() {
        // A loading page stores the episodes' state as it read it before, which would undo the
        // seen dates stored here, so the check waits for the page.
        if (loading) {
            unseenCheckPending = true;
            return;
        }
        // Only a program with alerts on has new episodes to mark. The ones found are stored as
        // seen, so the mark shows on this visit and the home screen stops flagging the program.
        Subscription subscription = Observable.just(program.getId())
                .filter(databaseManager::isNotificationEnabled)
                .flatMap(databaseManager::getNewUnseenEpisodesForProgram)
                .map(unseenEpisodes -> {
                    Set<String> ids = new HashSet<>();
                    long now = DateUtils.currentTimeMillis();
                    for (Episode episode : unseenEpisodes) {
                        ids.add(episode.getId());
                        episode.setLastSeenDate(now);
                        databaseManager.saveEpisode(episode);
                    }
                    return ids;
                })
                .compose(this.<Set<String>>subscribeOnIoObserveOnUi())
                .subscribe(
                        ids -> {
                            unseenEpisodeIds.addAll(ids);
                            view.onDetectUnseenEpisodes(unseenEpisodeIds);
                        },
                        e -> Timber.w(e, "Error while checking for unseen episodes"));

        subscriptions.add(subscription);
    }

    @Override
    public void onReturnFromActivityDetail(String episodeId) {
        int index = -1;
        for (int i = 0; i < episodes.size(); i++) {
            if (episodes.get(i).getId().equals(episodeId)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }

        final Episode episode = episodes.get(index);
        final int episodeIndex = index;
        // A partial read refreshes what the other screen may have changed (listen time,
        // progress, saved and download state) and keeps the episode's program.
        Subscription subscription = Observable.fromCallable(() -> {
                    databaseManager.readEpisode(episode, true);
                    return episodeIndex;
                })
                .compose(this.<Integer>subscribeOnIoObserveOnUi())
                .subscribe(
                        position -> view.onEpisodeDataUpdated(position),
                        e -> Timber.w(e, "Unable to reload episode " + episodeId));

        subscriptions.add(subscription);
    }

    @Override
    public void onNotificationToggled(String programId, boolean notificationOn) {
        if (notificationOn && !preferences.isEpisodeNotificationEnabled()) {
            // Alerts are off for the whole app: the info screen asks first, and an OK answer comes
            // back through enableEpisodeNotification.
            view.showNotificationInfoScreen(true);
            return;
        }

        if (notificationOn) {
            databaseManager.enableProgramNotification(programId);
        } else {
            databaseManager.disableProgramNotification(programId);
        }
        analyticsLogger.logProgramSubscriptionToggled(program, notificationOn);
        // The info card reads the toggle state from the database when it is bound again.
        view.onProgramDataUpdated();
    }

    @Override
    public void enableEpisodeNotification() {
        databaseManager.enableProgramNotification(program.getId());
        analyticsLogger.logProgramSubscriptionToggled(program, true);
        view.onProgramDataUpdated();
    }

    @Override
    public void showNotificationHelp() {
        view.showNotificationInfoScreen(false);
    }

    @Override
    public void setScrollableProgramInfoCard(TextView programInfoCard) {
        view.setScrollableProgramInfoCard(programInfoCard);
    }

    @Override
    public void playEpisode(Episode episode) {
        analyticsLogger.logStartPlayback(episode);
        // The episodes below the chosen one play next; further pages are fetched from the one
        // after the last page loaded here.
        int index = episodes.indexOf(episode);
        List<Episode> followingEpisodes = new ArrayList<>(episodes.subList(index + 1, episodes.size()));
        playbackQueueManager.queueUpProgramEpisodes(program, followingEpisodes, page + 1);
        view.showEpisodeStreamScreen(episode, program);
    }

    @Override
    public void showEpisodeDetail(Episode episode) {
        view.showEpisodeDetailScreen(episode);
    }

    @DrawableRes
    @Override
    public int configureSaveButton(Episode episode) {
        // saved is the new state. Unsaving a downloaded episode goes through the delete dialog,
        // which refreshes the list through the view's DeleteEpisodeDelegate.Callback.
        boolean saved = !episode.isSaved();
        int textResId;
        if (!saved) {
            analyticsLogger.logSaveEpisodeToggled(episode, false);
            if (episode.getDownloadStatus() != DownloadStatus.REMOTE_ONLY) {
                deleteEpisodeDelegate.showDeleteSavedContentDialog(episode);
                return 0;
            }
            textResId = R.string.unsaved_episode_toast;
        } else {
            analyticsLogger.logSaveEpisodeToggled(episode, true);
            textResId = R.string.saved_episode_toast;
        }

        episode.setSaved(saved, view.getContext());
        databaseManager.saveEpisode(episode);
        deleteEpisodeDelegate.showToast(textResId);

        return saved ? R.drawable.btn_episodecell_saved : R.drawable.btn_episodecell_save;
    }
}
