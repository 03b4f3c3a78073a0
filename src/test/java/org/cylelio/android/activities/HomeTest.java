/*
 * Drives MainActivity from the package's launch intent under Robolectric, with AppHost setting up
 * the application and its station server before each test and tearing them down after. A tap is
 * followed by taking the intent the current activity started and building that activity by hand,
 * and background loads are awaited by polling views with AppHost.waitFor. The first test spans two
 * launches of Home that share app storage, so the programs and the recently listened entry written
 * by the first launch are what the second, server-less launch shows. The other tests stop the
 * server or take the network away before launching, to reach the offline and unreachable screens.
 */
package org.cylelio.android.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.cylelio.android.AppHost;
import org.cylelio.android.R;
import org.cylelio.android.adapters.EpisodesAdapter;
import org.cylelio.android.adapters.RecentListenedAdapter;
import org.cylelio.android.fragments.ListenFragment;
import org.cylelio.android.fragments.NoConnectionFragment;
import org.cylelio.android.fragments.SavedEpisodesFragment;
import org.cylelio.android.models.Program;
import org.cylelio.android.utils.WburSharedPreferences;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's programs, the schedule and Home offline, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
  /**
   * Grid order of Home's programs; the first test compares both launches' grids with the whole
   * list, so the child count of 5 it waits for must match this size.
   */
  private static final List<String> PROGRAMS =
      Arrays.asList("Morning Desk", "City Hall Hour", "Weekend Kitchen", "Field Notes", "Night Jazz");
  /**
   * Set afresh in setUp for each test; gives the launch intent, string resources and the shared
   * preferences.
   */
  private Application app;

  @Before
  public void setUp() {
    app = AppHost.setUp();
  }

  @After
  public void tearDown() throws ReflectiveOperationException {
    AppHost.tearDown();
  }

  @Test
  public void programsFromTheServerThenStoredAndRecentlyListenedOpenTheirProgram() {
    // the first start has nothing stored: the grid fills from /properties, nothing listened yet
    ActivityController<MainActivity> home = launch();
    // The grid fills in the background, so its child count is polled; the boolean from waitFor is
    // asserted so a timeout fails here rather than at the title comparison.
    MainActivity main = home.get();
    GridView grid = main.findViewById(R.id.demand_program_grid_view);
    assertTrue(AppHost.waitFor(() -> grid.getChildCount() == 5));
    assertEquals(PROGRAMS, titles(grid));
    // With nothing listened yet, the recently listened heading stays hidden.
    assertEquals(View.GONE, main.findViewById(R.id.recent_listened_text_view).getVisibility());
    // a tap opens the program; playing its episode makes it recently listened
    click(grid.getChildAt(3).findViewById(R.id.program_view));
    ProgramActivity program = open(main, ProgramActivity.class);
    assertEquals("FIELD NOTES", text(program.getWindow().getDecorView(), R.id.toolbar_title));
    RecyclerView episodes = program.findViewById(R.id.episode_recycler_view);
    // PARTICULAR_ITEM_VIEW_COUNT rows come before the episodes, so that count is the adapter
    // position of the first episode row.
    int first = EpisodesAdapter.PARTICULAR_ITEM_VIEW_COUNT;
    assertTrue(AppHost.waitFor(() -> {
      // Scrolling inside the poll makes the list lay out and bind that position; until a holder is
      // bound there, findViewHolderForAdapterPosition returns null and the instanceof check is
      // false.
      episodes.scrollToPosition(first);
      return episodes.findViewHolderForAdapterPosition(first) instanceof EpisodesAdapter.EpisodeItemViewHolder;
    }));
    click(episodes.findViewHolderForAdapterPosition(first).itemView.findViewById(R.id.episode_item_view));
    // Building the now-playing screen is the play that the second launch's recently listened row
    // depends on.
    open(program, StreamingActivity.class);
    // The first Home is destroyed before the relaunch, so the second launch starts only from what
    // was stored.
    home.pause().stop().destroy();

    // the next start, with the station unreachable: the stored programs, and the one listened to
    AppHost.stopServer();
    ActivityController<MainActivity> next = launch();
    MainActivity again = next.get();
    GridView stored = again.findViewById(R.id.demand_program_grid_view);
    assertTrue(AppHost.waitFor(() -> stored.getChildCount() == 5));
    assertEquals(PROGRAMS, titles(stored));
    RecyclerView recent = again.findViewById(R.id.recent_listened_recycler_view);
    // Exactly one entry: the Field Notes episode played above.
    assertTrue(AppHost.waitFor(() -> recent.getChildCount() == 1));
    assertEquals(View.VISIBLE, again.findViewById(R.id.recent_listened_text_view).getVisibility());
    // The recent row's image opens the same program as the grid cell did.
    click(recent.getChildAt(0).findViewById(R.id.episode_image_view));
    assertEquals("FIELD NOTES", text(open(again, ProgramActivity.class).getWindow().getDecorView(), R.id.toolbar_title));

    // the word "and" in a title shows as "&", the same letters inside a word stay
    Program desk = (Program) stored.getAdapter().getItem(0);
    desk.setTitle("Sandy and Brandon");
    ((BaseAdapter) stored.getAdapter()).notifyDataSetChanged();
    assertTrue(AppHost.waitFor(() -> "Sandy & Brandon".equals(titles(stored).get(0))));
    // a recently listened program without an image URL shows no picture, also in a row that showed one
    Program bare = (Program) stored.getAdapter().getItem(1);
    // Cell 1's program, stored with no image URL as a second recently listened entry.
    bare.setImageUrl(null);
    WburSharedPreferences.getInstance(app).addRecentListenedPrograms(bare);
    AppHost.startServer();
    // The server is back and a pause/resume makes Home reload its recent list; row 1 must get its
    // picture, which loads in the background.
    next.pause().resume();
    assertTrue(AppHost.waitFor(() -> recent.getChildCount() == 2
        && ((ImageView) recent.getChildAt(1).findViewById(R.id.episode_image_view)).getDrawable() != null));
    // The entry just added is row 0, so the list puts the newest first.
    assertNull(((ImageView) recent.getChildAt(0).findViewById(R.id.episode_image_view)).getDrawable());
    // Rebinding the row that already shows a picture with position 0's program must clear the
    // picture rather than keep the old one.
    RecyclerView.ViewHolder shown = recent.getChildViewHolder(recent.getChildAt(1));
    ((RecentListenedAdapter) recent.getAdapter()).onBindViewHolder((RecentListenedAdapter.ViewHolder) shown, 0);
    assertNull(((ImageView) shown.itemView.findViewById(R.id.episode_image_view)).getDrawable());
  }

  @Test
  public void scheduleListsTodaysProgramInstances() {
    MainActivity main = launch().get();
    click(main.findViewById(R.id.listen_schedule));
    ScheduleActivity schedule = open(main, ScheduleActivity.class);
    RecyclerView rows = schedule.findViewById(R.id.recyclerview);
    // Waits for all 8 schedule items and for at least one laid-out row before reading titles.
    assertTrue(AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 8 && rows.getChildCount() > 0));
    // the stand-in's daily slots, in the order they start
    String[] titles = {"Night Jazz", "Morning Desk", "City Hall Hour", "Field Notes", "Weekend Kitchen",
        "City Hall Hour", "Morning Desk", "Night Jazz"};
    // Bounded by the laid-out rows, which can be fewer than the 8 items, so only the visible rows
    // are compared.
    for (int i = 0; i < rows.getChildCount(); i++) {
      assertEquals(titles[i], ((TextView) rows.getChildAt(i).findViewById(R.id.program_title)).getText());
    }
  }

  @Test
  public void offlineHomeShowsNoConnectionUntilTheConnectionReturns() {
    // Server and network both gone: Home replaces its screen with the no-connection page and shows
    // the snackbar.
    AppHost.stopServer();
    AppHost.setOnline(false);
    MainActivity main = launch().get();
    assertTrue(AppHost.waitFor(() -> screen(main) instanceof NoConnectionFragment));
    assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.no_internet_snackbar).getVisibility() == View.VISIBLE));

    AppHost.startServer();
    AppHost.setOnline(true);
    // With both back, the listen page returns, fills its grid and hides the snackbar.
    assertTrue(AppHost.waitFor(() -> screen(main) instanceof ListenFragment));
    GridView programs = main.findViewById(R.id.demand_program_grid_view);
    assertTrue(AppHost.waitFor(() -> programs.getChildCount() == 5));
    assertEquals(View.GONE, main.findViewById(R.id.no_internet_snackbar).getVisibility());

    // offline again, Home keeps its programs and offers the saved episodes
    AppHost.setOnline(false);
    View goToSaved = main.findViewById(R.id.go_to_saved_episodes_button);
    assertTrue(AppHost.waitFor(() -> goToSaved.getVisibility() == View.VISIBLE));
    assertEquals(app.getString(R.string.live_no_connection_title), text(main.getWindow().getDecorView(), R.id.no_live_program_title));
    click(goToSaved);
    assertTrue(AppHost.waitFor(() -> screen(main) instanceof SavedEpisodesFragment));
  }

  @Test
  public void unreachableStationShowsNothingOnAirAndAnEmptySchedule() {
    // The server is down but the device is online, so the live area shows the not-available
    // message and hides the play button.
    AppHost.stopServer();
    MainActivity main = launch().get();
    TextView title = main.findViewById(R.id.no_live_program_title);
    assertTrue(AppHost.waitFor(() -> app.getString(R.string.live_program_not_available).contentEquals(title.getText())));
    assertEquals(View.VISIBLE, main.findViewById(R.id.no_live_program_warning).getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.play_btn_image_view).getVisibility());

    click(main.findViewById(R.id.listen_schedule));
    ScheduleActivity schedule = open(main, ScheduleActivity.class);
    // Waiting for the loaders to finish keeps the empty-count check from passing on the adapter's
    // initial empty state; the screen must also stay open.
    assertTrue(AppHost.waitFor(() -> !schedule.getSupportLoaderManager().hasRunningLoaders()));
    assertEquals(0, ((RecyclerView) schedule.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    assertFalse(schedule.isFinishing());
  }

  private ActivityController<MainActivity> launch() {
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // setup runs create, start and resume, so the returned Home is already on screen.
    return Robolectric.buildActivity(MainActivity.class, launcher).setup();
  }

  /**
   * Reads only the laid-out cells, from each cell's name view.
   */
  private static List<String> titles(GridView grid) {
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < grid.getChildCount(); i++) {
      titles.add(text(grid.getChildAt(i), R.id.name_text_view));
    }
    return titles;
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /**
   * Whichever fragment currently fills Home's container.
   */
  private static Fragment screen(MainActivity main) {
    return main.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  /** The activity that the given one has just started, created and shown. */
  private static <T extends Activity> T open(Activity from, Class<T> type) {
    // Taking the next started intent removes it from the shadow's queue, so each call sees the
    // latest start; the class check fails clearly on a wrong screen before the activity is built
    // with that intent and its extras.
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** A tap; ButterKnife takes the next one only after the main looper has run. */
  private static void click(View view) {
    view.performClick();
    // Runs what the tap posted to the main looper before the next step.
    shadowOf(getMainLooper()).idle();
  }
}
