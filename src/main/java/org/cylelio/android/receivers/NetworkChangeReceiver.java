/*
 * Broadcast receiver that turns every connectivity change broadcast into a NetworkStateChangeEvent
 * on the application bus; getConnectivityIntentFilter supplies the filter to register it with.
 */
package org.cylelio.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.cylelio.android.application.WburApplication;
import org.cylelio.android.events.OttoEvent;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public static IntentFilter getConnectivityIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored, so subscribers must check the network state
        // themselves.
        WburApplication.BUS.post(new OttoEvent.NetworkStateChangeEvent());
    }
}
