package org.cylelio.android.contracts;

import java.util.List;

import org.cylelio.android.base.BasePresenter;
import org.cylelio.android.base.BaseView;
import org.cylelio.android.models.DonationData;

/**
 * Contract for the row of donation amount tabs.
 */
public class DonationAmountTabsContract {

  public interface Screen extends BaseView {
    void setAmountTabSelected(int position);
    /**
     * Tab text comes from the amount array.
     */
    void setAmountTabsText(int[] donationAmounts);
  }

  public interface Presenter extends BasePresenter<Screen> {
    /**
     * Returns true when the selection is the user's and its amount became the new default.
     */
    boolean amountTabSelected(int position);
    void renderUi();

    void updateDonationData(List<DonationData> latestDonationData);
    void updateDonationDataAndUi(List<DonationData> latestDonationData);
  }
}
