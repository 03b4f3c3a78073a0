/*
 * Defines the episode table, one row per unique wbur_id, holding descriptive text, playback
 * position, a saved flag, download bookkeeping and seen or notification dates. program_id
 * references program(wbur_id) with ON DELETE CASCADE, so deleting a program removes its episodes
 * and, through their own cascades, their extension and donation history rows. SavedEpisodesLoader
 * filters this table on saved, and DownloadStateLoader works from those saved episodes' download
 * status.
 */
package org.cylelio.android.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class EpisodeTable implements WburTable, WburBaseColumns
{
    public static final String NAME = "episode";
    public static final String PATH = NAME + "s";
    public static final  String COLUMN_FILE_NAME  = "file_name";
    public static final String COLUMN_PUBLISH_DATE = "publish_date";
    public static final String COLUMN_AIR_DATE = "air_date";
    public static final String COLUMN_SOURCE = "source";
    /**
     * Code refers to this column as COLUMN_HEADLINE, but the stored column name is different, so
     * raw SQL must use the string value.
     */
    public static final String COLUMN_HEADLINE = "wordpress_title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_AUDIO_LENGTH = "audio_length";
    public static final String COLUMN_LAST_LISTEN = "last_listen";
    public static final String COLUMN_AUDIO_PROGRESS = "audio_progress";
    public static final String COLUMN_PROGRAM_ID = "program_id";
    /**
     * Stored as an INTEGER that defaults to 0. SavedEpisodesLoader queries it with the argument 1.
     */
    public static final String COLUMN_SAVED = "saved";
    public static final String COLUMN_LOCAL_FILE_NAME = "local_file_name";
    public static final String COLUMN_TOTAL_BYTE_COUNT = "total_byte_count";
    public static final String COLUMN_LOCAL_FILE_SIZE = "local_file_size";
    public static final String COLUMN_DOWNLOAD_STATUS = "download_status";
    public static final String COLUMN_LAST_SEEN_DATE = "last_seen_date";
    public static final String COLUMN_NOTIFICATION_DATE = "notification_date";

    /**
     * Columns declared DEFAULT 0 get 0 when an insert omits them, and the other columns apart from
     * _id become null. Publish and air dates are TEXT, while the last seen and notification dates
     * are INTEGER.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + NAME + "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "wbur_id TEXT UNIQUE, " +
                    COLUMN_FILE_NAME + " TEXT, " +
                    COLUMN_PUBLISH_DATE + " TEXT, " +
                    COLUMN_AIR_DATE + " TEXT, " +
                    COLUMN_SOURCE + " TEXT, " +
                    COLUMN_HEADLINE + " TEXT, " +
                    COLUMN_DESCRIPTION + " TEXT, " +
                    COLUMN_AUDIO_LENGTH + " INTEGER, " +
                    COLUMN_LAST_LISTEN + " INTEGER, " +
                    COLUMN_AUDIO_PROGRESS + " INTEGER, " +
                    COLUMN_PROGRAM_ID + " TEXT REFERENCES program(" +
                    "wbur_id) ON DELETE CASCADE, " +
                    COLUMN_SAVED + " INTEGER DEFAULT 0, " +
                    COLUMN_LOCAL_FILE_NAME + " TEXT, " +
                    COLUMN_TOTAL_BYTE_COUNT + " INTEGER DEFAULT 0, " +
                    COLUMN_LOCAL_FILE_SIZE + " INTEGER DEFAULT 0, " +
                    COLUMN_DOWNLOAD_STATUS + " INTEGER DEFAULT 0, " +
                    COLUMN_LAST_SEEN_DATE + " INTEGER DEFAULT 0, " + // Default to UNIX epoch
                    COLUMN_NOTIFICATION_DATE + " INTEGER DEFAULT 0" + // Default to UNIX epoch
                    ");";

    /**
     * Same order as TABLE_CREATE. getColumns returns this shared array itself.
     */
    public static final String[] COLUMNS =
            {
                    "_id",
                    "wbur_id",
                    COLUMN_FILE_NAME,
                    COLUMN_PUBLISH_DATE,
                    COLUMN_AIR_DATE,
                    COLUMN_SOURCE,
                    COLUMN_HEADLINE,
                    COLUMN_DESCRIPTION,
                    COLUMN_AUDIO_LENGTH,
                    COLUMN_LAST_LISTEN,
                    COLUMN_AUDIO_PROGRESS,
                    COLUMN_PROGRAM_ID,
                    COLUMN_SAVED,
                    COLUMN_LOCAL_FILE_NAME,
                    COLUMN_TOTAL_BYTE_COUNT,
                    COLUMN_LOCAL_FILE_SIZE,
                    COLUMN_DOWNLOAD_STATUS,
                    COLUMN_LAST_SEEN_DATE,
                    COLUMN_NOTIFICATION_DATE
            };

    /**
     * SQLiteOpenHelper calls onCreate only when the database is first created. This statement
     * throws if the table already exists, since it has no IF NOT EXISTS.
     */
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
