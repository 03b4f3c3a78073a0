/*
 * Defines the schema of the app_theme table, which stores colour values as text keyed by a
 * wbur_id. That wbur_id is unique and references program(wbur_id) with ON DELETE CASCADE, so
 * deleting a program also deletes its theme row when foreign keys are enforced. The database
 * helper calls the static onCreate and onUpgrade. The instance methods expose the table name,
 * content path and column list through WburTable.
 */
package org.cylelio.android.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class AppThemeTable implements WburTable, WburBaseColumns
{
    public static final String NAME = "app_theme";
    /**
     * The content path is the table name plus s, giving app_themes, while SQL statements use the
     * singular name.
     */
    public static final String PATH = NAME + "s";

    public static final String COLUMN_TEXT_COLOR = "text_color";
    public static final String COLUMN_BACKGROUND_COLOR = "background_color";
    public static final String COLUMN_BACKGROUND_IMAGE_OVERLAY_COLOR = "background_image_overlay_color";
    public static final String COLUMN_PROGRESS_SLIDER_MIN_TRACK_COLOR = "progress_slider_min_track_color";
    public static final String COLUMN_PROGRESS_SLIDER_BUFFER_TRACK_COLOR = "progress_slider_buffer_track_color";
    public static final String COLUMN_PROGRESS_SLIDER_MAX_TRACK_COLOR = "progress_slider_max_track_color";
    public static final String COLUMN_PLEDGE_BUTTON_BACKGROUND_COLOR = "pledge_button_background_color";
    public static final String COLUMN_PLEDGE_BUTTON_TEXT_COLOR = "pledge_button_text_color";
    public static final String COLUMN_DIAMOND_BUTTON_BACKGROUND_COLOR = "diamond_button_background_color";
    public static final String COLUMN_DIAMOND_BUTTON_CONTENT_COLOR = "diamond_button_content_color";
    public static final String COLUMN_PLAYBACK_CONTROL_BACKGROUND_COLOR = "playback_control_background_color";
    public static final String COLUMN_PLAYBACK_CONTROL_BUTTON_COLOR = "playback_control_button_color";
    public static final String COLUMN_BUFFER_VIEW_COLOR = "buffer_view_color";
    public static final String COLUMN_TINT_COLOR = "tint_color";

    /**
     * Each colour column is TEXT with no constraint, so any string or null is stored as given.
     * Because the _id key uses AUTOINCREMENT, SQLite never reuses the ids of deleted rows.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + NAME + "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "wbur_id TEXT UNIQUE REFERENCES program(wbur_id" +
                    ") ON DELETE CASCADE, " +
                    COLUMN_TEXT_COLOR + " TEXT, " +
                    COLUMN_BACKGROUND_COLOR + " TEXT, " +
                    COLUMN_BACKGROUND_IMAGE_OVERLAY_COLOR + " TEXT, " +
                    COLUMN_PROGRESS_SLIDER_MIN_TRACK_COLOR + " TEXT, " +
                    COLUMN_PROGRESS_SLIDER_BUFFER_TRACK_COLOR + " TEXT, " +
                    COLUMN_PROGRESS_SLIDER_MAX_TRACK_COLOR + " TEXT, " +
                    COLUMN_PLEDGE_BUTTON_BACKGROUND_COLOR + " TEXT, " +
                    COLUMN_PLEDGE_BUTTON_TEXT_COLOR + " TEXT, " +
                    COLUMN_DIAMOND_BUTTON_BACKGROUND_COLOR + " TEXT, " +
                    COLUMN_DIAMOND_BUTTON_CONTENT_COLOR + " TEXT, " +
                    COLUMN_PLAYBACK_CONTROL_BACKGROUND_COLOR + " TEXT, " +
                    COLUMN_PLAYBACK_CONTROL_BUTTON_COLOR + " TEXT, " +
                    COLUMN_BUFFER_VIEW_COLOR + " TEXT, " +
                    COLUMN_TINT_COLOR + " TEXT" +
                    ");";

    /**
     * Lists the same columns in the same order as TABLE_CREATE, with _id and wbur_id written as
     * literals. Keep the two in step whenever a column is added.
     */
    public static final String[] COLUMNS =
            {
                    "_id",
                    "wbur_id",
                    COLUMN_TEXT_COLOR,
                    COLUMN_BACKGROUND_COLOR,
                    COLUMN_BACKGROUND_IMAGE_OVERLAY_COLOR,
                    COLUMN_PROGRESS_SLIDER_MIN_TRACK_COLOR,
                    COLUMN_PROGRESS_SLIDER_BUFFER_TRACK_COLOR,
                    COLUMN_PROGRESS_SLIDER_MAX_TRACK_COLOR,
                    COLUMN_PLEDGE_BUTTON_BACKGROUND_COLOR,
                    COLUMN_PLEDGE_BUTTON_TEXT_COLOR,
                    COLUMN_DIAMOND_BUTTON_BACKGROUND_COLOR,
                    COLUMN_DIAMOND_BUTTON_CONTENT_COLOR,
                    COLUMN_PLAYBACK_CONTROL_BACKGROUND_COLOR,
                    COLUMN_PLAYBACK_CONTROL_BUTTON_COLOR,
                    COLUMN_BUFFER_VIEW_COLOR,
                    COLUMN_TINT_COLOR
            };

    /**
     * Runs the CREATE statement for a new database. It throws if the table already exists, since
     * the statement has no IF NOT EXISTS.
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
        // Callers receive the shared static array rather than a copy, so they should not modify
        // it.
        return COLUMNS;
    }
}
