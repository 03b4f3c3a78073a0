/*
 * Runs the new-episode check as a started service: onCreate builds a CheckNewEpisodePresenter with
 * IO and main-thread schedulers, onStartCommand decides whether a check may run, and the presenter
 * calls back into this service as its view. When new episodes arrive it shows one notification
 * that opens MainActivity and posts a NewEpisodesRetrievedEvent on the application bus. When the
 * check ends, whether it succeeded or not, the service stops itself and onDestroy unbinds the
 * presenter.
 */
package org.cylelio.android.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.util.List;

import org.cylelio.android.R;
import org.cylelio.android.activities.MainActivity;
import org.cylelio.android.analytics.AnalyticsManager;
import org.cylelio.android.application.WburApplication;
import org.cylelio.android.database.WburDatabaseManager;
import org.cylelio.android.events.NewEpisodesRetrievedEvent;
import org.cylelio.android.models.Episode;
import org.cylelio.android.net.RestClient;
import org.cylelio.android.net.RssFeedManager;
import org.cylelio.android.net.WburService;
import org.cylelio.android.presenters.PresenterConfiguration;
import org.cylelio.android.utils.DateUtils;
import org.cylelio.android.utils.WburSharedPreferences;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class CheckNewEpisodeService extends Service implements CheckNewEpisodeContract.View {

    /**
     * Fixed id, so each new notification replaces the previous one instead of stacking.
     */
    public static final int NEW_EPISODE_NOTIFICATION_ID = 300;
    private static final long MINIMUM_UPDATE_INTERVAL_HOUR = 2;

    private CheckNewEpisodeContract.Presenter presenter;

    /**
     * Starts a check on demand; the daily alarm starts this same service.
     */
    public static void checkForNewEpisodes(Context context) {
        context.startService(new Intent(context, CheckNewEpisodeService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WburDatabaseManager databaseManager = WburDatabaseManager.getInstance(this);
        WburService wburService = RestClient.getWburService();
        PresenterConfiguration presenterConfiguration = new PresenterConfiguration(
                Schedulers.io(),
                AndroidSchedulers.mainThread(),
                WburSharedPreferences.getInstance(this),
                AnalyticsManager.getLogger(),
                WburApplication.BUS);
        presenter = new CheckNewEpisodePresenter(this, presenterConfiguration, databaseManager,
                wburService,
                RssFeedManager.getInstance()
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter's view is this service, so it is unbound when the service is destroyed.
        presenter.unbindView();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WburSharedPreferences preferences = WburSharedPreferences.getInstance(this);
        if (!preferences.isEpisodeNotificationEnabled()) {
            // With notifications turned off, no check runs and the service stops at once.
            stopSelf();
            return START_NOT_STICKY;
        }

        // Skip the check if the last one ran less than 2 hours ago
        long lastEpisodeUpdateTime = preferences.getLastEpisodeUpdateTime();
        long timeSinceLastUpdate = DateUtils.currentTimeMillis() - lastEpisodeUpdateTime;
        // Integer division truncates: 119 minutes gives 1 hour and the check is skipped, while 120
        // minutes gives 2 and it runs. A last update time in the future gives a negative gap,
        // which also skips the check.
        if (timeSinceLastUpdate / DateUtils.NUM_MILLIS_HOUR < MINIMUM_UPDATE_INTERVAL_HOUR) {
            Timber.d("Less than 2 hours since last update, skipping update");
            // A check started by an earlier command may still be running, so the service is left
            // running until that check calls onRequestCompleted.
            if (!presenter.isInProgress()) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }

        Timber.d("Checking for new episodes");
        presenter.checkForNewEpisodes();
        // The time is recorded when the check starts, not when it finishes, so a check that fails
        // still blocks another one for two hours.
        preferences.setLastEpisodeUpdateTime(DateUtils.currentTimeMillis());
        // Not sticky: if the process is killed, the service is not restarted until the next start
        // request.
        return START_NOT_STICKY;
    }

    @Override
    public void onNewEpisodeRetrieved(List<Episode> newEpisodes) {
        Timber.d("Got " + newEpisodes.size() + " new episodes");
        // The text is a fixed string resource and does not depend on how many episodes were found.
        String notificationText = getString(R.string.episode_notification_text);
        Intent i = new Intent(this, MainActivity.class);
        // These flags start MainActivity in a fresh task, clearing any existing one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_status_bar_wbur)
                .setContentTitle(getString(R.string.episode_notification_title))
                .setContentText(notificationText)
                // Expandable text
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .build();
        NotificationManagerCompat.from(this)
                .notify(NEW_EPISODE_NOTIFICATION_ID, notification);

        // Let listeners know new episodes were retrieved
        WburApplication.BUS.post(new NewEpisodesRetrievedEvent());
    }

    @Override
    public void onRequestCompleted() {
        Timber.d("Finished check new episode request");
        // Reached after both success and failure, and after onNewEpisodeRetrieved when episodes
        // were found.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }
}
