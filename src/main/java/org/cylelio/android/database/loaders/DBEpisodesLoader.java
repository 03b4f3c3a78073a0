/*
 * Loads Episode rows in the background through DBResourceLoader, passing the caller's projection,
 * selection, arguments and sort order straight to the query, and exposes the parsed episodes once
 * a result has been delivered.
 */
package org.cylelio.android.database.loaders;

import android.content.Context;

import java.util.List;

import org.cylelio.android.models.Episode;

public class DBEpisodesLoader extends DBResourceLoader<Episode>
{
    public static final Episode PROTOTYPE = new Episode();

    public DBEpisodesLoader(Context context, String[] selectFields, String selection,
                            String[] selectionArgs, String orderBy)
    {
        super(context, PROTOTYPE, selectFields, selection, selectionArgs, orderBy);
    }

    public List<Episode> getEpisodes()
    {
        return getResources();
    }
}
