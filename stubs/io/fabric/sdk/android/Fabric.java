// Stand-in for Fabric (the crash-reporting SDK's host), which no registry serves: it only starts the
// kits it is given, so the app's own start runs. Nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
  private static Fabric singleton;

  private final Crashlytics[] kits;

  private Fabric(Crashlytics[] kits) {
    this.kits = kits;
  }

  public static Fabric with(Context context, Crashlytics... kits) {
    singleton = new Fabric(kits);
    for (Crashlytics kit : kits) {
      Crashlytics.instance = kit;
    }
    return singleton;
  }
}
