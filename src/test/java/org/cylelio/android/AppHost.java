package org.cylelio.android;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import org.cylelio.android.services.AudioPlayerService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StationServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, for the tests and the start example: what the device and the station give the
 * app under Robolectric. The stand-in station server, Picasso's provider (Robolectric creates
 * providers lazily), an MP3 decoder that outputs silence, running the services that the app starts,
 * and the network state.
 */
public final class AppHost {
  private static final String MP3_DECODER = "host.mp3.decoder";
  /** The app's singletons, which go with the process. */
  private static final String[] SINGLETONS = {"PlaybackQueueManager", "database.WburDatabaseManager",
      "net.RssFeedManager", "utils.WburSharedPreferences"};
  private static StationServer server;
  private static final Map<Class<? extends Service>, Service> services = new HashMap<>();
  private static int startId;

  private AppHost() {
  }

  /** Starts the stand-in station server once for the whole run. */
  public static synchronized void startServer() {
    if (server == null) {
      try {
        server = StationServer.start(StationServer.DEFAULT_PORT);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  /** Sets up the device around the application Robolectric has created; returns the application. */
  public static Application setUp() {
    startServer();
    Application app = RuntimeEnvironment.getApplication();
    app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".com.squareup.picasso").close();
    MediaCodecUtil.clearDecoderInfoCache();
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
        .setName(MP3_DECODER)
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat.createAudioFormat("audio/mpeg", 44100, 1))
            .build())
        .build());
    // a fresh process for each test: no service runs yet, and the app's singletons are new
    services.clear();
    try {
      dropSingletons(SINGLETONS);
      enableTaps();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    // the player service runs, idle, so that the activities' bindService reaches it
    AudioPlayerService player = (AudioPlayerService) service(AudioPlayerService.class);
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, AudioPlayerService.class), player.onBind(new Intent()));
    ShadowMediaCodec.addDecoder(MP3_DECODER, new ShadowMediaCodec.CodecConfig(8192, 4608, (in, out) -> {
      in.position(in.limit());
      out.put(new byte[Math.min(out.remaining(), 2304)]);
    }));
    return app;
  }

  /** The running service of that class, created as the device creates it on its first start. */
  public static Service service(Class<? extends Service> serviceClass) {
    Service service = services.get(serviceClass);
    if (service == null) {
      service = Robolectric.buildService(serviceClass).create().get();
      services.put(serviceClass, service);
    }
    return service;
  }

  /**
   * Delivers the intents that the app started services with, as the device does. Robolectric lists
   * the activities' binds of AudioPlayerService (a bare intent, flags 0) among them too: on a device
   * those start nothing, while the app starts it with a program or an episode.
   */
  public static void runStartedServices() {
    Application app = RuntimeEnvironment.getApplication();
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
      if (intent.getExtras() == null && intent.getComponent().getClassName().equals(AudioPlayerService.class.getName())) {
        continue;
      }
      try {
        service((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()))
            .onStartCommand(intent, 0, ++startId);
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
    }
    shadowOf(getMainLooper()).idle();
  }

  /**
   * Destroys the services that stopped themselves, as the device does, so that the next start creates
   * them anew. AudioPlayerService stays: the activities' binds reach that one instance.
   */
  public static void destroyStoppedServices() {
    for (java.util.Iterator<Service> it = services.values().iterator(); it.hasNext(); ) {
      Service service = it.next();
      if (!(service instanceof AudioPlayerService) && shadowOf(service).isStoppedBySelf()) {
        service.onDestroy();
        it.remove();
      }
    }
  }

  /** Takes the stand-in station server down, as when the station cannot be reached; startServer brings it back. */
  public static synchronized void stopServer() {
    if (server != null) {
      server.stop();
      server = null;
    }
  }

  /** Connects or disconnects the device, telling the app's network listeners. */
  public static void setOnline(boolean online) {
    Application app = RuntimeEnvironment.getApplication();
    ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    NetworkInfo info = ShadowNetworkInfo.newInstance(
        online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true,
        online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    shadowOf(cm).setActiveNetworkInfo(online ? info : null);
    Network network = ShadowNetwork.newInstance(1);
    for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
      if (online) {
        callback.onAvailable(network);
      } else {
        callback.onLost(network);
      }
    }
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(getMainLooper()).idle();
  }

  /** Runs the main looper until the condition holds, for at most twenty seconds; returns whether it did. */
  public static boolean waitFor(Callable<Boolean> condition) {
    long end = System.currentTimeMillis() + 20000;
    try {
      while (true) {
        shadowOf(getMainLooper()).idle();
        if (condition.call()) {
          return true;
        }
        if (System.currentTimeMillis() > end) {
          return false;
        }
        Thread.sleep(20);
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Ends the process after a test, as the device does: the running services are destroyed and the
   * app's singletons (and the push SDK's) go with the process, so that the next test starts a fresh one.
   */
  public static void tearDown() throws ReflectiveOperationException {
    // a loader's query still running would deliver its result in the next test, before it has an app
    java.lang.reflect.Field loaders = Class.forName("android.support.v4.content.ModernAsyncTask")
        .getField("THREAD_POOL_EXECUTOR");
    loaders.setAccessible(true);
    java.util.concurrent.ThreadPoolExecutor executor = (java.util.concurrent.ThreadPoolExecutor) loaders.get(null);
    waitFor(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
    shadowOf(getMainLooper()).idle();
    for (Service service : services.values()) {
      service.onDestroy();
    }
    services.clear();
    dropSingletons(SINGLETONS);
    java.lang.reflect.Field airship = com.urbanairship.UAirship.class.getDeclaredField("sharedAirship");
    airship.setAccessible(true);
    airship.set(null, null);
  }

  /** Drops the preferences singleton, which outlives Robolectric's reset of the preferences between tests. */
  public static void resetPreferences() throws ReflectiveOperationException {
    dropSingletons("utils.WburSharedPreferences");
  }

  private static void dropSingletons(String... singletons) throws ReflectiveOperationException {
    for (String singleton : singletons) {
      java.lang.reflect.Field instance = Class.forName("org.cylelio.android." + singleton).getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
    }
  }

  /**
   * Sets the station's clock (its schedule) to read that time of day at the given moment; null for
   * the real clock, which a stopped server also has when it starts again.
   */
  public static synchronized void setStationClock(java.time.LocalTime time, long atMillis) {
    if (server != null) {
      server.setClock(time, atMillis);
    }
  }

  /**
   * A new process's views take the first tap. ButterKnife's click listeners turn themselves off
   * after a tap until the main looper runs their re-enable; a test that ends right after a tap
   * leaves that queued, and Robolectric drops the looper's queue between tests.
   */
  private static void enableTaps() throws ReflectiveOperationException {
    java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
    enabled.setAccessible(true);
    enabled.setBoolean(null, true);
  }
}
