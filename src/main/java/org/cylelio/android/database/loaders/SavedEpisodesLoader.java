/*
 * Loads only saved episodes, using a selection that DBUtils builds over the episode table's saved
 * column, bound to the single argument "1", with all columns and no sort order.
 */
package org.cylelio.android.database.loaders;

import android.content.Context;

import org.cylelio.android.database.DBUtils;
import org.cylelio.android.database.tables.EpisodeTable;

public class SavedEpisodesLoader extends DBEpisodesLoader
{
    public SavedEpisodesLoader(Context context)
    {
        super(context, null, getQuerySelection(), getQuerySelectionArgs(), null);
    }

    private static String getQuerySelection()
    {
        return DBUtils.getSelection(EpisodeTable.NAME, new String[] {EpisodeTable.COLUMN_SAVED});
    }

    private static String[] getQuerySelectionArgs()
    {
        return new String[] {String.valueOf(1)};
    }
}
