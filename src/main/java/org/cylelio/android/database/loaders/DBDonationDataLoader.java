/*
 * Loads DonationData rows in the background through DBResourceLoader, querying the URI built for
 * id -1 with no projection, selection or sort order, and exposes the parsed list.
 */
package org.cylelio.android.database.loaders;

import android.content.Context;

import java.util.List;

import org.cylelio.android.models.DonationData;

public class DBDonationDataLoader extends DBResourceLoader<DonationData>
{
    public static final DonationData PROTOTYPE = new DonationData();

    public DBDonationDataLoader(Context context)
    {
        super(context, PROTOTYPE, -1);
    }

    public List<DonationData> getDonationData()
    {
        return getResources();
    }
}
