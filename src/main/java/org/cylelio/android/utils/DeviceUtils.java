package org.cylelio.android.utils;

import android.app.ActivityManager;
import android.content.Context;

public class DeviceUtils {

    /**
     * The device's total memory in megabytes, e.g. 2048 on a 2 GB device.
     */
    public static long getTotalMemoryInMb(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem / (1024 * 1024);
    }
}
