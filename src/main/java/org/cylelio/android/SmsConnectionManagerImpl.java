package org.cylelio.android;

import android.content.Context;

public class SmsConnectionManagerImpl implements SmsConnectionManager {

    @Override
    public boolean isSmsSupported(Context context) {
        // Always reports SMS as unsupported, whatever the context.
        return false;
    }
}
