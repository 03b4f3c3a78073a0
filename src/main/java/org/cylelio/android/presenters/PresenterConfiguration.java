package org.cylelio.android.presenters;

import com.squareup.otto.Bus;

import org.cylelio.android.analytics.AnalyticsLogger;
import org.cylelio.android.utils.WburSharedPreferences;

import rx.Scheduler;

/**
 * What every presenter is given besides its view: the schedulers work runs and is delivered on,
 * the preferences, the analytics logger and the event bus. Tests can pass their own.
 */
public class PresenterConfiguration {

    private final Scheduler ioScheduler;
    private final Scheduler uiScheduler;
    private final WburSharedPreferences preferences;
    private final AnalyticsLogger analyticsLogger;
    private final Bus bus;

    public PresenterConfiguration(Scheduler ioScheduler,
                                  Scheduler uiScheduler,
                                  WburSharedPreferences preferences,
                                  AnalyticsLogger analyticsLogger,
                                  Bus bus) {
        this.ioScheduler = ioScheduler;
        this.uiScheduler = uiScheduler;
        this.preferences = preferences;
        this.analyticsLogger = analyticsLogger;
        this.bus = bus;
    }

    public Scheduler getIoScheduler() {
        return ioScheduler;
    }

    public Scheduler getUiScheduler() {
        return uiScheduler;
    }

    public WburSharedPreferences getPreferences() {
        return preferences;
    }

    public AnalyticsLogger getAnalyticsLogger() {
        return analyticsLogger;
    }

    public Bus getBus() {
        return bus;
    }
}
