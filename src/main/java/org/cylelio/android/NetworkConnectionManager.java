/*
 * Declares one check: whether the device currently has a connected active network.
 */
package org.cylelio.android;

import android.content.Context;

public interface NetworkConnectionManager {

    boolean isConnectedToActiveNetwork(Context context);
}
