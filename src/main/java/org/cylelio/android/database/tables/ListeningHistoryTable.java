/*
 * Describes the SQLite schema for the listening-history table: its name, path, column names and
 * the CREATE TABLE statement, which the static onCreate executes. Each row stores a required start
 * time and type, plus optional text links to a program and an episode by their wbur_id. When
 * SQLite foreign-key enforcement is on, deleting the linked program or episode row also deletes
 * the history row through ON DELETE CASCADE.
 */
package org.cylelio.android.database.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Class encapsulates name, path, create table statement for a new table
 */
public class ListeningHistoryTable implements WburTable, WburBaseColumns {

  public static final String PATH = "listeninghistory";

  public static final String NAME = "listeninghistory";
  public static final String COLUMN_STARTED_AT = "started_at";
  public static final String COLUMN_PROGRAM_ID = "program_id";
  public static final String COLUMN_EPISODE_ID = "episode_id";
  public static final String COLUMN_TYPE = "type";

  /**
   * program_id points at wbur_id in the program table, which ProgramTable declares UNIQUE, as
   * SQLite requires of a foreign-key parent column.
   */
  public static final String TABLE_CREATE =
          "CREATE TABLE " + NAME + "("
          + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + COLUMN_WBUR_ID + " TEXT, "
          + COLUMN_STARTED_AT + " INTEGER NOT NULL, "
          + COLUMN_PROGRAM_ID + " TEXT REFERENCES program(" + COLUMN_WBUR_ID + ") ON DELETE CASCADE, "
          + COLUMN_EPISODE_ID + " TEXT REFERENCES episode(" + COLUMN_WBUR_ID + ") ON DELETE CASCADE, "
          + COLUMN_TYPE + " INTEGER NOT NULL);";


  public static final String[] COLUMNS = {
          COLUMN_ID,
          COLUMN_WBUR_ID,
          COLUMN_STARTED_AT,
          COLUMN_PROGRAM_ID,
          COLUMN_EPISODE_ID,
          COLUMN_TYPE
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
    db.execSQL(ListeningHistoryTable.TABLE_CREATE);
  }

  /**
   * Empty, so a database version change leaves this table's schema as it is.
   */
  public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }
}
