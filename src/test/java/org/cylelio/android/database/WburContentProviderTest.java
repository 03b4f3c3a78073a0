/*
 * Exercises the content provider through the Program and Episode models and the app's
 * ContentResolver under Robolectric. One test writes a Program with update, reads it back by id
 * alone, and counts the rows at the program table's URI. Another shows that an item URI limits a
 * caller's OR selection to the one row it names for both update and delete, and that a program
 * deleted through its model can be written again. The last checks that Episodes with no program
 * are equal when their ids match and unequal when they differ.
 */
package org.cylelio.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.cylelio.android.database.tables.ProgramTable;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WburContentProviderTest {

  @Test
  public void storesProgramAndReadsItBack() {
    Context context = RuntimeEnvironment.getApplication();
    Program program = new Program();
    program.setId("radio-hour");
    program.setTitle("Radio Hour");
    program.setChannel("radiohour");
    program.update(context);
    // A positive DB key after update shows that a row was inserted.
    assertTrue(program.getDBKey() > 0);

    Program stored = new Program();
    stored.setId("radio-hour");
    // Only the id is set, so read has to find the row by that id and fill in title and channel.
    stored.read(context, false);
    assertEquals("Radio Hour", stored.getTitle());
    assertEquals("radiohour", stored.getChannel());

    Cursor cursor = context.getContentResolver().query(
        DBUtils.getContentUri(ProgramTable.PATH), null, null, null, null);
    // The table holds only the one program written above.
    assertEquals(1, cursor.getCount());
    cursor.close();
  }

  @Test
  public void itemUrisKeepACallersOrSelectionToTheirRowAndADeletedProgramIsWrittenAgain() {
    Context context = RuntimeEnvironment.getApplication();
    Program first = new Program();
    first.setId("first");
    first.setTitle("First");
    first.update(context);
    Program second = new Program();
    second.setId("second");
    second.setTitle("Second");
    second.update(context);

    // This selection matches both rows by itself; on the item URI of first, each call must still
    // touch exactly one row.
    String orSelection = "wbur_id=? OR wbur_id=?";
    String[] args = { "first", "second" };
    ContentValues values = new ContentValues();
    values.put("title", "Renamed");
    assertEquals(1, context.getContentResolver().update(first.getUri(), values, orSelection, args));
    assertEquals(1, context.getContentResolver().delete(first.getUri(), orSelection, args));
    Program stored = new Program();
    stored.setId("second");
    // second keeps its title, so neither the update nor the delete reached its row.
    assertEquals("Second", stored.<Program>read(context, false).getTitle());

    assertTrue(second.delete(context));
    // After the delete, update has to write the row anew, and read then finds it.
    second.update(context);
    Program again = new Program();
    again.setId("second");
    assertNotNull(again.read(context, false));
  }

  @Test
  public void episodesWithoutAProgramCompareByTheirId() {
    // No program is set on these episodes, so equality rests on the id strings alone.
    Episode episode = new Episode();
    episode.setId("104-4001");
    Episode same = new Episode();
    same.setId("104-4001");
    Episode other = new Episode();
    other.setId("104-4002");
    assertTrue(episode.equals(same));
    assertFalse(episode.equals(other));
  }
}
