/*
 * Describes the SQLite schema for the program table: name, path, column names and the CREATE TABLE
 * statement run by the static onCreate. Instances expose the same name, path and column array
 * through the WburTable getters, so callers can handle tables through that interface. Its wbur_id
 * column is UNIQUE, which lets listening-history rows reference it as a foreign-key parent.
 */
package org.cylelio.android.database.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Class encapsulates name, path, create table statement for a new table
 */
public class ProgramTable implements WburTable, WburBaseColumns {

  /**
   * The path is plural while the table name is singular, so path-based lookups and SQL must each
   * use their own constant.
   */
  public static final String PATH = "programs";

  public static final String NAME = "program";
  public static final String COLUMN_CHANNEL = "channel";
  public static final String COLUMN_TITLE = "title";
  public static final String COLUMN_IMAGE_URL = "image_url";
  public static final String COLUMN_WALLPAPER_IMAGE_URL = "wallpaper_image_url";
  public static final String COLUMN_TITLE_BANNER_IMAGE_URL = "title_banner_image_url";
  public static final String COLUMN_RSS_URL = "rss_url";
  public static final String COLUMN_DESCRIPTION = "description";
  public static final String COLUMN_TYPE = "type";
  public static final String COLUMN_SOURCE = "source";
  public static final String COLUMN_SUBSCRIPTION_DATE = "subscription_date";

  /**
   * Unlike the other snake_case column names, this one is camelCase, and queries must use this
   * exact string.
   */
  public static final String COLUMN_APPIDX = "appIndex";

  /**
   * source and subscription_date become 0 when an insert omits them, while appIndex has no default
   * and stays NULL.
   */
  public static final String TABLE_CREATE =
          "CREATE TABLE " + NAME + "("
          + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + COLUMN_WBUR_ID + " TEXT UNIQUE, "
          + COLUMN_CHANNEL + " TEXT, "
          + COLUMN_TITLE + " TEXT, "
          + COLUMN_IMAGE_URL + " TEXT, "
          + COLUMN_WALLPAPER_IMAGE_URL + " TEXT, "
          + COLUMN_TITLE_BANNER_IMAGE_URL + " TEXT, "
          + COLUMN_RSS_URL + " TEXT, "
          + COLUMN_DESCRIPTION + " TEXT, "
          + COLUMN_TYPE + " TEXT, "
          + COLUMN_SOURCE + " INTEGER DEFAULT 0, "
          + COLUMN_APPIDX + " INTEGER, "
          + COLUMN_SUBSCRIPTION_DATE + " INTEGER DEFAULT 0);";

  /**
   * Columns appear in the same order as in TABLE_CREATE, so using this array as a projection gives
   * cursor indexes 0 (_id) through 12 (subscription_date).
   */
  public static final String[] COLUMNS = {
          COLUMN_ID,
          COLUMN_WBUR_ID,
          COLUMN_CHANNEL,
          COLUMN_TITLE,
          COLUMN_IMAGE_URL,
          COLUMN_WALLPAPER_IMAGE_URL,
          COLUMN_TITLE_BANNER_IMAGE_URL,
          COLUMN_RSS_URL,
          COLUMN_DESCRIPTION,
          COLUMN_TYPE,
          COLUMN_SOURCE,
          COLUMN_APPIDX,
          COLUMN_SUBSCRIPTION_DATE
  };

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public String getPath() {
    return PATH;
  }

  @Override
  public String[] getColumns() {
    return COLUMNS;
  }

  public static void onCreate(SQLiteDatabase db) {
    db.execSQL(ProgramTable.TABLE_CREATE);
  }

  public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }
}
