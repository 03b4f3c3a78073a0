// Stand-in for Crashlytics (crash reporting), which no registry serves: log() writes to the device
// log once Fabric has started an enabled kit, as the app's Timber tree expects. No reports are sent.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
  public static Crashlytics instance;

  private final CrashlyticsCore core;

  private Crashlytics(CrashlyticsCore core) {
    this.core = core;
  }

  public static void log(int priority, String tag, String msg) {
    if (instance != null && !instance.core.isDisabled()) {
      Log.println(priority, tag == null ? "Crashlytics" : tag, msg);
    }
  }

  public static class Builder {
    private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

    public Builder core(CrashlyticsCore core) {
      this.core = core;
      return this;
    }

    public Crashlytics build() {
      return new Crashlytics(core);
    }
  }
}
