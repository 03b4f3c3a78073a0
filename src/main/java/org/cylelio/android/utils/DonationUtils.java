/*
 * Donation helpers: sending a pledge by SMS with a broadcast callback, picking a default amount
 * from sorted options, and showing result toasts. donateViaSms attaches the history entry to a
 * PendingIntent aimed at SmsResultReceiver, which shows a toast and records the entry only when
 * the send succeeds. Option lists are sorted in place by amount, and both the nearest-amount
 * search and the option trimming depend on that order.
 */
package org.cylelio.android.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.cylelio.android.R;
import org.cylelio.android.models.DonationData;
import org.cylelio.android.models.DonationHistoryEntry;

public class DonationUtils {
    public static final int DONATION_AMOUNT_NONE_SELECTED = 0;
    public static final String EXTRA_DONATION_HISTORY_ENTRY = "donationHistoryEntry";
    public static final int DONATION_AMOUNT_OPTION_LIMIT = 3;

    /**
     * The SMS is sent with the default SmsManager; no delivery intent is supplied, only the sent
     * intent.
     */
    public static void donateViaSms(Context context, String phoneNumber, String message, DonationHistoryEntry donationHistoryEntry) {
        // The device reports the send to SmsResultReceiver, which records the entry on success.
        Bundle bundle = new Bundle();
        // The entry travels inside a Bundle, and the receiver unwraps the Bundle first, then the
        // entry under the same key.
        bundle.putParcelable(EXTRA_DONATION_HISTORY_ENTRY, donationHistoryEntry);
        Intent sentIntent = new Intent(context, SmsResultReceiver.class).putExtra(EXTRA_DONATION_HISTORY_ENTRY, bundle);
        SmsManager.getDefault().sendTextMessage(phoneNumber, null, message,
                PendingIntent.getBroadcast(context, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT), null);
    }

    public static DonationData getDefaultAmountDonationData(WburSharedPreferences preferences, List<DonationData> donationDataList) {
        int selectedDonationAmount = preferences.getDonationAmount();
        return findNearestDonationData(donationDataList, selectedDonationAmount);
    }

    /**
     * Sorts the caller's list in place; a null or empty list returns null.
     */
    public static DonationData findNearestDonationData(List<DonationData> donationDataList, int selectedDonationAmount) {
        DonationData defaultDonationData = null;
        if (donationDataList != null && !donationDataList.isEmpty()) {
            // in case sequence is not in increasing order
            sortDonationData(donationDataList);

            // iterate through the sorted donation options and keep the largest one that does not exceed the
            // selected donation amount. If the selected amount is below every option, the smallest is used.
            // e.g. if amount is $20 and donation options are $10,$15,$70, then $15 would be the donation option
            // selected.
            defaultDonationData = donationDataList.get(0);
            int donationDataIndex = 0;
            // An exact match is taken: with options 10, 15, 70 an amount of 15 stops on 15, and an
            // amount of 100 runs past the end and keeps 70.
            while (selectedDonationAmount > defaultDonationData.getAmount()) {
                donationDataIndex++;
                if (donationDataIndex < donationDataList.size()
                        && selectedDonationAmount >= donationDataList.get(donationDataIndex).getAmount()) {
                    defaultDonationData = donationDataList.get(donationDataIndex);
                } else {
                    break;
                }
            }
        }
        return defaultDonationData;
    }

    /** Fills the options with the latest amounts, in increasing order, cut to DONATION_AMOUNT_OPTION_LIMIT. */
    public static void setDonationOptions(List<DonationData> options, List<DonationData> latestDonationData) {
        options.clear();
        if (latestDonationData != null) {
            options.addAll(latestDonationData);
        }
        sortDonationData(options);
        // The list is ascending, so trimming from the end drops the largest amounts; five options
        // keep the three smallest.
        while (options.size() > DONATION_AMOUNT_OPTION_LIMIT) {
            options.remove(options.size() - 1);
        }
    }

    /**
     * Sorts ascending in place and returns the same list; null is passed back unchanged.
     */
    public static List<DonationData> sortDonationData(List<DonationData> donationDataList) {
        if (donationDataList != null) {
            Collections.sort(donationDataList, new Comparator<DonationData>() {
                @Override
                public int compare(final DonationData o1, final DonationData o2) {
                    return Integer.valueOf(o1.getAmount()).compareTo(o2.getAmount());
                }
            });
        }
        return donationDataList;
    }

    public static void showDonationSuccessToast(Context context) {
        showToast(context, R.string.donation_sms_success_msg);
    }

    public static void showDonationFailureToast(Context context) {
        showToast(context, R.string.donation_sms_failure_msg);
    }

    private static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static class SmsResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result code is the one the platform sets for the sent intent; any value other
            // than RESULT_OK is reported as a failure.
            if (getResultCode() == Activity.RESULT_OK) {
                showDonationSuccessToast(context);

                // update donation history
                if (intent.hasExtra(EXTRA_DONATION_HISTORY_ENTRY)) {
                    Bundle bundle = intent.getParcelableExtra(EXTRA_DONATION_HISTORY_ENTRY);
                    DonationHistoryEntry donationHistoryEntry = bundle.getParcelable(EXTRA_DONATION_HISTORY_ENTRY);
                    if (donationHistoryEntry != null) {
                        donationHistoryEntry.update(context);
                    }
                }
            } else {
                showDonationFailureToast(context);
            }
        }
    }
}
