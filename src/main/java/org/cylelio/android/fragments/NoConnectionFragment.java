/*
 * Shows a no-connection screen and, while resumed, watches network connectivity, telling the host
 * activity each time a CONNECTED state arrives. The subscription is made in onResume and released
 * in onPause, so callbacks only arrive between those two calls. The host must implement
 * InternetConnectionListener, or onAttach throws ClassCastException.
 */
package org.cylelio.android.fragments;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;

import org.cylelio.android.R;
import org.cylelio.android.callbacks.InternetConnectionListener;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NoConnectionFragment extends WburBaseFragment {

  /**
   * Built from the fully qualified class name, so it can be used to find this fragment through a
   * fragment manager.
   */
  public static final String TAG = "org.cylelio.android.fragments.NoConnectionFragment";

  private InternetConnectionListener internetConnectionListener;
  private Subscription networkSubscription;

  @Override public void onAttach(Context context) {
    super.onAttach(context);

    internetConnectionListener = (InternetConnectionListener) getActivity();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_no_connection, container, false);
  }

  @Override public void onResume() {
    super.onResume();

    // Connectivity is watched on an io thread but delivered on the main thread, so the listener
    // may update UI directly.
    networkSubscription = ReactiveNetwork
        .observeNetworkConnectivity(getContext())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(connectivity -> {
          // Only CONNECTED triggers the callback and other states are ignored; each further
          // CONNECTED event calls the listener again.
          if (connectivity.getState().equals(NetworkInfo.State.CONNECTED)) {
            internetConnectionListener.onInternetConnection();
          }
        });
  }

  @Override public void onPause() {
    super.onPause();

    // Unsubscribing here stops connectivity callbacks once the fragment leaves the foreground, and
    // onResume subscribes again.
    if (networkSubscription != null) {
      networkSubscription.unsubscribe();
    }
  }
}
