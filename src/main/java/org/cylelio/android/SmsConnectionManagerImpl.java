/*
 * Decides SMS support from the device's telephony feature flag and its phone radio type.
 */
package org.cylelio.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class SmsConnectionManagerImpl implements SmsConnectionManager {

    @Override
    public boolean isSmsSupported(Context context) {
        // SMS needs telephony and a phone radio: a Wi-Fi-only tablet has neither.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Both must hold. The feature test runs first, and PHONE_TYPE_NONE means the device
        // reports no phone radio.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
}
