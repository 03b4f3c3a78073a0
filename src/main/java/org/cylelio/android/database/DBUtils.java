/*
 * Builds the names, selections and content URIs shared by the provider and the stored objects:
 * table.column for SQL, table_column for the aliases that joined queries return.
 */
package org.cylelio.android.database;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class DBUtils {

    public static final String COLUMN_QUALIFIED_DELIMITER = ".";

    public static final String COLUMN_ALIAS_DELIMITER = "_";

    public static String getQualifiedColumn(String table, String column) {
        return table + COLUMN_QUALIFIED_DELIMITER + column;
    }

    public static String getAliasedColumn(String table, String column) {
        return table + COLUMN_ALIAS_DELIMITER + column;
    }

    /**
     * Joined queries expose other tables' columns under table_column aliases, so pass isJoin to
     * find e.g. program_wbur_id; returns -1 when the cursor lacks the column.
     */
    public static int getColumnIdx(String table, String column, Cursor cursor, boolean isJoin) {
        String currentColumn = (isJoin) ?
                getAliasedColumn(table, column) :
                column;

        return cursor.getColumnIndex(currentColumn);
    }

    public static Uri getContentUri(String dbPath) {
        return getContentUri(dbPath, -1);
    }

    /**
     * A negative id yields the collection URI, e.g. .../programs; otherwise .../programs/5.
     */
    public static Uri getContentUri(String dbPath, long id) {
        Uri contentUri = Uri.withAppendedPath(WburContentProvider.CONTENT_URI, dbPath);
        if (id >= 0) {
            contentUri = ContentUris.withAppendedId(contentUri, id);
        }
        return contentUri;
    }

    /**
     * Rewrites the passed array in place and returns it; an empty table name leaves the names
     * unqualified.
     */
    public static String[] getProjection(String table, String... projection) {
        if (!TextUtils.isEmpty(table)) {
            int count = projection.length;
            for (int i = 0; i < count; i++) {
                projection[i] = getQualifiedColumn(table, projection[i]);
            }
        }
        return projection;
    }

    public static String getSelection(String table, String... columns) {
        return getSelection(table, true, columns);
    }

    /**
     * Joins column=? terms with AND or OR and needs at least one column. E.g. ("episode", true,
     * "program_id", "last_seen_date") gives episode.program_id=? AND episode.last_seen_date=?.
     */
    public static String getSelection(String table, boolean isAnd, String... columns) {
        boolean isGoodTable = !TextUtils.isEmpty(table);
        String selection = isGoodTable ? getQualifiedColumn(table, columns[0]) : columns[0];
        selection += "=?";
        int length = columns.length;
        for (int i = 1; i < length; i++) {
            String column = isGoodTable ? getQualifiedColumn(table, columns[i]) : columns[i];

            selection += (isAnd ? " AND " : " OR ") + column + "=?";
        }
        return selection;
    }

}
