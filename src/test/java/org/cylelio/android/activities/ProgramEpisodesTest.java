/*
 * Drives a program's screen and its episodes from Home under Robolectric, against the server
 * AppHost starts with known data. setUp builds Home from the launch intent. openProgram taps a
 * Home tile and builds the ProgramActivity it starts, and goHome destroys that screen and resumes
 * Home, with homeInFront keeping Home's pause and resume paired. Screens started for a result are
 * built from the recorded intent kept in request, so returnResult can hand their result back. Time
 * passes through play, which idles the main looper in 50 ms steps, and through waitFor, which
 * repeats AppHost.waitFor up to three times.
 */
package org.cylelio.android.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.cylelio.android.AppHost;
import org.cylelio.android.PlaybackQueueManager;
import org.cylelio.android.R;
import org.cylelio.android.adapters.EpisodesAdapter;
import org.cylelio.android.database.DBUtils;
import org.cylelio.android.database.WburDatabaseManager;
import org.cylelio.android.models.DownloadStatus;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;
import org.cylelio.android.notification.CheckNewEpisodeService;
import org.cylelio.android.services.AudioPlayerService;
import org.cylelio.android.utils.IOUtils;
import org.cylelio.android.utils.ShiftTransformation;
import org.cylelio.android.utils.WburUtils;
import org.cylelio.android.views.ConfirmationDialog;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A program's screen and its episodes, from the launcher, on the stand-in server's data
 * (stubs/standin/station.txt): the list, playback with the queue, details, saving and
 * new-episode alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramEpisodesTest {
  private Application app;
  private ActivityController<MainActivity> home;
  private AudioPlayerService player;
  /**
   * The intent of the last screen started for a result, passed back by returnResult so the starter
   * can match the result. startForResult and startNowPlaying(Activity) set it;
   * startNowPlaying(Intent) leaves it unchanged.
   */
  private Intent request;
  /**
   * True while Home is resumed. openProgram pauses Home only then, so opening a second program
   * without goHome does not pause it twice.
   */
  private boolean homeInFront = true;
  /**
   * The last opened program screen's controller, which goHome destroys, so each goHome needs an
   * openProgram before it.
   */
  private ActivityController<ProgramActivity> program;

  @Before
  public void setUp() {
    app = AppHost.setUp();
    player = (AudioPlayerService) AppHost.service(AudioPlayerService.class);
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    home = Robolectric.buildActivity(MainActivity.class, launcher).setup();
  }

  @After
  public void tearDown() throws ReflectiveOperationException {
    AppHost.tearDown();
  }

  @Test
  public void programShowsItsCardAndEpisodesPageByPageOrFromItsFeed() {
    ProgramActivity screen = openProgram("Morning Desk");
    TextView card = screen.findViewById(R.id.description_text_view);
    assertEquals("News, weather and talk to start the day.", card.getText().toString());
    // page 1 of /stories: five stories with audio, newest first
    assertEquals("Snow expected by Friday", title(row(screen, 0)));
    assertEquals("School budget passes", title(row(screen, 2)));
    // reaching the end of the list loads page 2
    assertEquals("Farmers market opens", title(row(screen, 8)));

    ProgramActivity podcast = openProgram("Field Notes");
    assertEquals("The river trail", title(row(podcast, 0)));
    assertEquals("Winter camping", title(row(podcast, 3)));
    assertEquals(4 + 3, list(podcast).getAdapter().getItemCount());
    // a feed's empty duration counts 0 s; banners shifted by different amounts are cached apart
    assertEquals(0, WburUtils.getEpisodeDurationSecs(""));
    assertNotEquals(new ShiftTransformation(0.25).key(), new ShiftTransformation(0.5).key());
  }

  @Test
  public void unreachableServerShowsTheWarningAndRefreshReloads() {
    tile("City Hall Hour"); // Home's programs come from the server before it stops
    // The stop comes only after the tile lookup above, so Home's grid is already filled when the
    // server goes away.
    AppHost.stopServer();
    ProgramActivity screen;
    try {
      screen = openProgram("City Hall Hour");
      View warning = screen.findViewById(R.id.could_not_reach_server_warning);
      assertTrue(waitFor(() -> warning.isShown()));
    } finally {
      AppHost.startServer();
    }
    click(screen.findViewById(R.id.refresh_episodes_button));
    // The refresh reloads from the restarted server, so row 0 now holds its first episode.
    assertEquals("The mayor answers your questions", title(row(screen, 0)));
  }

  @Test
  public void playingAnEpisodeQueuesTheNextOnesWithControlsAndResume() {
    // The threads running before playback; the difference taken after the first second picks out
    // those started since, among them the one saving progress.
    Set<Thread> earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
    ProgramActivity screen = openProgram("Morning Desk");
    click(row(screen, 0).itemView.findViewById(R.id.episode_item_view));
    StreamingActivity nowPlaying = startNowPlaying(screen);
    TextView title = nowPlaying.findViewById(R.id.episode_title_text);
    // The list starts with the first title, and the watcher below appends a new title only when it
    // differs from the last one, so repeated sets of the same text count once.
    List<String> shown = new ArrayList<>(Collections.singletonList(title.getText().toString()));
    title.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
      @Override public void onTextChanged(CharSequence text, int start, int before, int count) { }
      @Override public void afterTextChanged(Editable text) {
        if (!text.toString().equals(shown.get(shown.size() - 1))) {
          shown.add(text.toString());
        }
      }
    });
    assertTrue(play(() -> position() >= 1000));
    Set<Thread> saving = new HashSet<>(Thread.getAllStackTraces().keySet());
    saving.removeAll(earlier);

    // pause and play
    click(nowPlaying.findViewById(R.id.play_pause));
    assertFalse(player.isPlayerPlaying());
    int paused = position();
    // A condition that is never true makes play run the full second; while paused, the position
    // may move less than 100 ms.
    play(() -> false, 1000);
    assertTrue(position() - paused < 100);
    click(nowPlaying.findViewById(R.id.play_pause));
    assertTrue(player.isPlayerPlaying());
    // skip back 15 s: to the start
    click(nowPlaying.findViewById(R.id.skip_backward));
    assertTrue(position() < paused);
    // seek to three quarters of the bar
    View bar = nowPlaying.findViewById(R.id.streaming_progressbar);
    // A down event and an up event at the same x, three quarters across, make the seek.
    touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 3 / 4);
    touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 3 / 4);
    assertTrue(position() >= 2500);
    // skip forward 15 s passes the end: the next queued episode plays, and at its end the next one
    // (the story without audio is not listed)
    click(nowPlaying.findViewById(R.id.skip_forward));
    // Three distinct titles mean two changes of episode: one from the skip, and one at the end of
    // the second episode.
    assertTrue(play(() -> shown.size() == 3));
    assertEquals(Arrays.asList("Snow expected by Friday", "Bridge repairs begin", "School budget passes"), shown);
    // the first episode's thread that saved its progress has ended with its player
    assertTrue(saving.stream().anyMatch(t -> t.getName().equals("SaveProgress")));
    assertTrue(waitFor(() -> saving.stream().noneMatch(t -> t.getName().equals("SaveProgress") && t.isAlive())));

    // close: the screen hands the episode back (it finishes when its collapse ends, an animation
    // that Robolectric's native graphics never runs); the equalizer icon brings it back
    click(nowPlaying.findViewById(R.id.close_button));
    // The close gives RESULT_OK with the playing episode's id, which returnResult then delivers to
    // the program screen.
    assertEquals(Activity.RESULT_OK, shadowOf(nowPlaying).getResultCode());
    assertEquals(player.getEpisode().getId(), shadowOf(nowPlaying).getResultIntent().getStringExtra("episodeId"));
    returnResult(screen, nowPlaying);
    View equalizer = screen.findViewById(R.id.equalizer_view);
    assertTrue(play(equalizer::isShown));
    click(equalizer);
    // The equalizer starts now-playing with a plain start, so it is read with
    // getNextStartedActivity and not the for-result variant.
    Intent again = shadowOf(screen).getNextStartedActivity();
    StreamingActivity back = Robolectric.buildActivity(StreamingActivity.class, again).setup().get();
    assertTrue(waitFor(() -> "School budget passes".equals(
        ((TextView) back.findViewById(R.id.episode_title_text)).getText().toString())));

    // a paused episode resumes where it was left when it is played again
    click(back.findViewById(R.id.play_pause));
    // The paused position of the third episode, which must be kept when that episode is played
    // again after another one.
    int left = position();
    assertTrue(left > 0);
    click(row(screen, 0).itemView.findViewById(R.id.episode_item_view));
    startNowPlaying(screen);
    assertTrue(play(() -> "Snow expected by Friday".equals(player.getEpisode().getHeadline()) && player.isPlayerPlaying()));
    click(row(screen, 2).itemView.findViewById(R.id.episode_item_view));
    startNowPlaying(screen);
    assertTrue(play(player::isPlayerPlaying));
    // Resuming may land slightly before the saved spot, so 100 ms of slack is allowed.
    assertTrue(position() >= left - 100);
  }

  @Test
  public void aProgramsQueueFetchesTheLaterPagesFromTheStation() {
    // The Program is taken from the extra the program screen was started with.
    Program program = openProgram("Morning Desk").getIntent().getParcelableExtra("program");
    // as the program's screen queues the episodes below the one played while it shows one page
    PlaybackQueueManager.getInstance().queueUpProgramEpisodes(program, new ArrayList<>(), 2);
    List<String> queued = new ArrayList<>();
    assertTrue(waitFor(() -> {
      // Each poll drains the queue until popNextEpisode returns null; episodes from later pages,
      // fetched in the background, turn up in later polls.
      for (Episode next; (next = PlaybackQueueManager.getInstance().popNextEpisode()) != null; ) {
        queued.add(next.getHeadline());
      }
      return queued.contains("Election day guide");
    }));
  }

  @Test
  public void anEpisodeThatCannotLoadShowsTheErrorDialog() {
    ProgramActivity screen = openProgram("Weekend Kitchen");
    EpisodesAdapter.EpisodeItemViewHolder row = row(screen, 0);
    // the story's audio file is missing on the server
    ContentValues missing = new ContentValues();
    missing.put("url", "http://127.0.0.1:8765/audio/missing.mp3");
    // The update is keyed on the episode's wbur_id, so only row 0's episode gets the url of a file
    // the server does not have.
    app.getContentResolver().update(DBUtils.getContentUri("episode_extensions"), missing,
        "wbur_id=?", new String[] {row.getEpisode().getId()});
    click(row.itemView.findViewById(R.id.episode_item_view));
    StreamingActivity nowPlaying = startNowPlaying(screen);

    assertTrue(play(() -> dialog(nowPlaying) != null));
    ConfirmationDialog dialog = dialog(nowPlaying);
    assertEquals(app.getString(R.string.streaming_error_dialog_title), dialog.titleView.getText().toString());
    // The error dialog's positive button finishes now-playing.
    click(dialog.getView().findViewById(R.id.positive_button));
    assertTrue(nowPlaying.isFinishing());
  }

  @Test
  public void episodeDetailsPlayPauseAndShare() {
    ProgramActivity screen = openProgram("Morning Desk");
    click(row(screen, 1).itemView.findViewById(R.id.more_info_text_view));
    // The details screen is started for a result, so its intent comes from
    // getNextStartedActivityForResult.
    Intent details = shadowOf(screen).getNextStartedActivityForResult().intent;
    EpisodeDetailActivity detail = Robolectric.buildActivity(EpisodeDetailActivity.class, details).setup().get();
    assertEquals("Bridge repairs begin", text(detail, R.id.episode_title));
    assertEquals("Two lanes close for the summer.", text(detail, R.id.description_text_view));
    assertEquals("00:04", text(detail, R.id.length_text_view));

    ImageView play = detail.findViewById(R.id.play_image_view);
    click(play);
    // The play button on details uses a plain start, which startNowPlaying(Intent) builds without
    // touching request.
    startNowPlaying(shadowOf(detail).getNextStartedActivity());
    assertTrue(play(player::isPlayerPlaying));
    assertEquals("Bridge repairs begin", player.getEpisode().getHeadline());
    // The icon switches to pause only once the player reports playing, hence the wait.
    assertTrue(waitFor(() -> shows(play, R.drawable.btn_home_pause)));
    click(play);
    assertFalse(player.isPlayerPlaying());
    assertTrue(shows(play, R.drawable.btn_home_play));

    click(detail.findViewById(R.id.share_text_view));
    Intent chooser = shadowOf(detail).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The share intent arrives wrapped in a chooser, inside its EXTRA_INTENT.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Bridge repairs begin"));

    // a last listen a week, or a month and some days, ago shows in weeks or months
    assertEquals("Listened 1 week ago", listened(details, new LocalDate().minusWeeks(1)));
    assertEquals("Listened 1 month ago", listened(details, new LocalDate().minusMonths(1).minusDays(3)));
  }

  /** What the details of the intent's episode say of its last listen on that day. */
  private static String listened(Intent details, LocalDate day) {
    // The episode is read from the intent, changed and put back, so the intent keeps this last
    // listen until the next call overwrites it; each call builds a fresh details screen from it.
    Episode episode = details.getParcelableExtra("episode");
    episode.setLastListenMillis(day.toDateTimeAtStartOfDay().getMillis());
    details.putExtra("episode", episode);
    return text(Robolectric.buildActivity(EpisodeDetailActivity.class, details).setup().get(), R.id.recent_listened_text_view);
  }

  @Test
  public void savingFromTheRowDetailsAndNowPlayingAndUnsavingADownloadAsks() throws Exception {
    ProgramActivity screen = openProgram("Field Notes");
    EpisodesAdapter.EpisodeItemViewHolder last = row(screen, 3);
    Episode episode = last.getEpisode();
    ImageView save = last.itemView.findViewById(R.id.save_status_image_button);
    // Saving from the row changes its icon, shows the saved toast and marks the stored episode as
    // saved.
    click(save);
    assertTrue(shows(save, R.drawable.btn_episodecell_saved));
    assertEquals(app.getString(R.string.saved_episode_toast), ShadowToast.getTextOfLatestToast());
    assertTrue(stored(episode).isSaved());

    // details: unsave and save again
    click(last.itemView.findViewById(R.id.more_info_text_view));
    EpisodeDetailActivity detail = Robolectric.buildActivity(EpisodeDetailActivity.class,
        shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
    ImageView detailSave = detail.findViewById(R.id.save_status_image_button);
    assertTrue(shows(detailSave, R.drawable.btn_episodecell_saved));
    click(detailSave);
    assertTrue(shows(detailSave, R.drawable.btn_episodecell_save));
    assertFalse(stored(episode).isSaved());
    click(detailSave);
    assertTrue(stored(episode).isSaved());

    // now-playing: unsave and save again
    click(last.itemView.findViewById(R.id.episode_item_view));
    StreamingActivity nowPlaying = startNowPlaying(screen);
    TextView saveText = nowPlaying.findViewById(R.id.save_text);
    assertTrue(waitFor(() -> app.getString(R.string.saved).equals(saveText.getText().toString())));
    click(nowPlaying.findViewById(R.id.save_view));
    assertEquals(app.getString(R.string.save), saveText.getText().toString());
    assertEquals(app.getString(R.string.unsaved_episode_toast), ShadowToast.getTextOfLatestToast());
    click(nowPlaying.findViewById(R.id.save_view));
    assertEquals(app.getString(R.string.saved), saveText.getText().toString());

    // once downloaded, unsaving asks first, then deletes the file
    File file = IOUtils.getEpisodeAudioFile(app, episode.getFileName("mp3"));
    Files.write(file.toPath(), new byte[] {1, 2, 3});
    episode.setLocalFileName(file.getPath());
    episode.setDownloadStatus(DownloadStatus.LOCAL);
    episode.update(app);
    // For a downloaded episode, unsaving opens a confirmation first; the negative button keeps
    // both the file and the saved mark.
    click(save);
    ConfirmationDialog ask = asked(screen);
    assertEquals(app.getString(R.string.dialog_unsave_episode_title), ask.titleView.getText().toString());
    click(ask.getView().findViewById(R.id.negative_button));
    assertTrue(file.exists() && stored(episode).isSaved());
    click(save);
    ask = asked(screen);
    click(ask.getView().findViewById(R.id.positive_button));
    // The positive button starts the service that deletes the file, and running it here lets the
    // wait see the file gone and the status set back to REMOTE_ONLY.
    AppHost.runStartedServices();
    assertTrue(waitFor(() -> !file.exists() && stored(episode).getDownloadStatus() == DownloadStatus.REMOTE_ONLY));
    assertFalse(stored(episode).isSaved());
    assertTrue(shows(((ImageView) row(screen, 3).itemView.findViewById(R.id.save_status_image_button)),
        R.drawable.btn_episodecell_save));
  }

  @Test
  public void alertsMarkNewEpisodesOnHomeAndOnTheProgramUntilSeen() throws Exception {
    // Home's own check at start: alerts are off, so it stops without a notification
    AppHost.runStartedServices();
    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    int alert = CheckNewEpisodeService.NEW_EPISODE_NOTIFICATION_ID;
    assertNull(shadowOf(notifications).getNotification(alert));

    // alerts are off in the app: the card's toggle asks on the info screen first
    ProgramActivity desk = openProgram("Morning Desk");
    ImageView toggle = desk.findViewById(R.id.episode_notification_toggle);
    click(toggle);
    // startForResult records the request, so returnResult can hand the info screen's answer back
    // to the program screen.
    NotificationInfoActivity info = startForResult(desk, NotificationInfoActivity.class);
    click(info.findViewById(R.id.notification_info_not_now_button));
    returnResult(desk, info);
    assertTrue(shows(toggle, R.drawable.btn_episodealerts_off));
    click(toggle);
    info = startForResult(desk, NotificationInfoActivity.class);
    click(info.findViewById(R.id.notification_info_enable_button));
    returnResult(desk, info);
    assertTrue(waitFor(() -> shows(toggle, R.drawable.btn_episodealerts_on)));
    goHome();
    // with alerts on, a podcast's toggle subscribes at once
    ProgramActivity jazz = openProgram("Night Jazz");
    ImageView jazzToggle = jazz.findViewById(R.id.episode_notification_toggle);
    click(jazzToggle);
    assertTrue(waitFor(() -> shows(jazzToggle, R.drawable.btn_episodealerts_on)));
    goHome();

    // two days later (the subscriptions date from then), with the app in the background, the
    // daily check's alarm goes off and its notification opens Home, which marks both programs
    home.pause().stop();
    WburDatabaseManager db = WburDatabaseManager.getInstance(app);
    // toBlocking().single() waits for the whole list of alert-enabled programs, then each one's
    // subscription date is moved two days back and stored.
    for (Program program : db.getNotificationEnabledPrograms().toList().toBlocking().single()) {
      program.setSubscriptionDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
      program.update(app);
    }
    // The operation of the alarm scheduled at start is fired directly, and the check service it
    // starts is then run.
    shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
    AppHost.runStartedServices();
    assertTrue(waitFor(() -> shadowOf(notifications).getNotification(alert) != null));
    // Sending the notification's content intent records an activity start on the application; Home
    // is rebuilt from that intent after the old one is destroyed.
    shadowOf(notifications).getNotification(alert).contentIntent.send();
    home.destroy();
    home = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    homeInFront = true;
    assertNull(shadowOf(notifications).getNotification(alert));
    assertTrue(waitFor(() -> marked("Morning Desk") && marked("Night Jazz")));
    assertFalse(marked("City Hall Hour"));

    // the program screens mark the new episodes; once seen, Home clears the programs' marks
    desk = openProgram("Morning Desk");
    EpisodesAdapter.EpisodeItemViewHolder newest = row(desk, 0);
    assertTrue(waitFor(() -> newest.itemView.findViewById(R.id.episode_row_new_episode_indicator).isShown()));
    // Only the newest episodes are marked; the episode at index 4 is not.
    assertFalse(row(desk, 4).itemView.findViewById(R.id.episode_row_new_episode_indicator).isShown());
    goHome();
    assertTrue(waitFor(() -> !marked("Morning Desk")));
    assertTrue(marked("Night Jazz"));
    jazz = openProgram("Night Jazz");
    EpisodesAdapter.EpisodeItemViewHolder jazzNewest = row(jazz, 0);
    assertTrue(waitFor(() -> jazzNewest.itemView.findViewById(R.id.episode_row_new_episode_indicator).isShown()));
    goHome();
    assertTrue(waitFor(() -> !marked("Night Jazz")));
  }

  // ---------------------------------------------------------------------------------------------

  private ProgramActivity openProgram(String name) {
    // Home is paused only when it is in front, so each pause pairs with a resume in goHome.
    if (homeInFront) {
      home.pause();
      homeInFront = false;
    }
    click(tile(name).findViewById(R.id.program_view));
    // Home is the activity that started the program screen, so the intent is read from Home's
    // shadow.
    Intent intent = shadowOf(home.get()).getNextStartedActivity();
    program = Robolectric.buildActivity(ProgramActivity.class, intent).setup();
    return program.get();
  }

  /** Back from the program screen to Home. */
  private void goHome() {
    // The program screen goes through pause, stop and destroy before Home resumes, as when going
    // back.
    program.pause().stop().destroy();
    home.resume();
    homeInFront = true;
  }

  private View tile(String name) {
    GridView grid = home.get().findViewById(R.id.demand_program_grid_view);
    // Waits until all five tiles are laid out; an unknown name fails with an AssertionError naming
    // it.
    assertTrue(waitFor(() -> grid.getChildCount() == 5));
    for (int i = 0; i < grid.getChildCount(); i++) {
      View tile = grid.getChildAt(i);
      if (name.equals(((TextView) tile.findViewById(R.id.name_text_view)).getText().toString())) {
        return tile;
      }
    }
    throw new AssertionError(name);
  }

  /** Whether Home marks the program as having new episodes. */
  private boolean marked(String name) {
    // isShown is also false while any ancestor of the indicator is hidden.
    return tile(name).findViewById(R.id.program_new_episode_indicator).isShown();
  }

  private <T extends Activity> T startForResult(Activity from, Class<T> screen) {
    // Also stores the request for returnResult; the component check catches a tap that started a
    // different screen.
    request = shadowOf(from).getNextStartedActivityForResult().intent;
    assertEquals(screen.getName(), request.getComponent().getClassName());
    return Robolectric.buildActivity(screen, request).setup().get();
  }

  private static RecyclerView list(Activity screen) {
    return screen.findViewById(R.id.episode_recycler_view);
  }

  /** The row of the episode at that index, scrolled into view. */
  private static EpisodesAdapter.EpisodeItemViewHolder row(ProgramActivity screen, int index) {
    RecyclerView list = list(screen);
    // Adapter positions start with PARTICULAR_ITEM_VIEW_COUNT items ahead of the episodes, so
    // index 0 maps to that position. The wait also needs at least one more item after the row, and
    // each poll scrolls again because the list may still be growing.
    int position = index + EpisodesAdapter.PARTICULAR_ITEM_VIEW_COUNT;
    assertTrue(waitFor(() -> {
      list.scrollToPosition(position);
      return list.getAdapter().getItemCount() > position + 1
          && list.findViewHolderForAdapterPosition(position) instanceof EpisodesAdapter.EpisodeItemViewHolder;
    }));
    return (EpisodesAdapter.EpisodeItemViewHolder) list.findViewHolderForAdapterPosition(position);
  }

  private static String title(EpisodesAdapter.EpisodeItemViewHolder row) {
    return ((TextView) row.itemView.findViewById(R.id.episode_title_in_list)).getText().toString();
  }

  /** Now-playing as the program screen started it, with the player service started. */
  private StreamingActivity startNowPlaying(Activity from) {
    // Stores the request so a later returnResult can answer it.
    request = shadowOf(from).getNextStartedActivityForResult().intent;
    return startNowPlaying(request);
  }

  private static StreamingActivity startNowPlaying(Intent intent) {
    StreamingActivity nowPlaying = Robolectric.buildActivity(StreamingActivity.class, intent).setup().get();
    // Building now-playing only records the player's start; running the started services here lets
    // playback begin.
    AppHost.runStartedServices();
    return nowPlaying;
  }

  /** The result of the last started screen, handed back as the device does. */
  private void returnResult(Activity to, Activity from) {
    ShadowActivity shadow = shadowOf(from);
    // The result code and data are whatever the started screen set before it finished.
    shadowOf(to).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
  }

  /** The position that the player service tells the screens. */
  private int position() {
    return player.produceStatus().getCurrentPositionMillis();
  }

  private static ConfirmationDialog dialog(StreamingActivity activity) {
    // Null until now-playing has shown its error dialog.
    return (ConfirmationDialog) activity.getSupportFragmentManager().findFragmentByTag("streamingErrorDialog");
  }

  /** The confirmation dialog the screen shows. */
  private static ConfirmationDialog asked(ProgramActivity screen) {
    for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
      // Checking isAdded skips dialogs that have already been dismissed but may still be listed by
      // the fragment manager.
      if (fragment instanceof ConfirmationDialog && fragment.isAdded()) {
        return (ConfirmationDialog) fragment;
      }
    }
    throw new AssertionError("no confirmation dialog");
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static boolean shows(ImageView view, int drawable) {
    // Returns false when no drawable is set, instead of failing inside shadowOf.
    return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == drawable;
  }

  /** The episode as the app has stored it. */
  private Episode stored(Episode episode) {
    return WburDatabaseManager.getInstance(app).getEpisodeById(episode.getId());
  }

  /** A tap, after the screen has settled (ButterKnife ignores a second tap in the same frame). */
  private static void click(View view) {
    shadowOf(getMainLooper()).idle();
    // performClick returns true only when a click listener ran, so a view that ignores taps fails
    // here.
    assertTrue(view.performClick());
    shadowOf(getMainLooper()).idle();
  }

  private static void touch(View view, int action, float x) {
    long now = SystemClock.uptimeMillis();
    // The touch is placed at the view's vertical middle with no meta state, and the event is
    // recycled once it has been dispatched.
    MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  /** Lets the player play (the clock runs) until the condition holds; false after 20 s of audio. */
  private static boolean play(Callable<Boolean> condition) {
    // 20000 ms in 50 ms steps is 400 iterations, with a 20 ms real sleep in each.
    return play(condition, 20000);
  }

  private static boolean play(Callable<Boolean> condition, int millis) {
    try {
      for (int played = 0; played < millis; played += 50) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
        if (condition.call()) {
          return true;
        }
      }
      return false;
    } catch (Exception e) {
      // Checked exceptions from the condition are wrapped, so callers need not declare them.
      throw new RuntimeException(e);
    }
  }

  /** As AppHost.waitFor, for up to 30 s: the server, the database and the player share a busy machine. */
  private static boolean waitFor(Callable<Boolean> condition) {
    // Three rounds of AppHost.waitFor, stopping at the first that succeeds.
    for (int i = 0; i < 3; i++) {
      if (AppHost.waitFor(condition)) {
        return true;
      }
    }
    return false;
  }
}
