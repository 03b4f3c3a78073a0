// Stand-in for the Urban Airship push SDK (9.1.0), which no package registry serves: only the calls
// PushNotificationManager makes. Nothing goes over the network; "registration" is kept locally.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship sharedAirship;

    private final PushManager pushManager = new PushManager();

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    /**
     * Creates the shared instance once and calls back at once with it.
     */
    public static void takeOff(Application application, OnReadyCallback readyCallback) {
        if (sharedAirship == null) {
            sharedAirship = new UAirship();
        }
        if (readyCallback != null) {
            readyCallback.onAirshipReady(sharedAirship);
        }
    }

    /**
     * The instance takeOff created; null before takeOff.
     */
    public static UAirship shared() {
        return sharedAirship;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
