/*
 * Provides the shared shell for the app's screens: it inflates a common layout, nests each
 * subclass's own layout inside it, binds views, and binds to the audio player service without
 * creating it. While resumed, the activity is registered on the app-wide Otto bus, reports an
 * analytics screen name, and watches connectivity. Connectivity changes toggle a no-internet
 * banner and launch the episode downloader when a connection is present. Subclasses supply
 * getContentView and may hook in before bus registration or turn off the analytics call.
 */
package org.cylelio.android.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;

import org.cylelio.android.R;
import org.cylelio.android.analytics.AnalyticsLogger;
import org.cylelio.android.analytics.AnalyticsManager;
import org.cylelio.android.analytics.AnalyticsScreen;
import org.cylelio.android.application.WburApplication;
import org.cylelio.android.services.AudioPlayerService;
import org.cylelio.android.services.WburEpisodeDownloaderService;
import org.cylelio.android.utils.WburSharedPreferences;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity implements ServiceConnection {

    @BindView(R.id.no_internet_snackbar) FrameLayout noInternetSnackbar;
    /**
     * Null until onServiceConnected runs and again after a disconnect or onDestroy, so every use
     * must check it first.
     */
    @Nullable protected AudioPlayerService playerService;
    protected AnalyticsLogger analyticsLogger;
    protected WburSharedPreferences sharedPreferences;
    private Subscription networkConnectivitySubscription;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analyticsLogger = AnalyticsManager.getLogger();
        sharedPreferences = WburSharedPreferences.getInstance(this);

        // The subclass layout goes into activity_container of the base layout before
        // ButterKnife.bind, so bindings from both layouts resolve in one pass.
        setContentView(R.layout.activity_base);
        FrameLayout frame = findViewById(R.id.activity_container);
        getLayoutInflater().inflate(getContentView(), frame, true);
        ButterKnife.bind(this);

        bindPlayerService();
    }

    protected void bindPlayerService() {
        // Flag 0 binds without BIND_AUTO_CREATE, so the connection completes only once something
        // else has created the service.
        bindService(new Intent(this, AudioPlayerService.class), this, 0);
    }

    @Override public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only because the service runs in this process and returns its
        // LocalBinder.
        playerService = ((AudioPlayerService.LocalBinder) service).getService();
    }

    @Override public void onServiceDisconnected(ComponentName name) {
        playerService = null;
    }

    @Override protected void onResume() {
        super.onResume();

        // Runs before registration, so a subclass can reset its UI before any bus event reaches
        // it.
        onPreBusRegister();
        WburApplication.BUS.register(this);
        setAnalyticsScreenName();

        // A new subscription is made on each resume and released in onPause; the check runs on an
        // io thread and results arrive on the main thread because they touch views.
        networkConnectivitySubscription = ReactiveNetwork
                .observeNetworkConnectivity(getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connectivity -> onNetworkConnectivityUpdate(connectivity.getState()));
    }

    @Override protected void onPause() {
        WburApplication.BUS.unregister(this);
        super.onPause();

        if (networkConnectivitySubscription != null) {
            networkConnectivitySubscription.unsubscribe();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bind in onCreate; the field is cleared here because onServiceDisconnected
        // is not called for a deliberate unbind.
        unbindService(this);
        playerService = null;
    }

    @Override protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font handling to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Only DISCONNECTED shows the banner. Any other state, CONNECTING included, hides it and
     * launches the downloader service, so that launch repeats on every such update.
     */
    protected void onNetworkConnectivityUpdate(NetworkInfo.State connectionState) {
        if (connectionState.equals(NetworkInfo.State.DISCONNECTED)) {
            noInternetSnackbar.setVisibility(View.VISIBLE);
        } else {
            noInternetSnackbar.setVisibility(View.GONE);

            WburEpisodeDownloaderService.launchService(this);
        }
    }

    protected void onPreBusRegister() {
        // optional callback; no-op by default
    }

    /**
     * The screen name is sent only when the subclass allows it and also implements
     * AnalyticsScreen; otherwise nothing is logged.
     */
    protected void setAnalyticsScreenName() {
        if (shouldSetAnalyticsScreenName()) {
            if (this instanceof AnalyticsScreen) {
                analyticsLogger.setScreenName(
                        ((AnalyticsScreen) this).getAnalyticsScreenName());
            }
        }
    }

    protected boolean shouldSetAnalyticsScreenName() {
        return true;
    }

    protected abstract int getContentView();

}
