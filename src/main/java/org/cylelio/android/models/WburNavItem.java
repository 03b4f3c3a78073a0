/*
 * Maps each navigation entry to a string resource and back by comparing against the localized
 * text, so lookups depend on the current locale's strings.
 */
package org.cylelio.android.models;

import android.content.Context;

import org.cylelio.android.R;

public enum WburNavItem {

    HOME (R.string.nav_item_home),
    SAVED (R.string.nav_item_saved),
    HISTORY (R.string.nav_item_history),
    NEWS (R.string.nav_item_news),
    SETTINGS (R.string.nav_item_settings);


    private final int uiNameResId;

    WburNavItem(int uiNameResId) {
        this.uiNameResId = uiNameResId;
    }

    public String getUiName(Context context) {
        return uiNameResId <= 0 ? null : context.getResources().getString(uiNameResId);
    }

    /**
     * Scans values() in order and returns null when no label matches, including when uiName is
     * null.
     */
    public static WburNavItem fromUiName(Context context, String uiName) {
        for (WburNavItem wburNavItem : WburNavItem.values()) {
            if (wburNavItem.getUiName(context) != null &&
                    wburNavItem.getUiName(context).equals(uiName)) {
                return wburNavItem;
            }
        }

        return null;
    }

}
