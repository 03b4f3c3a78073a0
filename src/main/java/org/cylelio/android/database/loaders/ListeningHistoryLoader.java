/*
 * Loads listening history entries through DBResourceLoader, newest first by started_at on the
 * listeninghistory table. The one-argument constructor starts with no selection. Before the load
 * runs, setListeningWindowSelection can narrow the query to a window of start times by building a
 * parameterised WHERE clause from whichever bounds are set.
 */
package org.cylelio.android.database.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.cylelio.android.database.DBUtils;
import org.cylelio.android.models.ListeningHistoryEntry;

public class ListeningHistoryLoader extends DBResourceLoader<ListeningHistoryEntry>
{
    /**
     * A bound equal to or below this value counts as not given.
     */
    public static final int TIMEFRAME_VALUE_UNSPECIFIED = 0;

    public static final ListeningHistoryEntry PROTOTYPE = new ListeningHistoryEntry();

    public ListeningHistoryLoader(Context context, String[] selectFields, String selection,
                                  String[] selectionArgs, String orderBy)
    {
        super(context, PROTOTYPE, selectFields, selection, selectionArgs, orderBy);
    }

    public ListeningHistoryLoader(Context context)
    {
        this(context, null, getQuerySelection(), getQuerySelectionArgs(), getQuerySortOrder());
    }

    public void setListeningWindowSelection(long fromTimestamp, long toTimestamp)
    {
        String startedAtColumn = DBUtils.getQualifiedColumn("listeninghistory", "started_at");
        StringBuilder selection = new StringBuilder();
        List<String> arguments = new ArrayList<String>();

        // Timestamps are passed as bound arguments, not as SQL text. For from 100 and to 200 the
        // selection is started_at>=? AND started_at<=? with arguments 100 and 200. For from 0 and
        // to 200, only the <=? test remains.
        if (fromTimestamp > TIMEFRAME_VALUE_UNSPECIFIED)
        {
            selection.append(startedAtColumn).append(">=?");
            arguments.add(String.valueOf(fromTimestamp));
        }
        if (toTimestamp > TIMEFRAME_VALUE_UNSPECIFIED)
        {
            if (!arguments.isEmpty()) selection.append(" AND ");
            selection.append(startedAtColumn).append("<=?");
            arguments.add(String.valueOf(toTimestamp));
        }
        // If neither bound is set, the selection and arguments already on the loader are left as
        // they were.
        if (arguments.isEmpty()) return;

        String[] argArray = new String[arguments.size()];
        for (int i = 0; i < argArray.length; i++)
            argArray[i] = arguments.get(i);

        setSelection(selection.toString());
        setSelectionArgs(argArray);
    }

    public List<ListeningHistoryEntry> getEntries()
    {
        return getResources();
    }

    protected static String getQuerySortOrder()
    {
        return DBUtils.getQualifiedColumn("listeninghistory", "started_at")
                   + " DESC";
    }

    protected static String getQuerySelection()
    {
        return null;
    }

    protected static String[] getQuerySelectionArgs()
    {
        return null;
    }
}
