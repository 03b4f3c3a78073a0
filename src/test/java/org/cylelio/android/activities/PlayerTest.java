/*
 * Exercises playback end to end from the launcher: the live stream across a schedule boundary, the
 * foreground notification's actions, the sleep timer and a stream that fails. Each test launches
 * Home through launchHome and follows the activities that get started with open. It runs the
 * started services with AppHost.runStartedServices and reads the player's state from the
 * AudioPlayerService fetched in setUp. Time moves by idling the main looper in small steps, with
 * short real sleeps so the player's own threads keep up; play, barsMove and the sleep-timer loop
 * depend on that. tearDown resets the station clock before AppHost.tearDown.
 */
package org.cylelio.android.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.cylelio.android.AppHost;
import org.cylelio.android.R;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.ScheduledProgram;
import org.cylelio.android.net.RestClient;
import org.cylelio.android.services.AudioPlayerService;
import org.cylelio.android.utils.DateUtils;
import org.cylelio.android.views.ConfirmationDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live stream, the player's notification and the sleep timer, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
  private Application app;
  /**
   * The launched Home's controller, kept so the live-stream test can pause and resume it around
   * the change of station clock.
   */
  private ActivityController<MainActivity> home;
  /**
   * The one player service instance, whose state the tests read directly instead of through the
   * screens.
   */
  private AudioPlayerService player;

  @Before
  public void setUp() {
    app = AppHost.setUp();
    player = (AudioPlayerService) AppHost.service(AudioPlayerService.class);
  }

  @After
  public void tearDown() throws ReflectiveOperationException {
    // Resetting the station clock first keeps a clock set by one test from leaking into the next.
    AppHost.setStationClock(null, 0);
    AppHost.tearDown();
  }

  @Test
  public void liveStreamPlaysTheProgramOnAirUntilTheNextOne() throws Exception {
    MainActivity main = launchHome();
    // back on Home, the station's clock will read 17:00, the end of Weekend Kitchen's slot, 25 s from now
    home.pause();
    // Drops the milliseconds and adds 25 s, so the slot ends on a whole second: 1000123456 ms
    // becomes 1000123 s, plus 25 gives 1000148 s, that is 1000148000 ms.
    long end = (System.currentTimeMillis() / 1000 + 25) * 1000;
    AppHost.setStationClock(LocalTime.of(17, 0), end);
    // The wait that follows expects the resumed Home to show the end just set.
    home.resume();
    assertTrue(AppHost.waitFor(() -> onAir(end).equals(text(main, R.id.detail_text_view))));
    click(main.findViewById(R.id.play_btn_image_view));
    StreamingActivity nowPlaying = open(main, StreamingActivity.class);
    // The click only records the service start; running it here is what creates the player that
    // the next assertions poll.
    AppHost.runStartedServices();
    // ExoPlayer plays the live stream: the position counts up, Home's equalizer moves
    assertTrue(play(() -> player.isPlayerPlaying()));
    assertEquals("Weekend Kitchen", text(nowPlaying, R.id.episode_title_text));
    assertEquals(app.getString(R.string.live_stream), text(nowPlaying, R.id.program_title_text));
    assertEquals(onAir(end), text(nowPlaying, R.id.episode_date_text));
    String position = text(nowPlaying, R.id.progress_bar_text_start);
    // The position shown is captured once, and the test waits until the screen shows something
    // else, which proves it counts up.
    assertTrue(play(() -> !position.equals(text(nowPlaying, R.id.progress_bar_text_start))));
    assertEquals(app.getString(R.string.streaming_live), text(nowPlaying, R.id.progress_bar_text_end));
    ImageView button = nowPlaying.findViewById(R.id.play_pause);
    ImageView homeButton = main.findViewById(R.id.play_btn_image_view);
    assertTrue(shows(button, R.drawable.btn_player_stop) && shows(homeButton, R.drawable.btn_home_stop));
    View equalizer = main.findViewById(R.id.equalizer_view);
    assertTrue(equalizer.isShown() && barsMove(equalizer));

    // now-playing's button pauses and plays again, still within the slot
    click(button);
    // click has already idled the main looper, so the pause can be checked at once, without
    // polling.
    assertFalse(player.isPlayerPlaying());
    assertEquals(app.getString(R.string.press_play_to_resume), text(nowPlaying, R.id.progress_bar_text_end));
    assertTrue(shows(button, R.drawable.btn_player_play) && !barsMove(equalizer));
    click(button);
    assertTrue(play(() -> player.isPlayerPlaying()));
    // The pause-and-play cycle must finish inside the slot, or the switch to the next program
    // below would not be tested.
    assertTrue(System.currentTimeMillis() < end);
    // the slot ends: now-playing and Home show the next program
    while (System.currentTimeMillis() <= end) {
      play(() -> System.currentTimeMillis() > end);
    }
    assertTrue(play(() -> "City Hall Hour".equals(text(nowPlaying, R.id.episode_title_text))));
    // The next program's slot is taken as two hours long, so its on-air text uses end plus 7200000
    // ms.
    long next = end + Duration.ofHours(2).toMillis();
    assertEquals(onAir(next), text(nowPlaying, R.id.episode_date_text));
    assertTrue(play(() -> onAir(next).equals(text(main, R.id.detail_text_view))));

    // Home's button stops the stream
    click(homeButton);
    assertFalse(player.isPlayerPlaying());
    assertTrue(shows(homeButton, R.drawable.btn_home_play) && !barsMove(equalizer));
  }

  @Test
  public void notificationActionsControlThePlayer() throws Exception {
    MainActivity main = launchHome();
    GridView programs = main.findViewById(R.id.demand_program_grid_view);
    assertTrue(AppHost.waitFor(() -> programs.getChildCount() == 5));
    click(programs.getChildAt(0).findViewById(R.id.program_view));
    ProgramActivity program = open(main, ProgramActivity.class);
    RecyclerView episodes = program.findViewById(R.id.episode_recycler_view);
    assertTrue(AppHost.waitFor(() -> firstEpisodeRow(episodes) != null));
    click(firstEpisodeRow(episodes));
    StreamingActivity nowPlaying = open(program, StreamingActivity.class);
    AppHost.runStartedServices();
    // Playing past the first second gives the rewind below something to go back from, and lets it
    // be told apart by the under-500 ms check.
    assertTrue(play(() -> player.produceStatus().getCurrentPositionMillis() > 1000));
    Episode first = player.getEpisode();

    action(R.string.pause).send();
    assertTrue(AppHost.waitFor(() -> !player.isPlayerPlaying()));
    action(R.string.play).send();
    assertTrue(AppHost.waitFor(() -> player.isPlayerPlaying()));
    action(R.string.rewind).send();
    // Rewinding 15 s from just over a second lands at the start, hence the position under 500 ms.
    assertTrue(AppHost.waitFor(() -> player.produceStatus().getCurrentPositionMillis() < 500));
    // 15 s on is past the end of this short episode: the next one in the queue plays
    action(R.string.fastForward).send();
    assertTrue(AppHost.waitFor(() -> !first.equals(player.getEpisode())));
    assertTrue(play(() -> player.isPlayerPlaying()));
    assertEquals(player.getEpisode().getHeadline(), text(nowPlaying, R.id.episode_title_text));
    action(R.string.stop).send();
    // Stop ends both the service, which stops itself, and the now-playing screen.
    assertTrue(AppHost.waitFor(() -> shadowOf(player).isStoppedBySelf() && nowPlaying.isFinishing()));
  }

  @Test
  public void sleepTimerPausesThePlayerAtZero() throws Exception {
    MainActivity main = launchHome();
    click(main.findViewById(R.id.play_btn_image_view));
    StreamingActivity nowPlaying = open(main, StreamingActivity.class);
    AppHost.runStartedServices();
    assertTrue(play(() -> player.isPlayerPlaying()));

    SleepTimerActivity timer = openSleepTimer(nowPlaying);
    // The timer screen starts at 30:00, and each plus or minus step is five minutes, so 30 becomes
    // 35 and then 30 again.
    assertEquals("30:00", text(timer, R.id.timer_count_mins) + ":" + text(timer, R.id.timer_count_secs));
    click(timer.findViewById(R.id.plus_button));
    assertEquals("35", text(timer, R.id.timer_count_mins));
    click(timer.findViewById(R.id.minus_button));
    assertEquals("30", text(timer, R.id.timer_count_mins));
    click(timer.findViewById(R.id.start_stop_button));
    assertEquals(app.getString(R.string.sleep_timer_stop), text(timer, R.id.start_stop_button));
    // Three seconds of looper time let the started timer close its screen and let now-playing show
    // the countdown. The pattern allows for a few seconds having ticked, so 29:5x is accepted as
    // well as 30:00.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertTrue(timer.isFinishing());
    TextView countdown = nowPlaying.findViewById(R.id.timer_countdown);
    assertEquals(View.VISIBLE, countdown.getVisibility());
    assertTrue(countdown.getText().toString().matches("(30:00|29:5\\d)"));

    timer = openSleepTimer(nowPlaying);
    // Pressing start_stop while the timer runs stops it, which hides the countdown on now-playing.
    click(timer.findViewById(R.id.start_stop_button));
    assertEquals(View.INVISIBLE, countdown.getVisibility());
    // Five steps of five minutes each take 30:00 down to 5:00.
    for (int i = 0; i < 5; i++) {
      click(timer.findViewById(R.id.minus_button));
    }
    assertEquals("5:00", text(timer, R.id.timer_count_mins) + ":" + text(timer, R.id.timer_count_secs));
    // Closing without starting leaves the 5:00 setting, which the next opening starts from.
    click(timer.findViewById(R.id.close_button));

    timer = openSleepTimer(nowPlaying);
    click(timer.findViewById(R.id.start_stop_button));
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertTrue(countdown.getText().toString().matches("(5:00|4:5\\d)"));
    // the countdown runs down, a second a tick, until the player pauses at zero (the service ticks on
    // its own thread: a short real pause lets it keep up)
    for (int tick = 0; tick < 600 && countdown.getVisibility() == View.VISIBLE; tick++) {
      shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
      Thread.sleep(20);
    }
    assertEquals(View.INVISIBLE, countdown.getVisibility());
    assertTrue(AppHost.waitFor(() -> !player.isPlayerPlaying()));
    // a progress tick sent just before the pause may still show "Live"; the next one shows the pause
    assertTrue(AppHost.waitFor(() -> {
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
      return app.getString(R.string.press_play_to_resume).equals(text(nowPlaying, R.id.progress_bar_text_end));
    }));
  }

  @Test
  public void failedStreamsAnswerShowsThePlaybackError() {
    MainActivity main = launchHome();
    // Stopping the server before the tap makes the stream request fail, so the error dialog is
    // expected instead of playback.
    AppHost.stopServer();
    click(main.findViewById(R.id.play_btn_image_view));
    StreamingActivity nowPlaying = open(main, StreamingActivity.class);
    AppHost.runStartedServices();
    assertTrue(AppHost.waitFor(() -> nowPlaying.getSupportFragmentManager()
        .findFragmentByTag("streamingErrorDialog") != null));
    ConfirmationDialog error = (ConfirmationDialog) nowPlaying.getSupportFragmentManager()
        .findFragmentByTag("streamingErrorDialog");
    assertEquals(app.getString(R.string.streaming_error_dialog_title), error.titleView.getText().toString());
    // After the error the player service has stopped itself.
    assertTrue(shadowOf(player).isStoppedBySelf());
  }

  /**
   * Keeps the controller in home and waits for the on-air text, so every test starts with Home's
   * schedule loaded.
   */
  private MainActivity launchHome() {
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    home = Robolectric.buildActivity(MainActivity.class, launcher).setup();
    TextView onAir = home.get().findViewById(R.id.detail_text_view);
    assertTrue(AppHost.waitFor(() -> onAir.getText().toString().startsWith("On air until")));
    return home.get();
  }

  /** The activity that the given one has just started, created and shown. */
  private static <T extends Activity> T open(Activity from, Class<T> type) {
    // Robolectric's getNextStartedActivity takes the intent off the started queue, so each started
    // activity can be opened only once. The component check catches a tap that started a different
    // screen.
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  private static SleepTimerActivity openSleepTimer(StreamingActivity nowPlaying) {
    click(nowPlaying.findViewById(R.id.sleep_timer_button));
    // Half a second of looper time passes after the tap before the started intent is read.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    return open(nowPlaying, SleepTimerActivity.class);
  }

  /** A tap; ButterKnife takes the next one only after the main looper has run. */
  private static void click(View view) {
    view.performClick();
    shadowOf(getMainLooper()).idle();
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Lets the player's time pass, a tenth of a second at a time, until the condition holds (a minute of it at most). */
  private static boolean play(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 600; i++) {
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(20);
      if (condition.call()) {
        return true;
      }
    }
    return false;
  }

  /** "On air until" the end, as the app rounds it up to five minutes. */
  private String onAir(long end) {
    // Integer arithmetic rounds up to the next multiple of 300000 ms. For example, 1000148000 +
    // 299999 = 1000447999; dividing by 300000 gives 3334, and 3334 × 300000 = 1000200000. An exact
    // multiple such as 900000 stays as it is.
    Date rounded = new Date((end + 299999) / 300000 * 300000);
    // The time is formatted in the default locale and lowercased, since the on-air string is
    // compared with the screen's text exactly.
    return app.getString(R.string.on_air, new SimpleDateFormat("h:mm a", Locale.getDefault()).format(rounded).toLowerCase());
  }

  private static boolean shows(ImageView view, int drawable) {
    // Compares the resource id Robolectric records for the drawable, not its pixels.
    return shadowOf(view.getDrawable()).getCreatedFromResId() == drawable;
  }

  /** Whether the equalizer's bars, drawn now and a tenth of a second later, have moved. */
  private static boolean barsMove(View equalizer) {
    Bitmap before = bars(equalizer);
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    // Bitmap.sameAs compares pixels, so any redraw of the bars in the tenth of a second counts as
    // movement.
    return !before.sameAs(bars(equalizer));
  }

  private static Bitmap bars(View equalizer) {
    // Bitmap.createBitmap throws for a zero width or height, so the equalizer must already be laid
    // out.
    Bitmap bitmap = Bitmap.createBitmap(equalizer.getWidth(), equalizer.getHeight(), Bitmap.Config.ARGB_8888);
    equalizer.draw(new Canvas(bitmap));
    return bitmap;
  }

  /** The action of that title on the player's notification. */
  private android.app.PendingIntent action(int title) {
    // Uses the notification most recently passed to startForeground, matching each action's title
    // against the resource string.
    Notification notification = shadowOf(player).getLastForegroundNotification();
    for (Notification.Action action : notification.actions) {
      if (app.getString(title).contentEquals(action.title)) {
        return action.actionIntent;
      }
    }
    throw new AssertionError("no action " + app.getString(title));
  }

  private static View firstEpisodeRow(RecyclerView episodes) {
    // Children without an episode_item_view are skipped, and null is returned until an episode row
    // is bound, which callers poll for.
    for (int i = 0; i < episodes.getChildCount(); i++) {
      View row = episodes.getChildAt(i).findViewById(R.id.episode_item_view);
      if (row != null) {
        return row;
      }
    }
    return null;
  }

}
