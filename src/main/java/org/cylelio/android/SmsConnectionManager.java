/*
 * Declares one check: whether this device can send SMS.
 */
package org.cylelio.android;

import android.content.Context;

public interface SmsConnectionManager {

    boolean isSmsSupported(Context context);
}
