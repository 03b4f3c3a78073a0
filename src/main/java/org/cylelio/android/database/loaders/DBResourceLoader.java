/*
 * Extends CursorLoader so that each load also yields a typed list of model objects. The content
 * URI comes from the prototype's DB path through DBUtils. In the background query, every row is
 * read into a new object obtained from the prototype, and the list is kept in loadedResources
 * until deliverResult copies it into resources. Subclasses can read or replace loadedResources
 * after calling super.loadInBackground.
 */
package org.cylelio.android.database.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;
import java.util.List;

import org.cylelio.android.database.DBObject;
import org.cylelio.android.database.DBUtils;

public class DBResourceLoader<T extends DBObject> extends CursorLoader
{
    /**
     * loadedResources is written during the background load. resources is what getResources
     * returns: it is null before the first delivery and after a reset.
     */
    protected List<T> resources, loadedResources;
    private final T PROTOTYPE;

    public DBResourceLoader(Context context, T prototype, long id)
    {
        super(context, getContentUri(prototype, id), null, null, null, null);
        PROTOTYPE = prototype;
    }

    public DBResourceLoader(Context context, T prototype,
                            String[] selectFields, String selection, String[] selectionArgs, String orderBy)
    {
        super(context, getContentUri(prototype), selectFields, selection, selectionArgs, orderBy);
        PROTOTYPE = prototype;
    }

    public void setLimit(int limit)
    {
        // Adds a limit query parameter to the current URI. Call this before the load starts,
        // because the query reads the URI when it runs.
        setUri(getUri().buildUpon().appendQueryParameter("limit", String.valueOf(limit)).build());
    }

    @Override
    public Cursor loadInBackground()
    {
        Cursor cursor = super.loadInBackground();
        if (cursor != null)
        {
            // An empty result gives an empty list. A null cursor gives a null list, set in the
            // else branch.
            loadedResources = new ArrayList<T>(cursor.getCount());
            while (cursor.moveToNext())
                loadedResources.add(createResource(cursor));
            // Rewind so the cursor can be read again by the consumer
            if (cursor.getCount() > 0)
                cursor.moveToPosition(-1);
        }
        else
            loadedResources = null;
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor)
    {
        // A list that arrives after the loader was reset is dropped, so a reset loader reports
        // null.
        resources = !isReset() ? loadedResources : null;
        if (cursor != null)
            cursor.close();
        super.deliverResult(cursor);
    }

    private T createResource(Cursor cursor)
    {
        return PROTOTYPE.newInstance().read(cursor, false, false);
    }

    public List<T> getResources()
    {
        return resources;
    }

    private static <T extends DBObject>Uri getContentUri(T prototype)
    {
        return getContentUri(prototype, -1L);
    }

    private static <T extends DBObject> Uri getContentUri(T prototype, long id)
    {
        return DBUtils.getContentUri(prototype.getDBPath(), id);
    }
}
