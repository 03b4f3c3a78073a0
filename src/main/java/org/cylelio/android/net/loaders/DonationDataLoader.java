/*
 * Loads donation data through RestClient, sorts it with DonationUtils and numbers the items, then
 * lets NetResourceLoader drop null items and save the rest.
 */
package org.cylelio.android.net.loaders;

import android.content.Context;

import java.util.List;

import org.cylelio.android.models.DonationData;
import org.cylelio.android.net.RestClient;
import org.cylelio.android.utils.DonationUtils;

/**
 * Loader for donation data, sorted and given ids by their position.
 */
public class DonationDataLoader extends NetResourceLoader<DonationData> {

    public DonationDataLoader(Context context) {
        super(context);
    }

    @Override
    protected List<DonationData> loadNetResources() {
        List<DonationData> data = RestClient.getDonationData();
        if (data != null) {
            DonationUtils.sortDonationData(data);
            // Ids follow the sorted order, so a three-item list gets "0", "1" and "2"; a null
            // result skips this step and is returned as is.
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setId(String.valueOf(i));
            }
        }
        return data;
    }

}
