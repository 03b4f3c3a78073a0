/*
 * Service that downloads queued episodes one at a time on a worker thread. Episodes join the queue
 * one by one from start intents, or all at once when the DownloadStateLoader delivers. A start
 * intent without an episode clears the queue and reloads it. IOThread peeks at the head, downloads
 * it, and removes it only once it is LOCAL or has used up its backoff retries and been marked
 * FAILED. The queue is shared between the service callbacks and IOThread under THREAD_LOCK, and
 * progress, completion and failure are posted on the application bus.
 */
package org.cylelio.android.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import io.fabric.sdk.android.services.concurrency.internal.ExponentialBackoff;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.cylelio.android.NetworkConnectionManager;
import org.cylelio.android.NetworkConnectionManagerImpl;
import org.cylelio.android.R;
import org.cylelio.android.application.WburApplication;
import org.cylelio.android.database.loaders.DownloadStateLoader;
import org.cylelio.android.events.EpisodeDownloadCancelledEvent;
import org.cylelio.android.events.EpisodeDownloadProgressEvent;
import org.cylelio.android.models.DownloadStatus;
import org.cylelio.android.models.Episode;

import timber.log.Timber;

/**
 * Download service that is responsible for downloading all available episodes to the device.
 * It performs the I/O operations on a dedicated thread so that it does not hang the UI during the
 * download operation. This service can also handle HTTP Range requests, so if an episode was
 * previously downloaded and had its download interrupted, most of the acquired bytes will be
 * preserved.
 */
public class WburEpisodeDownloaderService extends Service implements Loader.OnLoadCompleteListener<Cursor> {

    public final static int BYTES_BUFFER_SIZE = 4 * 1024;

    /**
     * Retries before an episode is marked FAILED. attemptCount is also set straight to this value
     * to force failure at the next check.
     */
    private final static int ATTEMPT_LIMIT = 6;
    private final static int CONNECTION_TIMEOUT = 10 * 1000; /* 10 seconds */
    private final static int IO_STREAM_READ_TIMEOUT = 10 * 1000; /* 10 seconds */
    private static final int EXPONENTIAL_BACKOFF_BASE_TIME = 100; /* 100ms */

    /**
     * Guards episodeQueue, which onStartCommand, onLoadComplete and cancelDownload change while
     * IOThread reads and removes its head.
     */
    private final Object THREAD_LOCK = new Object();

    private LocalBinder binder;
    private volatile LinkedList<Episode> episodeQueue;
    private NetworkConnectionManager networkConnectionManager;
    private DownloadStateLoader episodesLoader;
    /**
     * Retries used on the current head episode. downloadNextEpisode and resetDownloadState set it
     * back to 0.
     */
    private int attemptCount;
    private ExponentialBackoff exponentialBackoff;
    /**
     * Volatile so isIOInProgress sees the latest worker from whichever thread calls it.
     */
    private volatile IOThread ioThread;

    public static void launchService(Context context) {
        launchService(context, null);
    }

    /**
     * With an episode, the service queues just that episode; with none, it discards the queue and
     * reloads every downloadable episode. On Android O and later it is started as a foreground
     * service, which is why onCreate calls startForeground.
     */
    public static void launchService(Context context, Episode episode) {
        Intent intent = new Intent(context, WburEpisodeDownloaderService.class);

        if (episode != null) {
            intent.putExtra("episode", episode);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Only the binder and network manager exist here; the queue and loader are created in
     * onCreate.
     */
    public WburEpisodeDownloaderService() {
        binder = new LocalBinder();
        networkConnectionManager = new NetworkConnectionManagerImpl();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An episode already in the queue (by equals) is ignored. startIOThread only starts a
        // worker if none is running, so a running worker simply reaches the new entry later.
        if (intent != null && intent.hasExtra("episode")) {
            synchronized (THREAD_LOCK) {
                Episode episode = intent.getParcelableExtra("episode");

                if (!episodeQueue.contains(episode)) {
                    episodeQueue.add(episode);
                    startIOThread();
                }
            }
        } else if (intent != null) {
            // A null intent does nothing. An intent without an episode drops the queue and
            // restarts the loader, and onLoadComplete refills the queue.
            resetDownloadState();
        }

        // The service is not recreated if killed by the Android Runtime.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started with startForegroundService must call startForeground, so a channel
        // keyed by the package name is created and an ongoing notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getPackageName();
            Notification.Builder builder = new Notification.Builder(this, channelId)
                    .setOngoing(true)
                    .setContentTitle("my_channel_01")
                    .setContentText("TEST")
                    .setSmallIcon(R.drawable.wbur_logo);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.YELLOW);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            startForeground(1, builder.build());
        }
        // The queue must exist before the loader listener is registered, because onLoadComplete
        // adds to it.
        episodeQueue = new LinkedList<>();
        episodesLoader = new DownloadStateLoader(this);
        episodesLoader.registerListener(0, this);
        exponentialBackoff = new ExponentialBackoff(EXPONENTIAL_BACKOFF_BASE_TIME);

        // Registered so cancelDownload receives cancel events; onDestroy unregisters it.
        WburApplication.BUS.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        terminateIOThread();

        if (episodesLoader != null) {
            episodesLoader.unregisterListener(this);
            episodesLoader.cancelLoad();
            episodesLoader.stopLoading();
        }

        WburApplication.BUS.unregister(this);
    }

    /**
     * An empty queue stops the service instead of starting a thread. A non-empty queue with a live
     * worker leaves that worker to pick up the new entries.
     */
    private void startIOThread() {
        if (!episodeQueue.isEmpty() && !isIOInProgress()) {
            ioThread = new IOThread();
            ioThread.start();
        } else if (episodeQueue.isEmpty()) {
            stopSelf();
        }
    }

    private void terminateIOThread() {
        if (isIOInProgress()) {
            // terminate clears the loop flag. interrupt breaks a backoff sleep or ends the read
            // loop after its current chunk.
            ioThread.terminate();
            ioThread.interrupt();
        }
    }

    private boolean isIOInProgress() {
        return ioThread != null && ioThread.running;
    }

    /**
     * The download resumes from the local file's current length; for example, a 3,000-byte partial
     * file leads to a request for bytes=3000-. Without a local file name, no request is made and
     * the next attemptDownloadAfterDelay marks the episode FAILED.
     */
    private void downloadEpisode(Episode episode) {
        String localEpisodeFileName = episode.getLocalFileName();

        if (!TextUtils.isEmpty(localEpisodeFileName)) {
            File localEpisodeFile = new File(localEpisodeFileName);
            performIO(episode, (int) localEpisodeFile.length(), episode.getTotalByteCount());
        } else {
            // No local file to download into, so the episode is given up on.
            attemptCount = ATTEMPT_LIMIT;
        }
    }

    /**
     * Makes one HTTP attempt and returns either way. The caller learns of success only when the
     * episode's status becomes LOCAL. IOExceptions are logged and swallowed, so a failed attempt
     * leads to a delayed retry.
     */
    private void performIO(Episode episode, int localFileSize, int totalByteCount) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection urlConnection = null;

        try {
            URL downloadURL = new URL(episode.getUrl());
            urlConnection = (HttpURLConnection) downloadURL.openConnection();
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            urlConnection.setReadTimeout(IO_STREAM_READ_TIMEOUT);
            // Asks for everything from the current file length to the end.
            urlConnection.setRequestProperty("Range", "bytes=" + localFileSize + "-");
            urlConnection.connect();

            int statusCode = urlConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_PARTIAL) {
                // A 200 carries the whole file, not the range asked for, so it is written from the
                // start.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    localFileSize = 0;
                }

                // A total already stored on the episode is kept. Otherwise Content-Length is used,
                // which is -1 when the header is missing.
                if (totalByteCount <= 0) {
                    totalByteCount = urlConnection.getContentLength();
                }

                // If the size is unknown or the file is already at full length, nothing is written
                // and the episode is left as it was.
                if (totalByteCount > 0 && localFileSize < totalByteCount) {
                    episode.read(this, false); // Ensure that the episode is the latest and greatest before updating.
                    episode.setTotalByteCount(totalByteCount);
                    episode.setDownloadStatus(DownloadStatus.IN_PROGRESS);
                    episode.update(this);

                    WburApplication.BUS.post(new EpisodeDownloadProgressEvent(episode.getId(), DownloadStatus.IN_PROGRESS, getProgress(localFileSize, totalByteCount)));

                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    // Appends when resuming. When starting from zero, including after a 200 reply,
                    // it truncates.
                    outputStream = new FileOutputStream(episode.getLocalFileName(), localFileSize > 0);

                    byte[] buffer = new byte[BYTES_BUFFER_SIZE];
                    int bytesRead;
                    // Progress is in whole percent; for example, 1,500,000 of 3,000,000 bytes is
                    // 50. The bus and storage are therefore updated only when the percent rises,
                    // not on every 4 KB chunk.
                    int lastPercent = getProgress(localFileSize, totalByteCount);
                    int newPercent;

                    // An interrupt ends the loop after the current chunk. The partial file stays
                    // on disk, and the next attempt resumes from its length.
                    while ((bytesRead = inputStream.read(buffer)) != -1 && !Thread.currentThread().isInterrupted()) {
                        localFileSize += bytesRead;
                        outputStream.write(buffer, 0, bytesRead);
                        newPercent = getProgress(localFileSize, totalByteCount);

                        if (newPercent > lastPercent) {
                            lastPercent = newPercent;
                            WburApplication.BUS.post(new EpisodeDownloadProgressEvent(episode.getId(), DownloadStatus.IN_PROGRESS, lastPercent));
                            // Re-reads the stored episode before each update so other stored
                            // fields are not replaced with stale values.
                            episode.read(this, false); // Refresh the episode before updating it.
                            episode.setLocalFileSize(localFileSize);
                            episode.update(this);
                        }
                    }

                    // A read that ends early leaves the status IN_PROGRESS, which the caller
                    // treats as a failed attempt.
                    if (localFileSize >= totalByteCount) {
                        // We finished downloading
                        episode.read(this, false);
                        episode.setLocalFileSize(localFileSize);
                        episode.setDownloadStatus(DownloadStatus.LOCAL);
                        episode.update(this);

                        WburApplication.BUS.post(new EpisodeDownloadProgressEvent(episode.getId(), DownloadStatus.LOCAL, 100));
                    }
                }
            }
        } catch (IOException ioException) {
            Timber.e(ioException, "Failure downloading episode '%s'", episode.getHeadline());
        } finally {
            // Close errors are ignored so the connection is still disconnected.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignored) {
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private int getProgress(int localFileSize, int totalByteCount) {
        // Multiplies as a long before dividing; for example, 30,000,000 × 100 would overflow an
        // int. Callers only pass a positive total.
        return (int) (localFileSize * 100L / totalByteCount);
    }

    /**
     * Matches by id, not equals, and returns -1 when the episode is absent. The only caller holds
     * THREAD_LOCK.
     */
    private int getEpisodePosition(String episodeId) {
        int episodePosition = -1;
        int size = episodeQueue.size();

        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(episodeQueue.get(i).getId(), episodeId)) {
                episodePosition = i;
                break;
            }
        }

        return episodePosition;
    }

    private void resetDownloadState() {
        // The worker is stopped before the queue is cleared and the loader restarted.
        // onLoadComplete then refills the queue and starts a new worker.
        terminateIOThread();
        attemptCount = 0;
        synchronized (THREAD_LOCK) {
            episodeQueue.clear();
        }
        episodesLoader.reset();
        episodesLoader.startLoading();
    }

    @Override
    public void onLoadComplete(Loader loader, Cursor data) {
        // When the list is null, nothing is queued and the loader is left loading. Otherwise the
        // episodes are appended, and the loader is stopped after that one delivery.
        List<Episode> downloadableEpisodes = ((DownloadStateLoader) loader).getEpisodes();

        if (downloadableEpisodes != null) {
            synchronized (THREAD_LOCK) {
                episodeQueue.addAll(downloadableEpisodes);
            }
            loader.stopLoading();
            startIOThread();
        }
    }

    @Subscribe
    public void cancelDownload(EpisodeDownloadCancelledEvent event) {
        synchronized (THREAD_LOCK) {
            // Only the head of the queue can be downloading, so the worker is stopped only when
            // the cancelled episode is at position 0. startIOThread then starts a new worker for
            // what remains, or stops the service if the queue is empty.
            int episodePosition = getEpisodePosition(event.getEpisode().getId());
            if (episodePosition >= 0) {
                if (episodePosition == 0) {
                    terminateIOThread();
                }

                episodeQueue.remove(episodePosition);
                startIOThread();
            }
        }
    }

    /**
     * Gives clients bound through onBind direct access to the service instance.
     */
    public class LocalBinder extends Binder {

        public WburEpisodeDownloaderService getService() {
            return WburEpisodeDownloaderService.this;
        }
    }

    /**
     * Worker loop that keeps the current episode at the head of the queue until it is finished or
     * given up. running is volatile so a terminate call from another thread is seen at the next
     * loop check.
     */
    private class IOThread extends Thread {

        private volatile boolean running = true;

        @Override
        public void run() {
            while (running) {
                // Thread.interrupted also clears the flag. An interrupt seen here resets the whole
                // download state.
                if (Thread.interrupted()) {
                    resetDownloadState();
                    break;
                }

                Episode episode;
                synchronized (THREAD_LOCK) {
                    if (episodeQueue.isEmpty()) {
                        // The service stops itself once the queue drains.
                        stopSelf();
                        return;
                    }

                    episode = episodeQueue.peek();
                }

                if (!networkConnectionManager.isConnectedToActiveNetwork(WburEpisodeDownloaderService.this)) {
                    // Being offline counts as having no retries left, so the episode is failed and
                    // skipped rather than retried.
                    attemptCount = ATTEMPT_LIMIT;
                    attemptDownloadAfterDelay(episode);
                    continue;
                }

                downloadEpisode(episode);

                // performIO changes this same episode object, so LOCAL here means the file
                // completed.
                if (episode.getDownloadStatus() == DownloadStatus.LOCAL) {
                    downloadNextEpisode();
                } else {
                    attemptDownloadAfterDelay(episode);
                }
            }
        }

        public void terminate() {
            running = false;
        }

        /**
         * Removes the head, which is the episode just completed or failed, and resets the retry
         * count for the next one.
         */
        private void downloadNextEpisode() {
            attemptCount = 0;
            synchronized (THREAD_LOCK) {
                if (!episodeQueue.isEmpty()) {
                    episodeQueue.remove();
                }
            }
        }

        /**
         * Below the limit, this sleeps for the backoff delay for the attempt number and leaves the
         * episode at the head to try again. At the limit, the episode is marked FAILED and the
         * worker moves on. With a limit of 6, an episode gets one first try plus six delayed
         * retries.
         */
        private void attemptDownloadAfterDelay(Episode episode) {
            if (attemptCount == ATTEMPT_LIMIT) {
                episodeFailed(episode);
                downloadNextEpisode();
            } else {
                try {
                    attemptCount++;
                    Thread.sleep(exponentialBackoff.getDelayMillis(attemptCount));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the top of run sees it and resets.
                    Thread.currentThread().interrupt();
                }
            }
        }

        private void episodeFailed(Episode episode) {
            // Re-reads before saving, as performIO does, then posts FAILED with no progress value.
            episode.read(WburEpisodeDownloaderService.this, false);
            episode.setDownloadStatus(DownloadStatus.FAILED);
            episode.update(WburEpisodeDownloaderService.this);

            WburApplication.BUS.post(new EpisodeDownloadProgressEvent(episode.getId(), DownloadStatus.FAILED));
        }
    }
}
