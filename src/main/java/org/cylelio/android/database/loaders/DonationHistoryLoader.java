/*
 * Loads donation history entries through DBResourceLoader. The one-argument constructor fetches
 * every row, newest first, by sorting on the qualified timestamp column. The other constructor
 * takes the projection, selection, arguments and order exactly as given.
 */
package org.cylelio.android.database.loaders;

import android.content.Context;

import java.util.List;

import org.cylelio.android.database.DBUtils;
import org.cylelio.android.database.tables.DonationHistoryTable;
import org.cylelio.android.models.DonationHistoryEntry;

public class DonationHistoryLoader extends DBResourceLoader<DonationHistoryEntry>
{
    public static final DonationHistoryEntry PROTOTYPE = new DonationHistoryEntry();

    public DonationHistoryLoader(Context context)
    {
        this(context, null, null, null, getQuerySortOrder());
    }

    public DonationHistoryLoader(Context context, String[] selectFields, String selection,
                                 String[] selectionArgs, String orderBy)
    {
        super(context, PROTOTYPE, selectFields, selection, selectionArgs, orderBy);
    }

    public List<DonationHistoryEntry> getEntries()
    {
        return getResources();
    }

    private static String getQuerySortOrder()
    {
        // DESC puts the largest timestamp first: of two entries with timestamps 100 and 200, the
        // one at 200 comes first in getEntries.
        return DBUtils.getQualifiedColumn(DonationHistoryTable.NAME, DonationHistoryTable.COLUMN_TIMESTAMP)
                   + " DESC";
    }
}
