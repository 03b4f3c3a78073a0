package org.cylelio.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.cylelio.android.application.WburApplication;
import org.cylelio.android.base.BasePresenter;
import org.cylelio.android.presenters.PresenterConfiguration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base for fragments driven by a presenter. The presenter exists once super.onCreate returns and
 * is unbound when the fragment is destroyed.
 */
public abstract class WburBaseMvpFragment<P extends BasePresenter<?>> extends WburBaseFragment {

    protected P presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences and the logger are set in onAttach, which runs before onCreate.
        PresenterConfiguration presenterConfiguration = new PresenterConfiguration(
                Schedulers.io(),
                AndroidSchedulers.mainThread(),
                sharedPreferences,
                analyticsLogger,
                WburApplication.BUS);
        presenter = createPresenter(presenterConfiguration);
    }

    @Override
    public void onDestroy() {
        // Drops the presenter's subscriptions, so no late result reaches this fragment.
        presenter.unbindView();
        super.onDestroy();
    }

    @NonNull
    public abstract P createPresenter(PresenterConfiguration presenterConfiguration);
}
