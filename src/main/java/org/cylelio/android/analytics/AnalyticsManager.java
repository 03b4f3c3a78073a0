/*
 * Keeps one process-wide analytics logger, created by init and returned by getLogger, which
 * returns null until init has run.
 */
package org.cylelio.android.analytics;

import android.app.Application;

public class AnalyticsManager {

    private static AnalyticsLogger logger;

    public static void init(Application app) {
        //Init your service here
        logger = new GoogleAnalyticsLogger(app);
    }

    public static AnalyticsLogger getLogger() {
        return logger;
    }
}
