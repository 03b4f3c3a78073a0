/*
 * Answers the connectivity check through the system ConnectivityManager.
 */
package org.cylelio.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectionManagerImpl implements NetworkConnectionManager {

    @Override
    @SuppressWarnings("deprecation")
    public boolean isConnectedToActiveNetwork(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected. A network that exists but is not yet connected also counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    @SuppressWarnings("deprecation")
    private NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }
}
