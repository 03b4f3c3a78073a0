/*
 * Loads Program rows in the background through DBResourceLoader, querying the URI built for id -1
 * with no projection, selection or sort order.
 */
package org.cylelio.android.database.loaders;

import android.content.Context;

import java.util.List;

import org.cylelio.android.models.Program;

public class DBProgramsLoader extends DBResourceLoader<Program>
{
    public static final Program PROTOTYPE = new Program();

    public DBProgramsLoader(Context context)
    {
        super(context, PROTOTYPE, -1);
    }

    public List<Program> getPrograms()
    {
        return getResources();
    }
}
