package org.cylelio.android.presenters;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cylelio.android.R;
import org.cylelio.android.SmsConnectionManager;
import org.cylelio.android.base.BasePresenterImpl;
import org.cylelio.android.contracts.DonationAmountTabsContract;
import org.cylelio.android.contracts.DonationContract;
import org.cylelio.android.models.DonationData;
import org.cylelio.android.models.DonationHistoryEntry;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;
import org.cylelio.android.utils.DonationUtils;
import org.cylelio.android.utils.WburUtils;

/**
 * Presenter for the donation dialog shown while listening. The dialog offers the default amount,
 * lets the user pick another one from the amount tabs, and sends the donation by SMS to the
 * amount's short code. When SMS cannot be sent it shows how to give by text from another phone.
 */
public class DonationPresenter extends BasePresenterImpl<DonationContract.Screen> implements DonationContract.Presenter {

    private final Program program;
    @Nullable private final Episode episode;
    private final long positionMs;
    private final SmsConnectionManager smsConnectionManager;
    private final DonationAmountTabsContract.Presenter donationAmountTabsPresenter;

    /**
     * Sorted and cut to DONATION_AMOUNT_OPTION_LIMIT, so indexes match the amount tabs.
     */
    private final List<DonationData> donationData = new ArrayList<>();
    private DonationHistoryEntry historyEntry;
    private boolean cellServiceUnavailableShown;

    /**
     * program is what is playing (the episode's program for on-demand audio); episode is null for
     * the live stream. positionMs is the playback position when the dialog was opened.
     */
    public DonationPresenter(DonationContract.Screen view,
                             PresenterConfiguration presenterConfiguration,
                             Program program,
                             @Nullable Episode episode,
                             long positionMs,
                             SmsConnectionManager smsConnectionManager,
                             DonationAmountTabsContract.Presenter donationAmountTabsPresenter) {
        super(view, presenterConfiguration);
        this.program = program;
        this.episode = episode;
        this.positionMs = positionMs;
        this.smsConnectionManager = smsConnectionManager;
        this.donationAmountTabsPresenter = donationAmountTabsPresenter;

        analyticsLogger.logDonationDialogShown(program, episode, getStreamingPositionSecs());
    }

    @Override
    public void setHistoryEntry(DonationHistoryEntry historyEntry) {
        this.historyEntry = historyEntry;
    }

    @Override
    public void updateDonationData(List<DonationData> latestDonationData) {
        DonationUtils.setDonationOptions(donationData, latestDonationData);

        donationAmountTabsPresenter.updateDonationDataAndUi(donationData);
        showDonationInfo();
    }

    private void showDonationInfo() {
        view.setBodyText(R.string.donation_body);
        view.setPositiveButtonText(R.string.donation_button_donate);
        view.setNegativeButtonText(R.string.donation_button_cancel);
        view.showDonationConditionsText(true);
        view.showNegativeButton(true);
        view.showCellServiceUnavailableLayout(false);
        // Changing the amount only makes sense with more than one to choose from.
        view.enableChangeAmountButton(donationData.size() > 1);
        view.setDefaultDonationAmountText(getSelectedAmount(), false);
    }

    @Override
    public void amountTabSelected(int position) {
        // Selections made while the tabs are built are ignored by the tabs presenter.
        if (donationAmountTabsPresenter.amountTabSelected(position)) {
            view.setDefaultDonationAmountText(donationData.get(position).getAmount(), true);
        }
    }

    @Override
    public void changeAmountButtonClicked() {
        view.enableChangeAmountButton(false);
        view.showSelectAmountLayout();
    }

    @Override
    public void positiveButtonClicked() {
        if (cellServiceUnavailableShown) {
            exitUi();
            return;
        }

        if (smsConnectionManager.isSmsSupported(view.getContext())) {
            donateViaSms();
            exitUi();
        } else {
            showCellServiceUnavailable();
        }
    }

    @Override
    public void negativeButtonClicked() {
        exitUi();
    }

    @Override
    public void exitUi() {
        view.dismiss();
    }

    /**
     * The colour of the donate prompt and amount, as the player screen's donate button shows them.
     */
    @Override
    public int getTextColor() {
        return WburUtils.getColorWithAlpha(program.getAppTheme().getPledgeButtonTextColor());
    }

    private void donateViaSms() {
        DonationData selectedDonationData = DonationUtils.getDefaultAmountDonationData(preferences, donationData);
        if (selectedDonationData == null) {
            return;
        }

        int amount = selectedDonationData.getAmount();
        historyEntry.setAmount(amount);
        DonationUtils.donateViaSms(view.getContext(),
                String.valueOf(selectedDonationData.getShortCode()),
                selectedDonationData.getKeyword(),
                historyEntry);
        analyticsLogger.logDonationSent(program, episode, getStreamingPositionSecs(), amount);
    }

    private void showCellServiceUnavailable() {
        cellServiceUnavailableShown = true;

        String[] shortCodes = new String[donationData.size()];
        int[] amounts = new int[donationData.size()];
        for (int i = 0; i < amounts.length; i++) {
            shortCodes[i] = String.valueOf(donationData.get(i).getShortCode());
            amounts[i] = donationData.get(i).getAmount();
        }
        view.setCellServiceUnavailableInstructions(shortCodes, amounts);
        view.setCellServiceUnavailableAmounts(amounts);

        view.setBodyText(R.string.donation_body_cell_service_unavailable);
        view.showDonationConditionsText(false);
        view.enableChangeAmountButton(false);
        view.showNegativeButton(false);
        view.setPositiveButtonText(R.string.donation_button_done);
        view.showCellServiceUnavailableLayout(true);
    }

    private int getSelectedAmount() {
        DonationData selectedDonationData = DonationUtils.getDefaultAmountDonationData(preferences, donationData);
        return selectedDonationData != null ? selectedDonationData.getAmount()
                : DonationUtils.DONATION_AMOUNT_NONE_SELECTED;
    }

    private int getStreamingPositionSecs() {
        return (int) TimeUnit.MILLISECONDS.toSeconds(positionMs);
    }
}
