package org.cylelio.android.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.cylelio.android.application.WburApplication;
import org.cylelio.android.base.BasePresenter;
import org.cylelio.android.presenters.PresenterConfiguration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base for activities driven by a presenter. The presenter is created inside onCreate, after the
 * views are bound, so it can be used as soon as super.onCreate returns. It is unbound when the
 * activity is destroyed. This class binds no views of its own.
 */
public abstract class BaseMvpActivity<P extends BasePresenter<?>> extends BaseEqualizerActivity {

    protected P presenter;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences and the logger are set by BaseActivity.onCreate above.
        PresenterConfiguration presenterConfiguration = new PresenterConfiguration(
                Schedulers.io(),
                AndroidSchedulers.mainThread(),
                sharedPreferences,
                analyticsLogger,
                WburApplication.BUS);
        presenter = createPresenter(presenterConfiguration);
    }

    @Override protected void onDestroy() {
        // Drops the presenter's subscriptions, so no late result reaches this activity.
        presenter.unbindView();
        super.onDestroy();
    }

    /**
     * Called once from onCreate. Subclass state it relies on must be set before super.onCreate.
     */
    @NonNull public abstract P createPresenter(PresenterConfiguration presenterConfiguration);
}
