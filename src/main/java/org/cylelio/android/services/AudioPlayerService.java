/*
 * Plays either an on-demand episode or the live stream through an ExoPlayer instance, building a
 * fresh player for each start and publishing its state on the shared Otto bus. onStartCommand
 * picks the mode, startOnDemandPlayer or startLiveStreamPlayer build the player and its source,
 * and onPlayerStateChanged leads to onPlayerPrepared, which seeks to the saved place and starts
 * repeating runnables for progress, live program and listening history. Commands such as
 * play/pause, seek, skip, sleep timer and stop arrive as bus subscriptions, and status goes back
 * out as bus events and the foreground notification. The flags playerAlive, playerPreparing,
 * resumePlaybackIfConnectionRegained and currentBufferingProgress are shared between the main
 * thread and handler threads. Playback ending, losing the network and download changes all pass
 * through onStreamingCompletion, which chooses between advancing the queue, waiting for the
 * network, restarting or reporting an error.
 */
package org.cylelio.android.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.cylelio.android.LocalEpisodeFileServer;
import org.cylelio.android.NetworkConnectionManager;
import org.cylelio.android.NetworkConnectionManagerImpl;
import org.cylelio.android.PlaybackQueueManager;
import org.cylelio.android.PlayerNotification;
import org.cylelio.android.R;
import org.cylelio.android.analytics.AnalyticsLogger;
import org.cylelio.android.analytics.AnalyticsManager;
import org.cylelio.android.application.WburApplication;
import org.cylelio.android.database.loaders.ListeningHistoryLoader;
import org.cylelio.android.events.EpisodeDeletedEvent;
import org.cylelio.android.events.EpisodeDownloadCancelledEvent;
import org.cylelio.android.events.EpisodeDownloadProgressEvent;
import org.cylelio.android.events.OttoEvent;
import org.cylelio.android.models.BroadcastType;
import org.cylelio.android.models.DownloadStatus;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.ListeningHistoryEntry;
import org.cylelio.android.models.LiveStream;
import org.cylelio.android.models.Program;
import org.cylelio.android.models.ScheduledProgram;
import org.cylelio.android.net.RestClient;
import org.cylelio.android.net.WburRequestBody;
import org.cylelio.android.net.loaders.ProgramScheduleLoader;
import org.cylelio.android.receivers.NetworkChangeReceiver;
import org.cylelio.android.utils.DateUtils;
import org.cylelio.android.utils.StringUtils;
import org.cylelio.android.utils.WburSharedPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class AudioPlayerService extends Service implements Loader.OnLoadCompleteListener<List<ScheduledProgram>>, MediaPlayer.OnPreparedListener, Player.EventListener {
  /**
   * Jump applied by the skip forward and back handlers: 15000 ms, that is 15 seconds per press.
   */
  private static final int SKIP_MSECS = 15000;
  private static final int UPDATE_LIVE_STREAM_PROGRAM_INTERVAL = 3 * 1000;
  private static final int UPDATE_LISTENING_PROGRESS_INTERVAL = 1000;
  private static final int SAVE_LISTENING_HISTORY_INTERVAL = 3 * 1000;
  /**
   * Each sleep timer tick subtracts TimeUnit.MILLISECONDS.toSeconds of this value, so 1000 ms
   * takes exactly 1 second off the countdown.
   */
  private static final int UPDATE_SLEEP_TIMER_PROGRESS_INTERVAL = 1000;
  private static final int FOREGROUND_SERVICE_ID = 6782;
  private static final String WIFI_LOCK_TAG = "wifiLock";
  private static final int LOADER_ID_PROGRAM_SCHEDULE = 1;
  private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
  /**
   * Two minutes, 120000 ms, to wait for the network to return before giving up on resuming an
   * interrupted URL stream.
   */
  private static final int NETWORK_CONNECTION_RECOVERY_INTERVAL =
          (int) TimeUnit.MINUTES.toMillis(2);

  private NetworkConnectionManager networkConnectionManager;
  private LocalBinder binder = new LocalBinder();

  private volatile boolean liveStreamProgramUpdating;
  private volatile boolean timerRunning;
  private boolean playerPreparing;
  /**
   * True while a seek bar drag is in progress, so the progress ticks stop posting positions that
   * would fight the drag; cleared only when a seek is completed.
   */
  private boolean seeking;
  /**
   * Set in onPlayerPrepared and cleared in releasePlayer; isPlayerAlive also requires a non-null
   * exoPlayer.
   */
  private volatile boolean playerAlive;
  private volatile int timerCountdownSecs;
  /**
   * Percentage, 0 to 100, of the episode that can be played: the player's buffered share for
   * remote audio, the file size share or download progress for local audio. It caps seeks and
   * triggers the end-of-available-audio check.
   */
  private int currentBufferingProgress;
  /**
   * Live streams report an unset duration, so their position is counted here instead, 1000 ms per
   * progress tick while playing online.
   */
  private volatile int liveStreamListeningProgressMillis;
  /**
   * Set when a URL stream stops while offline; cleared when the network returns, on pause, or when
   * the recovery runnable fires after two minutes.
   */
  private volatile boolean resumePlaybackIfConnectionRegained;
  /**
   * Wall-clock start of the current listening span in milliseconds, or 0 when no span is open;
   * commitListeningProgress adds the elapsed time to the cumulative total.
   */
  private volatile long playerStartTime;

  private Episode episode;
  private LocalEpisodeFileServer fileServer;
  private Program program;
  private BroadcastType broadcastType;
  private Bitmap defaultProgramImage;
  private Bitmap programImage;
  private NetworkChangeReceiver networkChangeReceiver;
  private ProgramScheduleLoader programScheduleLoader;
  private WifiManager.WifiLock wifiLock;
  private PhoneStateListener phoneListener;
  @Nullable
  private String liveStreamUrl;
  /**
   * Path or URL handed to the current player, null after releasePlayer; compared with the episode
   * URL, local file name and file server source to tell how the player is reading audio.
   */
  @Nullable
  private String dataSource;
  private Handler mainThreadHandler;
  /**
   * Runs the progress, live program and sleep timer runnables on the "Background" thread; its
   * looper is quit in onDestroy.
   */
  private Handler backgroundThreadHandler;
  private AnalyticsLogger analyticsLogger;
  private SimpleExoPlayer exoPlayer;

  @Override
  @Nullable
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Registering turns on the @Subscribe handlers and @Produce methods below; onDestroy
    // unregisters.
    WburApplication.BUS.register(this);

    // Serves episodes whose download is still in progress or failed, so the player can read a file
    // that is still growing.
    fileServer = new LocalEpisodeFileServer();

    commitListeningProgress(false);

    networkConnectionManager = new NetworkConnectionManagerImpl();

    networkChangeReceiver = new NetworkChangeReceiver();
    IntentFilter connectivityFilter = NetworkChangeReceiver.getConnectivityIntentFilter();
    // Unregistered in onDestroy.
    registerReceiver(networkChangeReceiver, connectivityFilter);

    programScheduleLoader = new ProgramScheduleLoader(this);
    // The service itself receives the schedule in onLoadComplete each time
    // loadNextLiveStreamProgram starts the loader.
    programScheduleLoader.registerListener(LOADER_ID_PROGRAM_SCHEDULE, this);

    // A Handler built without a looper uses the calling thread's looper; onCreate runs on the main
    // thread, so this posts to the main thread.
    mainThreadHandler = new Handler();
    initBackgroundThreadHandler();

    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
    // A full Wi-Fi lock, taken in startPlayer and let go in pausePlayer and releasePlayer.
    wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_TAG);

    analyticsLogger = AnalyticsManager.getLogger();

    // Fallback for the notification image when a program has no image URL or its image fails to
    // load.
    defaultProgramImage =
        BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.bg_program_default_diamond);

    TelephonyManager telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

    // phoneListener is already set here because Java runs instance initializer blocks, like the
    // one below, before any method of the object is called.
    telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
  }

  /**
   * Connected to {@link #onCreate()} to capture phone events when they occur to stop audio
   */
  {
    phoneListener = new PhoneStateListener() {
      // Set only when ringing actually paused playback, so going idle resumes only audio this
      // listener stopped, and only once.
      boolean wasRunning = false;

      @Override
      public void onCallStateChanged(int state, String incomingNumber) {
        try {
          // CALL_STATE_OFFHOOK has no case, so an answered call leaves the earlier ringing pause
          // in place until the call ends and the state returns to idle.
          switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
              wasRunning = pause();
              break;
            case TelephonyManager.CALL_STATE_IDLE:
              if (wasRunning) {
                play();
                wasRunning = false;
              }
              break;
          }
        } catch (Exception e) {
          Timber.e(e, "Phone State Listener Error.");
        }
      }
    };
  }

  /**
   * Started once per service instance; onDestroy quits its looper, which also drops any runnables
   * still queued on it.
   */
  private void initBackgroundThreadHandler() {
    HandlerThread handlerThread = new HandlerThread("Background");
    handlerThread.start();
    backgroundThreadHandler = new Handler(handlerThread.getLooper());
  }

  @Override
  public void onDestroy() {
    // Call events stop before teardown; history and listening time are saved before releasePlayer
    // because getCurrentPositionMillis returns 0 once the player is released, and the final status
    // is posted before leaving the bus.
    TelephonyManager telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    commitToListeningHistory();
    commitListeningProgress(false);
    releasePlayer();
    WburApplication.BUS.post(newPlaybackStatusEvent());
    WburApplication.BUS.unregister(this);
    unregisterReceiver(networkChangeReceiver);
    fileServer.stop();
    // A pending recovery runnable would otherwise still run on the main thread after the service
    // is gone.
    mainThreadHandler.removeCallbacks(onConnectionRecoveryPeriodCompleteRunnable);
    backgroundThreadHandler.getLooper()
        .quit();
    // Passing true also removes the playback notification.
    stopForeground(true);

    if (programScheduleLoader != null) {
      programScheduleLoader.unregisterListener(this);
      programScheduleLoader.cancelLoad();
      programScheduleLoader.stopLoading();
    }

    // The queue does not outlive the service that was playing it.
    PlaybackQueueManager.getInstance().clearEpisodeQueue();

    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent stops the service instead of starting any playback.
    if (intent == null) {
      stopSelf();
      return START_STICKY;
    }

    // Decision trace: no episode extra and no live stream alive starts the live stream; no extra
    // while a live stream is alive, or the same episode already playing, only reposts status; any
    // other episode replaces the current one and starts on-demand playback.
    Episode selectedEpisode = intent.getParcelableExtra("episode");

    if (selectedEpisode == null || (isPlayerAlive() && !isLiveStream() && episode != null && episode.equals(selectedEpisode))) {
      if (selectedEpisode != null || (isPlayerAlive() && isLiveStream())) {
        WburApplication.BUS.post(newPlaybackStatusEvent());
        return START_STICKY;
      }

      // For live streams, getScheduledProgram later casts program to ScheduledProgram, and
      // onLoadComplete replaces it as segments change.
      program = intent.getParcelableExtra("program");
      startLiveStreamPlayer(true);
      return START_STICKY;
    }

    episode = selectedEpisode;
    program = episode.getProgram();
    startOnDemandPlayer(true);

    return START_STICKY;
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    // Prepared once the player first reports ready: only then is the duration known, which
    // restoring the saved position needs.
    if (playbackState == Player.STATE_READY && playerPreparing) {
      onPlayerPrepared();
    }

    if (playbackState == Player.STATE_ENDED) {
      // The buffered share is otherwise taken only while buffering; a remote episode that ends
      // has buffered to its end.
      if (!isLiveStream() && !episode.isStoredLocally()) {
        currentBufferingProgress = exoPlayer.getBufferedPercentage();
      }
      onStreamingCompletion();
    }

    // Live streams keep no buffered share, and local episodes take theirs from the file size in
    // startOnDemandPlayer or from download progress events.
    if (playbackState == Player.STATE_BUFFERING) {
      if (isLiveStream() || episode.isStoredLocally()) {
        return;
      }

      currentBufferingProgress = exoPlayer.getBufferedPercentage();
    }
  }

  @Override
  public void onPlayerError(ExoPlaybackException error) {
    onStreamingError();
  }

  /**
   * Synchronized with isPlayerAlive; releasePlayer runs first so at most one player exists. Buffer
   * durations are 10 s minimum, 30 s maximum, 5 s before playback starts and 10 s after a
   * rebuffer.
   */
  private synchronized void initPlayer() {
    releasePlayer();

    DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
            .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
            .setBufferDurationsMs(10000, 30000, 5000, 10000)
            .createDefaultLoadControl();

    exoPlayer = ExoPlayerFactory.newSimpleInstance(
            this,
            new DefaultRenderersFactory(this),
            new DefaultTrackSelector(),
            loadControl
    );
    exoPlayer.addListener(this);

    // playerPreparing stays true until the first READY state, and the listening span starts now;
    // the status posted next shows the preparing state.
    playerPreparing = true;
    playerStartTime = DateUtils.currentTimeMillis();

    WburApplication.BUS.post(newPlaybackStatusEvent());
  }

  private void onStreamingError() {
    WburApplication.BUS.post(new OttoEvent.StreamingErrorEvent());
    // Stopping the service leads to onDestroy, which releases the player and the other resources.
    stopSelf();
  }

  /**
   * Should be called when a track has finished playing (or for streams that finish on their own)
   */
  private void onStreamingCompletion() {
    // An end counts as finished only for on-demand audio buffered to at least 99 percent; for
    // example a remote stream that stops at 80 percent buffered is treated as an interruption and
    // its place is saved.
    onStreamingCompletion(!isLiveStream() && currentBufferingProgress >= 99);
  }

  /**
   * Attempt to resume play, ideally at the point where the user left off; called after audio
   * playback stops or a connection is interrupted
   *
   * @param audioEnded pass this as true if the stream has actually ended (the episode actually
   *                   completed)
   */
  private void onStreamingCompletion(boolean audioEnded) {
    // Read before releasePlayer, since all three depend on isPlayerAlive and report 0 or false
    // once the player is released.
    int seekPosition = getCurrentPositionMillis();
    boolean wasStreaming = isPlayerStreamingFromUrl();
    boolean wasStreamingLocally = isPlayerStreamingFromLocalStorage();
    releasePlayer();

    if (audioEnded) {
      analyticsLogger.logFinishPlayback(program, episode);
      // A finished episode's saved place is reset to 0 so playing it again starts from the
      // beginning.
      updateEpisodeListeningProgress(0);

      if (playNextEpisode()) {
        return;
      }
    } else {
      if (!isLiveStream()) {
        updateEpisodeListeningProgress(seekPosition);
      }

      // Skip fancy tricks and just resume when a connection occurs, based on
      // notifications from the BroadcastReceiver
      if (!isOnline() && wasStreaming && !resumePlaybackIfConnectionRegained) {
        // The flag guard stops a second recovery runnable being queued; onNetworkStateChanged
        // restarts playback if the connection returns within the two minutes.
        resumePlaybackIfConnectionRegained = true;
        mainThreadHandler.postDelayed(onConnectionRecoveryPeriodCompleteRunnable,
            NETWORK_CONNECTION_RECOVERY_INTERVAL);
      } else if (wasStreamingLocally) {
        if (isOnline()) {
          // No connection check is needed here: the network is known to be up, and the place was
          // saved just above.
          startOnDemandPlayer(false);
        } else {
          // Try to find a different episode to play in case this one isn't stored locally
          if (playNextEpisode()) {
            return;
          }
        }
      } else if (isLiveStream()) {
        startLiveStreamPlayer(true);
      } else if (isOnline()) {
        onStreamingError();
      }
    }

    // Every path that does not start a queued episode, which posts its own status, ends by
    // publishing the new state.
    WburApplication.BUS.post(newPlaybackStatusEvent());
  }

  /**
   * If there are queued episodes, advance to the next one (and pop it off the queue)
   *
   * @return true if the player was reset (ie, an episode will play next)
   */
  private boolean playNextEpisode() {
    // Each popped episode leaves the queue, so while offline any episode not fully downloaded is
    // dropped, not skipped over.
    Episode nextEpisode = PlaybackQueueManager.getInstance()
        .popNextEpisode();

    if (nextEpisode == null) {
      return false;
    }

    if (!isOnline()) {
      // if we're offline, don't advance to episodes that haven't been downloaded
      while (nextEpisode.getDownloadStatus() != DownloadStatus.LOCAL) {
        nextEpisode = PlaybackQueueManager.getInstance()
            .popNextEpisode();

        if (nextEpisode == null) {
          return false;
        }
      }
    }

    this.episode = nextEpisode;
    this.program = nextEpisode.getProgram();
    this.episode.setAudioProgress(0);
    // No connection check: offline, only LOCAL episodes get this far, and online the stream can
    // load.
    startOnDemandPlayer(false);
    updateProgramImageBitmap(program.getImageUrl());
    WburApplication.BUS.post(newPlaybackStatusEvent());

    return true;
  }

  /**
   * Used when play is asked for and no player is alive: live streams reuse the cached URL and
   * reload the schedule, and on-demand needs an episode or reports an error.
   */
  private void resumePlaybackWithNewPlayer() {
    if (isLiveStream()) {
      startLiveStreamPlayer(false);
      loadNextLiveStreamProgram();
    } else {
      if (episode != null) {
        startOnDemandPlayer(false);
      } else {
        onStreamingError();
      }
    }
  }

  private void releasePlayer() {
    // Flags clear before the player is released so isPlayerAlive is false at once; the progress
    // and save runnables stop rescheduling on their next check.
    playerAlive = false;
    playerPreparing = false;
    dataSource = null;

    releaseWifiLock();

    if (exoPlayer != null) {
      exoPlayer.release();
      exoPlayer = null;
    }
  }

  private void acquireWifiLock() {
    // WifiLock is reference-counted by default, so the isHeld check keeps it to one acquire and
    // one matching release.
    if (!wifiLock.isHeld()) {
      wifiLock.acquire();
    }
  }

  private void releaseWifiLock() {
    if (wifiLock.isHeld()) {
      wifiLock.release();
    }
  }

  private void updateProgramImageBitmap(String imageUrl) {
    // An empty URL sets the default image at once; otherwise the image loads asynchronously and
    // the notification is rebuilt on success or failure.
    if (StringUtils.isEmpty(imageUrl)) {
      programImage = defaultProgramImage;
      return;
    }

    Target programImageLoader = new Target() {
      @Override
      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        programImage = bitmap;
        updatePlayerNotification();
      }

      @Override
      public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        programImage = defaultProgramImage;
        updatePlayerNotification();
      }

      @Override
      public void onPrepareLoad(Drawable placeHolderDrawable) {
      }
    };

    Picasso.get()
        .load(imageUrl)
        .into(programImageLoader);
  }

  /**
   * Builds a player for the current episode; with shouldCheckConnection true, a remote episode
   * while offline ends in a streaming error rather than a source that cannot load.
   */
  private void startOnDemandPlayer(boolean shouldCheckConnection) {
    broadcastType = BroadcastType.ON_DEMAND;
    episode.read(AudioPlayerService.this, false);
    initPlayer();

    if (shouldCheckConnection) {
      if (!isOnline() && !episode.isStoredLocally()) {
        onStreamingError();
        return;
      }
    }

    try {
      String dataSource = null;

      if (episode.isStoredLocally()) {
        // The 100L keeps the product in long arithmetic; for example 25,000,000 bytes on disk of
        // 50,000,000 gives 50 percent.
        currentBufferingProgress =
            (int) ((episode.getLocalFileSize() * 100L) / episode.getTotalByteCount());
        DownloadStatus status = episode.getDownloadStatus();

        // IN_PROGRESS and FAILED files go through the file server with the full episode size; a
        // server already started for an earlier file is stopped first. Other local episodes play
        // straight from their file path.
        if (status == DownloadStatus.IN_PROGRESS || status == DownloadStatus.FAILED) {
          // play in-progress episodes with the file server
          fileServer.setFilePath(episode.getLocalFileName());
          fileServer.setFileSize(episode.getSizeInBytes());
          if (fileServer.wasStarted()) {
            fileServer.stop();
          }
          fileServer.start();
          dataSource = fileServer.getSource();
        } else {
          dataSource = episode.getLocalFileName();
        }

      } else {
        dataSource = episode.getUrl();
        // A remote episode starts with nothing buffered; onPlayerStateChanged raises the share as
        // the player buffers.
        currentBufferingProgress = 0;
      }

      prepareMediaPlayer(dataSource);
    } catch (IOException e) {
      onStreamingError();
    }
  }

  private void startLiveStreamPlayer(boolean checkConnection) {
    broadcastType = BroadcastType.LIVE_STREAM;
    initPlayer();

    if (checkConnection) {
      if (!isOnline()) {
        onStreamingError();
        return;
      }
    }

    // The URL from the first successful fetch is kept in liveStreamUrl, so later live starts skip
    // the REST call.
    if (!StringUtils.isEmpty(liveStreamUrl)) {
      streamLiveStreamUrl(liveStreamUrl);
    } else {
      loadLiveStreamUrl();
    }
  }

  private void loadLiveStreamUrl() {
    RestClient.getLiveStreamUrl(liveStreamUrlLoaded);
  }

  /**
   * Takes the first stream in the response; a missing body or empty list passes null on, which
   * streamLiveStreamUrl turns into a streaming error.
   */
  private Callback<WburRequestBody<List<LiveStream>>> liveStreamUrlLoaded =
      new Callback<WburRequestBody<List<LiveStream>>>() {
        @Override
        public void onResponse(Call<WburRequestBody<List<LiveStream>>> call,
            Response<WburRequestBody<List<LiveStream>>> response) {
          List<LiveStream> activeLiveStreams = response.body() == null ? null : response.body()
              .getBody();
          LiveStream activeLiveStream = (activeLiveStreams == null || activeLiveStreams.isEmpty())
              ? null : activeLiveStreams.get(0);
          String streamUrl = activeLiveStream == null ? null : activeLiveStream.getLiveStreamUrl();
          streamLiveStreamUrl(streamUrl);
        }

        @Override
        public void onFailure(Call<WburRequestBody<List<LiveStream>>> call, Throwable t) {
          onStreamingError();
          Timber.e(t, "Error getting streaming URL");
        }
      };

  private void streamLiveStreamUrl(String streamUrl) {
    // Also rejects a URL that arrives after playback has switched to on-demand mode while the
    // request was running.
    if (!isLiveStream() || StringUtils.isEmpty(streamUrl)) {
      onStreamingError();
      return;
    }

    liveStreamUrl = streamUrl;
    prepareMediaPlayer(streamUrl);
  }

  private void prepareMediaPlayer(String dataSource) {
    // Ignored when no player exists or one is already playing, so a late live stream URL cannot
    // reprepare a running player.
    if (exoPlayer == null || isPlayerAlive()) {
      return;
    }

    this.dataSource = dataSource;

    // A downloaded episode's source is a file path, which DefaultDataSource reads itself; URLs go on
    // to the HTTP factory.
    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, BANDWIDTH_METER,
            new OkHttpDataSourceFactory(new OkHttpClient(), Util.getUserAgent(this, "WUBR Listen"), BANDWIDTH_METER));

    BaseMediaSource audioSource;

    if (broadcastType == BroadcastType.LIVE_STREAM) {
      // Live streams are read as HLS; on-demand files use the extractor source for single files.
      audioSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(dataSource));
    } else {
      audioSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(dataSource));
    }

    // Keeps position and state (resetPosition and resetState false). onPlayerStateChanged calls
    // onPlayerPrepared once the player is ready.
    exoPlayer.prepare(audioSource, false, false);
  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    // Goes through the same prepared path as the ExoPlayer READY state.
    onPlayerPrepared();
  }

  private void onPlayerPrepared() {
    playerAlive = true;
    playerPreparing = false;
    if (broadcastType == BroadcastType.ON_DEMAND) {
      // With userInitiated false, seekToPlayerPosition only computes the allowed position. A saved
      // place beyond the available audio restarts from 0: 600000 ms saved of 1,200,000 ms with 30
      // percent available gives 360000, less than 600000, so 0.
      int seekPosition = episode.getAudioProgress();
      int actualPosition = seekToPlayerPosition(seekPosition, false);

      if (actualPosition < seekPosition) {
        actualPosition = 0;
      }

      performPlayerSeek(actualPosition);
    }
    exoPlayer.setPlayWhenReady(true);
    updateProgramImageBitmap(program.getImageUrl());
    WburApplication.BUS.post(newPlaybackStatusEvent());

    // Starts the repeating work that suits the mode.
    switch (broadcastType) {
      case ON_DEMAND:
        onDemandMediaPlayerStarted();
        break;

      case LIVE_STREAM:
        onLiveStreamMediaPlayerStarted();
        break;

      default:
        break;
    }
  }

  private void onDemandMediaPlayerStarted() {
    // The live program check is stopped because it only applies to the live stream.
    cancelUpdateLiveStreamProgramRunnable();
    postUpdateListeningProgressRunnable();
    postSaveProgressRunnable();
    WburApplication.BUS.post(newPlaybackStatusEvent());
  }

  private void postUpdateListeningProgressRunnable() {
    // Removing first keeps a single chain of this self-reposting runnable.
    cancelUpdateListeningProgressRunnable();
    backgroundThreadHandler.post(updateListeningProgressRunnable);
  }

  private void cancelUpdateListeningProgressRunnable() {
    backgroundThreadHandler.removeCallbacks(updateListeningProgressRunnable);
  }

  private void onLiveStreamMediaPlayerStarted() {
    postUpdateLiveStreamProgramRunnable();
    // Each new live player counts its listening position from zero.
    liveStreamListeningProgressMillis = 0;
    postUpdateListeningProgressRunnable();
    postSaveProgressRunnable();
    WburApplication.BUS.post(newPlaybackStatusEvent());
  }

  private void postUpdateLiveStreamProgramRunnable() {
    cancelUpdateLiveStreamProgramRunnable();
    backgroundThreadHandler.post(updateLiveStreamProgramRunnable);
  }

  private void cancelUpdateLiveStreamProgramRunnable() {
    backgroundThreadHandler.removeCallbacks(updateLiveStreamProgramRunnable);
  }

  private void loadNextLiveStreamProgram() {
    // Set before loading so the program runnable does not start a second load while this one runs.
    liveStreamProgramUpdating = true;
    programScheduleLoader.startLoading();
  }

  @Override
  public void onLoadComplete(Loader<List<ScheduledProgram>> loader,
      List<ScheduledProgram> schedule) {
    // Cleared even for a null schedule, so the next program tick can try again.
    liveStreamProgramUpdating = false;
    if (schedule == null) {
      return;
    }

    ScheduledProgram currentSegment = DateUtils.findCurrentProgram(schedule);

    // No segment covering now stops playback with an error; a different segment replaces program
    // and updates the image, and the same segment changes nothing.
    if (currentSegment == null) {
      onStreamingError();
    } else if (!currentSegment.isSameScheduledSegment(getScheduledProgram())) {
      program = currentSegment;
      onLiveStreamProgramChanged();
    }
  }

  private void onLiveStreamProgramChanged() {
    WburApplication.BUS.post(new OttoEvent.UpdateProgramEvent(program));
    updateProgramImageBitmap(program.getImageUrl());
  }

  private Runnable updateLiveStreamProgramRunnable = new Runnable() {
    @Override
    public void run() {
      // Returns without reposting, so the chain ends once playback is no longer live or no segment
      // is known.
      if (!isLiveStream()) {
        return;
      }

      ScheduledProgram currentSegment = getScheduledProgram();
      if (null == currentSegment) {
        return;
      }

      boolean hasEnded = (DateUtils.currentTimeMillis() - currentSegment.getEndTimeMillis()) > 0;

      // The liveStreamProgramUpdating flag stops a second schedule load while one is running.
      // onLoadComplete() clears it once the schedule load ends.
      if (!liveStreamProgramUpdating && hasEnded) {
        // The image is dropped until the next segment's image loads.
        programImage = null;
        loadNextLiveStreamProgram();
      }

      backgroundThreadHandler.postDelayed(this, UPDATE_LIVE_STREAM_PROGRAM_INTERVAL);
    }
  };

  /**
   * Runs every second while a player is alive and stops once none is. On-demand audio that reaches
   * within one point of the available share is treated as stopped: for example 39500 ms of 100000
   * with 40 percent buffered gives 39.5 ≥ 39.
   */
  private Runnable updateListeningProgressRunnable = new Runnable() {
    @Override
    public void run() {
      if (!isPlayerAlive()) {
        return;
      }

      if (!seeking) {
        WburApplication.BUS.post(newUpdateListeningProgressEvent());
      }

      if (isLiveStream()) {
        if (!isPlayerPlaying()) {
          // do nothing; timer does not increment when playback is paused
        }
        else if (isOnline()) {
          liveStreamListeningProgressMillis += UPDATE_LISTENING_PROGRESS_INTERVAL;
        } else {
          // Completion releases and rebuilds the player, so it is handed to the main thread, where
          // the player is created and the bus commands arrive.
          mainThreadHandler.post(() -> onStreamingCompletion());
        }
      } else {
        if (getDurationMillis() > 0 && currentBufferingProgress < 100 &&
            ((float) getCurrentPositionMillis() / getDurationMillis()) * 100
                >= currentBufferingProgress - 1) {
          if (!isOnline() && isPlayerStreamingFromUrl()) {
            mainThreadHandler.post(() -> onStreamingCompletion());
          } else if (isPlayerStreamingFromLocalStorage()) {
            // A download still in progress is an interruption: the place is kept for the rest.
            mainThreadHandler.post(
                () -> onStreamingCompletion(episode.getDownloadStatus() != DownloadStatus.IN_PROGRESS));
          }
        }
      }

      backgroundThreadHandler.postDelayed(this, UPDATE_LISTENING_PROGRESS_INTERVAL);
    }
  };

  private void postSaveProgressRunnable() {
    // Each call starts its own thread, which quits once the player it was started for is no longer
    // alive or has been replaced. While playing it saves every 3 s.
    HandlerThread saveProgressThread = new HandlerThread("SaveProgress");
    saveProgressThread.start();
    Handler saveProgressHandler = new Handler(saveProgressThread.getLooper());
    // Captured so this save loop can tell when a new player has replaced the one it was started
    // for.
    SimpleExoPlayer player = exoPlayer;

    Runnable saveProgressRunnable = new Runnable() {
      @Override
      public void run() {
        if (!isPlayerAlive() || exoPlayer != player) {
          saveProgressThread.quit();
          return;
        }

        if (isPlayerPlaying()) {
          commitToListeningHistory();
          commitListeningProgress(true);
        }

        saveProgressHandler.postDelayed(this, SAVE_LISTENING_HISTORY_INTERVAL);
      }
    };

    saveProgressHandler.post(saveProgressRunnable);
  }

  private void commitToListeningHistory() {
    final ListeningHistoryEntry newEntry;

    // A live entry records the program, an episode entry records the episode after its place is
    // saved; with neither there is nothing to write.
    if (isLiveStream() && program != null) {
      newEntry = new ListeningHistoryEntry(program);
    } else if (!isLiveStream() && episode != null) {
      updateEpisodeListeningProgress();
      newEntry = new ListeningHistoryEntry(episode);
    } else {
      return;
    }

    ListeningHistoryLoader loader = new ListeningHistoryLoader(this);

    // Only entries from the start of the current day are loaded.
    loader.setListeningWindowSelection(DateUtils.getStartOfCurrentDayMillis(), 0);

    loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
      @Override
      public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
        ListeningHistoryLoader historyLoader = (ListeningHistoryLoader) loader;
        List<ListeningHistoryEntry> history = historyLoader.getEntries();
        // A matching entry from today is deleted before the new one is written, so each item keeps
        // at most one entry per day, holding the latest values.
        int newEntryIndex = history.indexOf(newEntry);
        if (newEntryIndex >= 0) {
          ListeningHistoryEntry oldEntry = history.get(newEntryIndex);
          oldEntry.delete(AudioPlayerService.this);
        }
        newEntry.update(AudioPlayerService.this);
      }
    });

    loader.startLoading();
  }

  private void updateEpisodeListeningProgress() {
    updateEpisodeListeningProgress(getCurrentPositionMillis());
  }

  private void updateEpisodeListeningProgress(int seekPosition) {
    // Saves the position and the time of listening on the stored episode.
    episode.read(AudioPlayerService.this, false);
    episode.setLastListenMillis(DateUtils.currentTimeMillis());
    episode.setAudioProgress(seekPosition);
    episode.update(AudioPlayerService.this);
  }

  /**
   * Adds the time since playerStartTime to the cumulative total. With true a new span starts now,
   * with false none is open: started 3000 ms ago, a save with true adds 3000 ms and moves the
   * start to now, so the next save counts no time twice.
   */
  private synchronized void commitListeningProgress(boolean resetTimerIfPlayerAlive) {
    long cumulativeMillis = 0;

    if (playerStartTime > 0) {
      cumulativeMillis = DateUtils.currentTimeMillis() - playerStartTime;
      WburSharedPreferences.getInstance(this)
          .updateCumulativeListening(cumulativeMillis);
    }

    playerStartTime = resetTimerIfPlayerAlive ? DateUtils.currentTimeMillis() : 0;
  }

  public boolean isLiveStream() {
    // broadcastType stays null until the first player of either mode is started.
    return broadcastType != null && broadcastType == BroadcastType.LIVE_STREAM;
  }

  @Nullable
  public Episode getEpisode() {
    return episode;
  }

  public synchronized boolean isPlayerAlive() {
    if (broadcastType == null) {
      return false;
    }

    switch (broadcastType) {
      case ON_DEMAND:
      case LIVE_STREAM:
        // Synchronized with initPlayer, so a check made during player setup waits for it to
        // finish.
        return exoPlayer != null && playerAlive;

      default:
        return false;
    }
  }

  public boolean isPlayerPlaying() {
    // getPlayWhenReady is true when playback is requested, including while the player is
    // buffering.
    return isPlayerAlive() && exoPlayer.getPlayWhenReady();
  }

  public boolean isCurrentlyPlayingEpisode(@NonNull String episodeId) {
    return isPlayerAlive() && !isLiveStream() && episode.getId()
        .equals(episodeId);
  }

  private boolean isPlayerStreamingFromUrl() {
    // A live stream always counts as streaming from a URL.
    return isPlayerAlive() && (isLiveStream() || dataSource.equals(episode.getUrl()));
  }

  private boolean isPlayerStreamingFromLocalStorage() {
    if (!isPlayerAlive() || isLiveStream()) {
      return false;
    }

    // Local playback means a direct file path or the file server's source.
    return dataSource.equals(episode.getLocalFileName()) || dataSource.equals(fileServer.getSource());
  }

  private void startPlayer() {
    // Without a live player, a new one is built; otherwise playback resumes and the Wi-Fi lock is
    // taken.
    if (!isPlayerAlive()) {
      resumePlaybackWithNewPlayer();
      return;
    }

    try {
      exoPlayer.setPlayWhenReady(true);
      acquireWifiLock();
    } catch (IllegalStateException e) {
      Timber.e(e, "Playback start failure");
    }
  }

  private void pausePlayer() {
    if (!isPlayerAlive()) {
      return;
    }

    try {
      exoPlayer.setPlayWhenReady(false);
      releaseWifiLock();
    } catch (IllegalStateException e) {
      Timber.e(e, "Playback pause failure");
    }
  }

  private void performPlayerSeek(int seekPosition) {
    if (!isPlayerAlive()) {
      return;
    }

    try {
      // Clamped to between 0 and the duration; with an unknown duration the seek goes to 0, and a
      // target of -5000 ms becomes 0.
      long position = (exoPlayer.getDuration() == C.TIME_UNSET) ? 0 :
              Math.min(Math.max(0, seekPosition), exoPlayer.getDuration());
      exoPlayer.seekTo(position);
    } catch (IllegalStateException e) {
      Timber.e(e, "Playback seek failure");
    }
  }

  @Subscribe
  public void seekToPositionEvent(OttoEvent.MoveAheadInTrackEvent skipEvent) {
    if (!isLiveStream()) {
      int playbackPosition = getCurrentPositionMillis();
      int currentPosition = (int) TimeUnit.MILLISECONDS.toSeconds(playbackPosition);
      if (skipEvent.isMoveAhead()) {
        analyticsLogger.logJumpForwardPlayback(program, episode, currentPosition);
        playbackPosition += SKIP_MSECS;
        seekToPlayerPosition(playbackPosition, true);
      } else {
        analyticsLogger.logJumpBackPlayback(program, episode, currentPosition);
        playbackPosition -= SKIP_MSECS;
        seekToPlayerPosition(playbackPosition, true);
      }
    }
  }

  @Subscribe
  public void seekToPositionEvent(OttoEvent.SeekToPositionEvent seekEvent) {
    if (!isLiveStream()) {
      seeking = true;
      int duration = getDurationMillis();
      int seekPosition = (int) (duration * seekEvent.getSeekPositionPct());
      int actualSeekPosition = seekToPlayerPosition(seekPosition, seekEvent.isCompleted());

      WburApplication.BUS.post(newUpdateListeningProgressEvent(actualSeekPosition));
      int initialSeekPosition = (int) (getDurationMillis() * seekEvent.getInitialPositionPct());
      analyticsLogger.logSeekPlayback(program,
          episode,
          (int) TimeUnit.MILLISECONDS.toSeconds(initialSeekPosition),
          (int) TimeUnit.MILLISECONDS.toSeconds(actualSeekPosition));
    }
  }

  /**
   * Returns the position a seek may reach; with no known duration it returns the current position.
   * Seeks are limited to the available share unless streaming from a URL while online: a target of
   * 150000 ms of 200000 (75 percent) with 60 percent available gives 120000.
   */
  private int seekToPlayerPosition(int seekPos, boolean userInitiated) {
    int durationMillis = getDurationMillis();

    if (durationMillis <= 0) {
      return getCurrentPositionMillis();
    }

    float seekPositionAsPercentage = seekPos / (float) durationMillis;
    // Without a live connection to the source, seeking is limited to the buffered section
    boolean canSeekToRequestedPosition =
        isPlayerStreamingFromUrl() && isOnline() || seekPositionAsPercentage
            <= ((float) currentBufferingProgress / 100);
    float seekPositionAsPercentageAtCompletion =
        (canSeekToRequestedPosition) ? seekPositionAsPercentage : (float) currentBufferingProgress / 100;
    int finalSeekPosition = Math.max((int) (durationMillis * seekPositionAsPercentageAtCompletion), 0);
    if (userInitiated) {
      seeking = false;
      // A user seek to or past the end finishes the episode instead of seeking.
      if (finalSeekPosition >= durationMillis) {
        onStreamingCompletion(true);
      } else {
        performPlayerSeek(finalSeekPosition);
      }
    }
    return finalSeekPosition;
  }

  @Subscribe
  public void playOrPauseEvent(OttoEvent.PlayPauseEvent playPauseEvent) {
    playOrPauseAudio();
  }

  private void playOrPauseAudio() {
    // pause returns true only if it paused, so play is tried only when nothing was playing.
    if (!pause()) {
      play();
    }
  }

  private boolean play() {
    playerStartTime = DateUtils.currentTimeMillis();

    // Refused while waiting for the network or while a player is preparing, returning false; a
    // live stream always gets a new player instead of resuming the paused one.
    if (!resumePlaybackIfConnectionRegained && !playerPreparing) {
      if (isLiveStream()) {
        resumePlaybackWithNewPlayer();
      } else {
        startPlayer();
      }

      notifyPlayStateChange();
      return true;
    }

    return false;
  }

  private boolean pause() {
    // Only acts while playing; saves the history entry and cancels any pending network resume so
    // the pause stays in effect.
    if (isPlayerPlaying()) {
      pausePlayer();
      commitToListeningHistory();

      if (resumePlaybackIfConnectionRegained) {
        resumePlaybackIfConnectionRegained = false;
        mainThreadHandler.removeCallbacks(onConnectionRecoveryPeriodCompleteRunnable);
      }

      notifyPlayStateChange();
      return true;
    }

    return false;
  }

  private void notifyPlayStateChange() {
    analyticsLogger.logPlaybackStateChanged(program, episode, !isPlayerPlaying());
    WburApplication.BUS.post(newPlaybackStatusEvent());
    updatePlayerNotification();
    // Run last, with the new state: playing closes the span and opens a new one, paused closes it
    // and sets the start to 0.
    commitListeningProgress(isPlayerPlaying());
  }

  @Subscribe
  public void stopPlaybackEvent(OttoEvent.StopPlaybackEvent stopPlaybackEvent) {
    stopSelf();
  }

  @Subscribe
  public void startTimerEvent(OttoEvent.StartTimerEvent startTimerEvent) {
    // The remaining seconds are always replaced; the countdown starts only when not already
    // running and immediate start is asked for, so a running timer simply continues from the new
    // value.
    timerCountdownSecs = startTimerEvent.getSecs();

    if (!timerRunning && startTimerEvent.shouldStartImmediately()) {
      timerRunning = true;
      postUpdateSleepTimerProgressRunnable();
    }

    WburApplication.BUS.post(newTimerStatusEvent());
  }

  private void postUpdateSleepTimerProgressRunnable() {
    cancelUpdateSleepTimerProgressRunnable();
    backgroundThreadHandler.post(updateSleepTimerProgressRunnable);
  }

  private void cancelUpdateSleepTimerProgressRunnable() {
    backgroundThreadHandler.removeCallbacks(updateSleepTimerProgressRunnable);
  }

  private Runnable updateSleepTimerProgressRunnable = new Runnable() {
    @Override
    public void run() {
      // Once the count reaches 0 while running, the timer completes; stopped timers return without
      // reposting, which ends the chain.
      if (timerCountdownSecs <= 0 || !timerRunning) {
        if (timerRunning) {
          onTimerCountdownComplete();
        }

        return;
      }

      WburApplication.BUS.post(newTimerStatusEvent());
      timerCountdownSecs -= TimeUnit.MILLISECONDS.toSeconds(UPDATE_SLEEP_TIMER_PROGRESS_INTERVAL);
      backgroundThreadHandler.postDelayed(this, UPDATE_SLEEP_TIMER_PROGRESS_INTERVAL);
    }
  };

  private void onTimerCountdownComplete() {
    if (isPlayerPlaying()) {
      // Runs on the main thread; since audio is playing, the toggle pauses it.
      mainThreadHandler.post(() -> playOrPauseAudio());
    }

    stopTimer();
  }

  @Subscribe
  public void stopTimerEvent(OttoEvent.StopTimerEvent stopTimerEvent) {
    stopTimer();
  }

  private void stopTimer() {
    timerRunning = false;
    timerCountdownSecs = 0;
    WburApplication.BUS.post(newTimerStatusEvent());
  }

  @Produce
  public OttoEvent.TimerStatusEvent produceTimerStatus() {
    return newTimerStatusEvent();
  }

  private OttoEvent.TimerStatusEvent newTimerStatusEvent() {
    return new OttoEvent.TimerStatusEvent(timerRunning, timerCountdownSecs);
  }

  @Subscribe
  public void onNetworkStateChanged(OttoEvent.NetworkStateChangeEvent networkStateChangeEvent) {
    if (isOnline()) {
      if (resumePlaybackIfConnectionRegained) {
        resumePlaybackIfConnectionRegained = false;
        mainThreadHandler.removeCallbacks(onConnectionRecoveryPeriodCompleteRunnable);
        // The player was released when the stream stopped, so startPlayer builds a new one.
        startPlayer();
      } else if (!isPlayerAlive() && !playerPreparing) {
        WburApplication.BUS.post(newPlaybackStatusEvent());
      }
    }
  }

  @Subscribe
  public void onEpisodeDownloadProgressEvent(EpisodeDownloadProgressEvent event) {
    if (!isCurrentlyPlayingEpisode(event.getEpisodeId())) {
      return;
    }

    int downloadProgress = event.getProgress();

    // Negative progress values are ignored; only the episode now playing is affected.
    if (downloadProgress >= 0) {
      currentBufferingProgress = downloadProgress;
    }
  }

  @Subscribe
  public void episodeDownloadCancelled(EpisodeDownloadCancelledEvent event) {
    if (!isCurrentlyPlayingEpisode(event.getEpisode()
        .getId())) {
      return;
    }

    if (!isPlayerStreamingFromLocalStorage()) {
      return;
    }

    // The file server is stopped only when it is the source being played; completion with false
    // keeps the place and decides what plays next.
    if (this.dataSource.equals(this.fileServer.getSource())) {
      fileServer.stop();
    }

    onStreamingCompletion(false);
  }

  @Subscribe
  public void episodeDeleted(EpisodeDeletedEvent event) {
    if (!isCurrentlyPlayingEpisode(event.getEpisode()
        .getId())) {
      return;
    }

    if (!isPlayerStreamingFromLocalStorage()) {
      return;
    }

    // Handled on the main thread, where completion rebuilds the player.
    mainThreadHandler.post(() -> onStreamingCompletion(false));
  }

  @Produce
  public OttoEvent.PlaybackStatusEvent produceStatus() {
    return newPlaybackStatusEvent();
  }

  private OttoEvent.PlaybackStatusEvent newPlaybackStatusEvent() {
    // Status events carry no episode while the live stream plays.
    Episode episodeForStatusEvent = isLiveStream() ? null : episode;

    return new OttoEvent.PlaybackStatusEvent(isPlayerAlive(),
        resumePlaybackIfConnectionRegained,
        playerPreparing,
        isPlayerPlaying(),
        getCurrentPositionMillis(),
        getBufferingPct(),
        getDurationMillis(),
        getScheduledProgram(),
        episodeForStatusEvent);
  }

  private OttoEvent.UpdateListeningProgressEvent newUpdateListeningProgressEvent() {
    return newUpdateListeningProgressEvent(getCurrentPositionMillis());
  }

  private OttoEvent.UpdateListeningProgressEvent newUpdateListeningProgressEvent(int progressPosition) {
    return new OttoEvent.UpdateListeningProgressEvent(isPlayerAlive(),
        resumePlaybackIfConnectionRegained,
        playerPreparing,
        isPlayerPlaying(),
        progressPosition,
        getBufferingPct(),
        getDurationMillis());
  }

  private boolean isOnline() {
    return networkConnectionManager.isConnectedToActiveNetwork(this);
  }

  private void updatePlayerNotification() {
    // Calling startForeground again with the same id replaces the shown notification and keeps the
    // service in the foreground.
    if (!isPlayerAlive()) {
      return;
    }

    Notification notification = PlayerNotification.buildNotification(
        this, program.getTitle(), programImage, isPlayerPlaying(), isLiveStream());

    startForeground(FOREGROUND_SERVICE_ID, notification);
  }

  private ScheduledProgram getScheduledProgram() {
    // For the live stream, program holds the ScheduledProgram set by onStartCommand or
    // onLoadComplete.
    return isLiveStream() ? (ScheduledProgram) program : null;
  }

  private Runnable onConnectionRecoveryPeriodCompleteRunnable = new Runnable() {
    public void run() {
      // Two minutes passed without reconnecting, so waiting ends; the player stays released until
      // play is asked for again.
      if (resumePlaybackIfConnectionRegained) {
        resumePlaybackIfConnectionRegained = false;
        WburApplication.BUS.post(newPlaybackStatusEvent());
      }
    }
  };

  private int getCurrentPositionMillis() {
    // An unset duration, as on the live stream, uses the counted listening time in place of the
    // player position.
    return isPlayerAlive() ?
            (exoPlayer.getDuration() == C.TIME_UNSET ? liveStreamListeningProgressMillis :
                    (int) exoPlayer.getCurrentPosition()) : 0;
  }

  private int getDurationMillis() {
    // 0 when unknown or no player is alive; callers treat 0 or less as no duration.
    return isPlayerAlive() && exoPlayer.getDuration() != C.TIME_UNSET ? (int) exoPlayer.getDuration() : 0;
  }

  private int getBufferingPct() {
    // Live streams report no buffered share.
    return isPlayerAlive() && !isLiveStream() ? currentBufferingProgress : 0;
  }

  /**
   * Gives clients bound in the same process the service instance itself.
   */
  public class LocalBinder extends Binder {
    public AudioPlayerService getService() {
      return AudioPlayerService.this;
    }
  }
}
