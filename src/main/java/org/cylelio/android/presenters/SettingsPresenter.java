/*
 * Presenter for the settings screen. Donation amount data and tab selections go straight to a
 * separate donation tabs presenter. The auto-download toggle and the tutorial and about actions
 * are handled here by updating stored preferences or calling back into the view. Every
 * auto-download toggle reads the stored flag, inverts it, saves it, logs it and then refreshes the
 * view's button, so the button shows the value just saved.
 */
package org.cylelio.android.presenters;

import java.util.List;

import org.cylelio.android.base.BasePresenterImpl;
import org.cylelio.android.contracts.DonationAmountTabsContract;
import org.cylelio.android.contracts.SettingsContract;
import org.cylelio.android.models.DonationData;

public class SettingsPresenter extends BasePresenterImpl<SettingsContract.View> implements SettingsContract.Presenter {

    /**
     * Owns the donation amount tabs; this presenter only relays data and tab positions to it.
     */
    private final DonationAmountTabsContract.Presenter donationTabsPresenter;

    public SettingsPresenter(SettingsContract.View view,
                             PresenterConfiguration presenterConfiguration,
                             DonationAmountTabsContract.Presenter donationTabsPresenter) {
        super(view, presenterConfiguration);
        this.donationTabsPresenter = donationTabsPresenter;
    }

    @Override
    public void updateDonationData(List<DonationData> data) {
        donationTabsPresenter.updateDonationDataAndUi(data);
    }

    @Override
    public void amountTabSelected(int position) {
        donationTabsPresenter.amountTabSelected(position);
    }

    @Override
    public void onAutoDownloadToggled() {
        // The new value comes from inverting the stored setting, not from the button's state. The
        // preferences, analyticsLogger and view fields come from the base presenter.
        boolean autoDownloadSetting = !preferences.getAutoDownloadStatus();

        preferences.updateAutoDownloadStatus(autoDownloadSetting);
        analyticsLogger.logAutoDownloadEpisodeToggled(autoDownloadSetting);
        view.configureAutoDownloadButton(autoDownloadSetting);
    }

    @Override
    public void onWatchTutorialClicked() {
        view.launchTutorialVideo();
    }

    @Override
    public void onAboutWburClicked() {
        view.showAboutWburScreen();
    }
}
