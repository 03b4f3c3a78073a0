/*
 * Drives the app's launcher activity under Robolectric, with AppHost preparing the application
 * before each test and undoing it after. Each test resolves the package's launch intent, checks
 * that it names MainActivity, and builds that activity through its full lifecycle. The first test
 * checks what start-up leaves behind and what Home shows, polling with AppHost.waitFor because the
 * programs and the on-air text arrive asynchronously. The second test walks the navigation menu
 * entry by entry. It matches each entry to the fragment in the container, or to the browser intent
 * started for the entry that has no screen.
 */
package org.cylelio.android.activities;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.cylelio.android.AppHost;
import org.cylelio.android.R;
import org.cylelio.android.application.WburApplication;
import org.cylelio.android.fragments.HistoryFragment;
import org.cylelio.android.fragments.ListenFragment;
import org.cylelio.android.fragments.SavedEpisodesFragment;
import org.cylelio.android.fragments.SettingsFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private Application app;

  @Before
  public void setUp() {
    app = AppHost.setUp();
  }

  @After
  public void tearDown() throws ReflectiveOperationException {
    AppHost.tearDown();
  }

  /**
   * Asserting the launcher's component first means a manifest change that routes the launch
   * elsewhere fails here, instead of MainActivity being built from an unrelated intent.
   */
  private MainActivity launch() {
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
    return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
  }

  /**
   * The fragment in R.id.container is the screen currently shown, compared after each menu pick.
   */
  private Fragment current(MainActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  @Test
  public void startShowsHomeWithProgramsAndTheProgramOnAir() {
    // WburApplication.onCreate ran whole: the bus is its last step, the daily check is scheduled
    assertNotNull(WburApplication.BUS);
    AppHost.waitFor(() -> shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm() != null);

    MainActivity activity = launch();
    assertTrue(current(activity) instanceof ListenFragment);
    GridView programs = activity.findViewById(R.id.demand_program_grid_view);
    // This wait's result is ignored, so the assertEquals that follows is what fails if the five
    // programs never arrive.
    AppHost.waitFor(() -> programs.getAdapter().getCount() == 5);
    assertEquals(5, programs.getAdapter().getCount());
    TextView onAir = activity.findViewById(R.id.detail_text_view);
    assertTrue(AppHost.waitFor(() -> onAir.getText().toString().startsWith("On air until")));
  }

  @Test
  public void menuShowsEachScreenAndNewsOpensTheBrowser() {
    MainActivity activity = launch();
    String[] items = app.getResources().getStringArray(R.array.nav_drawer_items);
    // Positions match the entries of nav_drawer_items, and null marks the entry that opens a
    // browser instead of a fragment, so reordering that array needs the same change here.
    Class<?>[] screens = {ListenFragment.class, SavedEpisodesFragment.class, HistoryFragment.class, null,
        SettingsFragment.class};
    for (int i = 0; i < items.length; i++) {
      activity.findViewById(R.id.home_image_view).performClick();
      Dialog menu = ShadowDialog.getLatestDialog();
      assertTrue(menu.isShowing());
      ListView list = menu.findViewById(R.id.nav_list_view);
      // The dialog's list is laid out asynchronously, so the row to click may not exist until the
      // child count reaches the number of entries.
      AppHost.waitFor(() -> list.getChildCount() == items.length);
      list.getChildAt(i).performClick();
      AppHost.waitFor(() -> !menu.isShowing());
      if (screens[i] == null) {
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
      } else {
        assertTrue(items[i] + " " + current(activity), screens[i].isInstance(current(activity)));
      }
    }
  }
}
