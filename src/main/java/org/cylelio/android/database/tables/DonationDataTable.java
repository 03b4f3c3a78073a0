/*
 * Defines the donationdata table: an auto-increment _id, a unique wbur_id, an integer amount and
 * short code, and a text keyword. It has no foreign keys, so cascades from other tables never
 * remove its rows. Its path is the same as its name. The helper calls the static onCreate and
 * onUpgrade, and the instance methods report the name, path and columns for WburTable.
 */
package org.cylelio.android.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class DonationDataTable implements WburTable, WburBaseColumns
{
    public static final String NAME = "donationdata";
    public static final String PATH = NAME;

    public static final String COLUMN_AMOUNT = "amount";
    public static final String COLUMN_SHORT_CODE = "short_code";
    public static final String COLUMN_KEYWORD = "keyword";

    /**
     * The UNIQUE constraint rejects a second row with the same wbur_id, but several rows with a
     * null wbur_id are allowed.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + NAME + "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "wbur_id TEXT UNIQUE, " +
                    COLUMN_AMOUNT + " INTEGER, " +
                    COLUMN_SHORT_CODE + " INTEGER, " +
                    COLUMN_KEYWORD + " TEXT" +
                    ");";

    public static final String[] COLUMNS =
            {
                    "_id",
                    "wbur_id",
                    COLUMN_AMOUNT,
                    COLUMN_SHORT_CODE,
                    COLUMN_KEYWORD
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
