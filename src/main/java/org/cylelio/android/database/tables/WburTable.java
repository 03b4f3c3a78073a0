package org.cylelio.android.database.tables;

/**
 * Interface used to make sure new models (tables) have the required values
 */
public interface WburTable {

  public String getName();

  /**
   * May differ from getName(), as in ProgramTable.
   */
  public String getPath();

  public String[] getColumns();
}
