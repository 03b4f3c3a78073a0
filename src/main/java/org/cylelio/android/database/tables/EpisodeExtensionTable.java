/*
 * Defines the episode_extension table, which holds an extension, a byte size and a URL for each
 * episode. Its wbur_id references the episode table's wbur_id with ON DELETE CASCADE, so an
 * episode's rows here are removed when the episode is deleted and foreign keys are on. The content
 * path is the table name plus s.
 */
package org.cylelio.android.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class EpisodeExtensionTable implements WburTable, WburBaseColumns
{
    public static final String NAME = "episode_extension";
    public static final String PATH = NAME + "s";

    public static final String COLUMN_EXTENSION = "extension";
    public static final String COLUMN_SIZE_BYTES = "size_bytes";
    public static final String COLUMN_URL = "url";

    /**
     * The UNIQUE pair of wbur_id and extension allows one row per extension per episode: an
     * episode can have rows for two different extensions, but a second row with the same extension
     * is rejected.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + NAME + "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "wbur_id TEXT REFERENCES " + EpisodeTable.NAME + "(wbur_id" +
                    ") ON DELETE CASCADE, " +
                    COLUMN_EXTENSION + " TEXT, " +
                    COLUMN_SIZE_BYTES + " INTEGER, " +
                    COLUMN_URL + " TEXT, " +
                    "UNIQUE(wbur_id, " + COLUMN_EXTENSION + ")" +
                    ");";

    public static final String[] COLUMNS =
            {
                    "_id",
                    "wbur_id",
                    COLUMN_EXTENSION,
                    COLUMN_SIZE_BYTES,
                    COLUMN_URL
            };

    public static void onCreate(SQLiteDatabase database)
    {
        database.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {

    }

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public String getPath()
    {
        return PATH;
    }

    @Override
    public String[] getColumns()
    {
        return COLUMNS;
    }
}
