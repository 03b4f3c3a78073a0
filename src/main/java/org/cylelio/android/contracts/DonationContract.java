package org.cylelio.android.contracts;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import java.util.List;

import org.cylelio.android.base.BasePresenter;
import org.cylelio.android.base.BaseView;
import org.cylelio.android.models.DonationData;
import org.cylelio.android.models.DonationHistoryEntry;

/**
 * Contract for the donation dialog screen.
 */
public class DonationContract {

  public interface Screen extends BaseView {
    void dismiss();
    Context getContext();
    void openUrlInBrowser(@NonNull String url);

    // UI setters only
    void enableChangeAmountButton(boolean enable);
    void setDefaultDonationAmountText(int defaultDonationAmount, boolean pureDollarAmounts);
    /**
     * Each service code is the one to text for the donation amount at the same index.
     */
    void setCellServiceUnavailableInstructions(String[] donationServiceCodes, int[] donationAmounts);
    void setCellServiceUnavailableAmounts(int[] donationAmounts);

    // UI text and visibility setters
    void setPositiveButtonText(@StringRes int resId);
    void setNegativeButtonText(@StringRes int resId);
    void setBodyText(@StringRes int resId);
    /**
     * Plain show/hide toggles.
     */
    void showDonationConditionsText(boolean enable);
    void showNegativeButton(boolean enable);
    void showCellServiceUnavailableLayout(boolean enable);
    void showSelectAmountLayout();
  }

  public interface Presenter extends BasePresenter<Screen> {
    void positiveButtonClicked();
    void negativeButtonClicked();
    void amountTabSelected(int position);
    void changeAmountButtonClicked();
    void exitUi();
    /**
     * The colour of the donate prompt and amount, taken from the program's theme.
     */
    int getTextColor();
    void updateDonationData(List<DonationData> latestDonationData);
    /**
     * The history entry a sent donation is recorded in; its amount is set when the SMS is sent.
     */
    void setHistoryEntry(DonationHistoryEntry historyEntry);
  }
}
