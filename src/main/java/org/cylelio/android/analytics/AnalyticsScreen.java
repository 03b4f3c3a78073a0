/*
 * Lets a screen report which ScreenName analytics should record for it.
 */
package org.cylelio.android.analytics;

public interface AnalyticsScreen {
    AnalyticsKeys.ScreenName getAnalyticsScreenName();
}
