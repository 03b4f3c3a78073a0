/*
 * Receives connectivity changes and a request to open saved episodes.
 */
package org.cylelio.android.callbacks;

public interface InternetConnectionListener {
  void onInternetConnection();

  void onNoInternetConnection();

  void onClickGoToSavedEpisodes();
}
