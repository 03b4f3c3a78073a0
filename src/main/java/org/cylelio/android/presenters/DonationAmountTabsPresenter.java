package org.cylelio.android.presenters;

import java.util.ArrayList;
import java.util.List;

import org.cylelio.android.base.BasePresenterImpl;
import org.cylelio.android.contracts.DonationAmountTabsContract;
import org.cylelio.android.models.DonationData;
import org.cylelio.android.utils.DonationUtils;

/**
 * Presenter for the row of donation amount tabs. It shows up to DONATION_AMOUNT_OPTION_LIMIT
 * amounts in increasing order, selects the stored default, and stores the amount the user picks
 * as the new default.
 */
public class DonationAmountTabsPresenter extends BasePresenterImpl<DonationAmountTabsContract.Screen> implements DonationAmountTabsContract.Presenter {

    private final List<DonationData> donationData = new ArrayList<>();

    /**
     * True while the tabs are being rebuilt. Adding the first tab and selecting the default both
     * report a selection back through the view; those are not the user's choice.
     */
    private boolean renderingTabs;

    public DonationAmountTabsPresenter(DonationAmountTabsContract.Screen view,
                                       PresenterConfiguration presenterConfiguration) {
        super(view, presenterConfiguration);
    }

    @Override
    public void updateDonationData(List<DonationData> latestDonationData) {
        // Only the smallest amounts up to the limit get a tab.
        DonationUtils.setDonationOptions(donationData, latestDonationData);
    }

    @Override
    public void updateDonationDataAndUi(List<DonationData> latestDonationData) {
        updateDonationData(latestDonationData);
        renderUi();
    }

    @Override
    public void renderUi() {
        int[] amounts = new int[donationData.size()];
        for (int i = 0; i < amounts.length; i++) {
            amounts[i] = donationData.get(i).getAmount();
        }

        renderingTabs = true;
        view.setAmountTabsText(amounts);
        DonationData defaultDonationData = DonationUtils.getDefaultAmountDonationData(preferences, donationData);
        if (defaultDonationData != null) {
            view.setAmountTabSelected(donationData.indexOf(defaultDonationData));
        }
        renderingTabs = false;
    }

    /**
     * Returns true when the selection is the user's and its amount became the new default; false
     * when it was ignored.
     */
    @Override
    public boolean amountTabSelected(int position) {
        if (renderingTabs) {
            return false;
        }

        int amount = donationData.get(position).getAmount();
        preferences.updateDonationAmount(amount);
        analyticsLogger.logDefaultDonationChanged(amount);
        return true;
    }
}
