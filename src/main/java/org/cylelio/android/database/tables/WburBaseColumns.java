/*
 * Holds the two column names shared by both table classes: the local integer row key and the
 * wbur_id text key.
 */
package org.cylelio.android.database.tables;

public interface WburBaseColumns {

  public static final String COLUMN_ID = "_id";

  public static final String COLUMN_WBUR_ID = "wbur_id";

}
