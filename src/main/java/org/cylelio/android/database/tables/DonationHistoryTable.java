/*
 * Defines the donationhistory table, whose rows hold a required amount, timestamp and type, plus
 * optional program and episode ids. Both ids reference wbur_id in their parent table with ON
 * DELETE CASCADE. When foreign keys are enforced, deleting a program or an episode also deletes
 * the donation rows that point at it. Unlike most tables here, wbur_id is not unique in this
 * table.
 */
package org.cylelio.android.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class DonationHistoryTable implements WburTable, WburBaseColumns
{
    public static final String NAME = "donationhistory";
    public static final String PATH = NAME;

    public static final String COLUMN_AMOUNT = "amount";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_PROGRAM_ID = "program_id";
    public static final String COLUMN_EPISODE_ID = "episode_id";
    public static final String COLUMN_TYPE = "type";

    /**
     * Amount, timestamp and type are NOT NULL, so an insert that lacks any of them fails.
     * program_id and episode_id may each be null, and a null value skips that foreign key check.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + NAME + "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "wbur_id TEXT, " +
                    COLUMN_AMOUNT + " INTEGER NOT NULL, " +
                    COLUMN_TIMESTAMP + " INTEGER NOT NULL, " +
                    COLUMN_PROGRAM_ID + " TEXT REFERENCES program(wbur_id" +
                    ") ON DELETE CASCADE, " +
                    COLUMN_EPISODE_ID + " TEXT REFERENCES " + EpisodeTable.NAME + "(wbur_id" +
                    ") ON DELETE CASCADE, " +
                    COLUMN_TYPE + " INTEGER NOT NULL" +
                    ");";

    public static final String[] COLUMNS =
            {
                    "_id",
                    "wbur_id",
                    COLUMN_AMOUNT,
                    COLUMN_TIMESTAMP,
                    COLUMN_PROGRAM_ID,
                    COLUMN_EPISODE_ID,
                    COLUMN_TYPE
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
