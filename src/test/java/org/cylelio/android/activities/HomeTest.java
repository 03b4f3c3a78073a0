package org.cylelio.android.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.cylelio.android.AppHost;
import org.cylelio.android.R;
import org.cylelio.android.fragments.ListenFragment;
import org.cylelio.android.fragments.NoConnectionFragment;
import org.cylelio.android.models.Program;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's programs (J5), the schedule (J4) and Home offline (J20), from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
  private Application app;

  @Before
  public void setUp() {
    app = AppHost.setUp();
  }

  @Test
  public void scheduleListsTodaysProgramInstances() {
    MainActivity main = launch().get();
    click(main.findViewById(R.id.listen_schedule));
    ScheduleActivity schedule = open(main, ScheduleActivity.class);
    RecyclerView rows = schedule.findViewById(R.id.recyclerview);
    assertTrue(AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 8 && rows.getChildCount() > 0));
    // the stand-in's daily slots, in the order they start
    String[] titles = {"Night Jazz", "Morning Desk", "City Hall Hour", "Field Notes", "Weekend Kitchen",
        "City Hall Hour", "Morning Desk", "Night Jazz"};
    for (int i = 0; i < rows.getChildCount(); i++) {
      assertEquals(titles[i], ((TextView) rows.getChildAt(i).findViewById(R.id.program_title)).getText());
    }
  }

  @Test
  public void offlineHomeShowsNoConnectionUntilTheConnectionReturns() {
    AppHost.stopServer();
    AppHost.setOnline(false);
    MainActivity main = launch().get();
    assertTrue(AppHost.waitFor(() -> screen(main) instanceof NoConnectionFragment));
    assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.no_internet_snackbar).getVisibility() == View.VISIBLE));

    AppHost.startServer();
    AppHost.setOnline(true);
    assertTrue(AppHost.waitFor(() -> screen(main) instanceof ListenFragment));
    GridView programs = main.findViewById(R.id.demand_program_grid_view);
    assertTrue(AppHost.waitFor(() -> programs.getChildCount() == 5));
    assertEquals(View.GONE, main.findViewById(R.id.no_internet_snackbar).getVisibility());
  }

  @Test
  public void failedProgramInstancesAnswerShowsNothingOnAir() {
    AppHost.stopServer();
    MainActivity main = launch().get();
    TextView title = main.findViewById(R.id.no_live_program_title);
    assertTrue(AppHost.waitFor(() -> app.getString(R.string.live_program_not_available).contentEquals(title.getText())));
    assertEquals(View.VISIBLE, main.findViewById(R.id.no_live_program_warning).getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.play_btn_image_view).getVisibility());
  }

  private ActivityController<MainActivity> launch() {
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    return Robolectric.buildActivity(MainActivity.class, launcher).setup();
  }

  private static Fragment screen(MainActivity main) {
    return main.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  /** The activity that the given one has just started, created and shown. */
  private static <T extends Activity> T open(Activity from, Class<T> type) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** A tap; ButterKnife takes the next one only after the main looper has run. */
  private static void click(View view) {
    view.performClick();
    shadowOf(getMainLooper()).idle();
  }
}
