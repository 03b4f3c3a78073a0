package org.cylelio.android.notification.push;

import android.app.Application;

import com.urbanairship.UAirship;

import timber.log.Timber;

/**
 * Registers the app for push notifications.
 */
public class PushNotificationManager {

    /**
     * Called once from Application.onCreate. Notifications are enabled as soon as the SDK is
     * ready, which registers the device for push.
     */
    public static void init(Application application) {
        UAirship.takeOff(application, airship -> {
            airship.getPushManager().setUserNotificationsEnabled(true);
            Timber.d("Push channel id %s", airship.getPushManager().getChannelId());
        });
    }
}
