/*
 * Starts the app's process-wide services once, when the application is created: the default font,
 * Joda time zone data, Crashlytics, Timber logging forwarded to Crashlytics, LeakCanary, the REST
 * client, the RSS feed manager, the episode downloader service, a daily new-episode check,
 * analytics and push notifications. Finally it creates an Otto event bus and keeps it in a static
 * field.
 */
package org.cylelio.android.application;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.fabric.sdk.android.Fabric;

import net.danlew.android.joda.JodaTimeAndroid;

import org.cylelio.android.R;
import org.cylelio.android.analytics.AnalyticsManager;
import org.cylelio.android.net.RestClient;
import org.cylelio.android.net.RssFeedManager;
import org.cylelio.android.notification.CheckNewEpisodeScheduler;
import org.cylelio.android.notification.push.PushNotificationManager;
import org.cylelio.android.services.WburEpisodeDownloaderService;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Application entry point. Here the singletons and managers are created.
 */
public class WburApplication extends MultiDexApplication {
  public static Bus BUS;

  @Override public void onCreate() {
    super.onCreate();

    CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
      .setDefaultFontPath(FontPath.TITLE_TEXT_TYPE_REGULAR)
      .setFontAttrId(R.attr.fontPath)
      .build()
    );

    // required to be called before using DateTime library
    JodaTimeAndroid.init(this);

    // Crashlytics is set up before Timber, so the tree planted there has a running Crashlytics to
    // send its messages to.
    setupCrashlytics();

    setupTimber();

    LeakCanary.install(this);

    RestClient.init(this);

    RssFeedManager.init();

    WburEpisodeDownloaderService.launchService(this);

    CheckNewEpisodeScheduler.scheduleDailyEpisodeCheck(this);

    AnalyticsManager.init(this);

    PushNotificationManager.init(this);

    // BUS is assigned last, so it is still null while the earlier init calls run;
    // ThreadEnforcer.ANY lets events be posted from any thread.
    BUS = new Bus(ThreadEnforcer.ANY);
  }

  private void setupCrashlytics() {
    // disabled(false) keeps crash reporting on in every build.
    CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
      .disabled(false)
      .build();

    Fabric.with(this, new Crashlytics.Builder()
      .core(crashlyticsCore)
      .build()
    );
  }

  private void setupTimber() {
    // Forward info and higher log messages to Crashlytics
    Timber.plant(new Timber.Tree() {
      @Override
      protected void log(int priority, String tag, String message, Throwable t) {
        // VERBOSE and DEBUG messages are dropped, and only the text is forwarded; the throwable is
        // never passed on.
        if (priority >= Log.INFO) {
          Crashlytics.log(priority, tag, message);
        }
      }
    });
  }
}
