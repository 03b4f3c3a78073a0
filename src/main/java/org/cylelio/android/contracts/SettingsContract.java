/*
 * Links the settings screen to its presenter. The presenter handles donation-amount tab choices,
 * the auto-download toggle and clicks that open the about screen or the tutorial video, and it
 * answers through the view's methods.
 */
package org.cylelio.android.contracts;

import java.util.List;

import org.cylelio.android.base.BasePresenter;
import org.cylelio.android.base.BaseView;
import org.cylelio.android.models.DonationData;

public class SettingsContract {

  public interface View extends BaseView {
    /** Use this if and only if only toggling the state of the button */
    void configureAutoDownloadButton(boolean autoDownload);

    void showAboutWburScreen();
    void launchTutorialVideo();
  }

  public interface Presenter extends BasePresenter<View> {
    void amountTabSelected(int position);
    void updateDonationData(List<DonationData> latestDonationData);

    void onAutoDownloadToggled();
    void onAboutWburClicked();
    void onWatchTutorialClicked();
  }
}
