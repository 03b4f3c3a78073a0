/*
 * Contract for objects that save, read and delete themselves through a content resolver and report
 * their table, URI path and row key.
 */
package org.cylelio.android.database;

import android.content.Context;
import android.database.Cursor;

public interface DBAccess {
    boolean delete(Context context);
    <T extends DBObject> T update(Context context);
    <T extends DBObject> T read(Context context, boolean partial);
    <T extends DBObject> T read(Cursor cursor, boolean partial, boolean isJoin);
    String getTableName();
    String getDBPath();
    long getDBKey();
}
