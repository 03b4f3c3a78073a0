package org.cylelio.android.database;

import android.content.Context;
import android.database.Cursor;

import org.cylelio.android.database.tables.ProgramTable;
import org.cylelio.android.models.Program;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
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
    assertTrue(program.getDBKey() > 0);

    Program stored = new Program();
    stored.setId("radio-hour");
    stored.read(context, false);
    assertEquals("Radio Hour", stored.getTitle());
    assertEquals("radiohour", stored.getChannel());

    Cursor cursor = context.getContentResolver().query(
        DBUtils.getContentUri(ProgramTable.PATH), null, null, null, null);
    assertEquals(1, cursor.getCount());
    cursor.close();
  }
}
