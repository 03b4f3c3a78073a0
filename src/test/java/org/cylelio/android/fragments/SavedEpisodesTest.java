/*
 * Drives the app from its launcher activity under Robolectric to test saving episodes, downloading
 * them in the background and playing them offline. launch builds MainActivity and waits for the
 * home grid's five programs. runServices then delivers pending service starts through AppHost and
 * idles so the downloader can load its queue; the tests call it after the steps that start or stop
 * a service. save walks Weekend Kitchen's program screen and taps each row's save button,
 * openMenuItem switches screens through the navigation menu, and row and shows read the Saved
 * screen's list. cutOff and moveAudio edit a stored episode's file and audio URL directly, and
 * wholeFileServer serves a file that ignores ranges and can be held back partway through.
 */
package org.cylelio.android.fragments;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.cylelio.android.AppHost;
import org.cylelio.android.PlaybackQueueManager;
import org.cylelio.android.R;
import org.cylelio.android.activities.EpisodeDetailActivity;
import org.cylelio.android.activities.MainActivity;
import org.cylelio.android.activities.ProgramActivity;
import org.cylelio.android.activities.StreamingActivity;
import org.cylelio.android.database.DBUtils;
import org.cylelio.android.database.WburDatabaseManager;
import org.cylelio.android.models.DownloadStatus;
import org.cylelio.android.models.Episode;
import org.cylelio.android.services.AudioPlayerService;
import org.cylelio.android.services.WburEpisodeDownloaderService;
import org.cylelio.android.utils.WburSharedPreferences;
import org.cylelio.android.views.ConfirmationDialog;
import org.cylelio.android.views.SavedEpisodeView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saved episodes, their downloads and offline playback, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SavedEpisodesTest {
  /** Weekend Kitchen's episodes on the stand-in server: tone-long.mp3 and tone-a.mp3. */
  private static final String LONG = "Slow cooking";
  /**
   * These are episode headlines; rows on both the program screen and the Saved screen are found by
   * this exact text.
   */
  private static final String SHORT = "The perfect pie crust";

  private Application app;
  /**
   * Kept so tests can pause, stop and restart the home activity; launch replaces both it and main
   * each time it is called.
   */
  private ActivityController<MainActivity> home;
  private MainActivity main;

  @Before
  public void setUp() {
    app = AppHost.setUp();
    // auto-download off, as installed: the app's settings singleton outlives the preferences that
    // Robolectric clears between tests
    WburSharedPreferences.getInstance(app).updateAutoDownloadStatus(false);
    // Every test starts from a launched home screen whose service starts have already run.
    launch();
  }

  @After
  public void tearDown() throws ReflectiveOperationException {
    AppHost.tearDown();
  }

  /** The app from the launcher, with the service starts that its start and its screens make. */
  private void launch() {
    // The package's launch intent, so MainActivity starts as it does from the launcher.
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    home = Robolectric.buildActivity(MainActivity.class, launcher).setup();
    main = home.get();
    GridView programs = main.findViewById(R.id.demand_program_grid_view);
    // The grid fills asynchronously; five children matches the five programs the station server
    // lists.
    AppHost.waitFor(() -> programs.getChildCount() == 5);
    runServices();
  }

  /** The device's part: delivers the service starts made so far, then gives the downloader half a second to load its queue. */
  private static void runServices() {
    AppHost.destroyStoppedServices();
    AppHost.runStartedServices();
    // ticks keeps the condition false for its first 25 polls, so waitFor just spends that many
    // polls, and its result is ignored.
    int[] ticks = {0};
    AppHost.waitFor(() -> ++ticks[0] > 25);
  }

  private static byte[] standInFile() throws Exception {
    // The path is relative, so it resolves against the working directory the tests run in.
    return Files.readAllBytes(Paths.get("stubs/standin/tone-long.mp3"));
  }

  /** Home's grid, Weekend Kitchen, then the save button of each episode's row. */
  private void save(String... titles) {
    GridView programs = main.findViewById(R.id.demand_program_grid_view);
    assertTrue(AppHost.waitFor(() -> programs.getChildCount() == 5));
    // The third tile, index 2, is Weekend Kitchen's.
    programs.getChildAt(2).findViewById(R.id.program_view).performClick();
    // The click only records the intent and Robolectric doesn't start the activity, so it is built
    // here from that intent.
    ActivityController<ProgramActivity> program =
        Robolectric.buildActivity(ProgramActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    RecyclerView list = program.get().findViewById(R.id.episode_recycler_view);
    for (String title : titles) {
      assertTrue(AppHost.waitFor(() -> {
        // Only laid-out rows are children, so each poll scrolls to the adapter's current last item
        // and checks again until a row with the title appears.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return episodeRow(list, title) != null;
      }));
      runServices();
      episodeRow(list, title).findViewById(R.id.save_status_image_button).performClick();
    }
    // The program screen is torn down, then runServices delivers the service starts the saves
    // made.
    program.pause().stop().destroy();
    runServices();
  }

  private static View episodeRow(RecyclerView list, String title) {
    // Only laid-out children are searched; null means the row isn't on screen yet.
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView headline = list.getChildAt(i).findViewById(R.id.episode_title_in_list);
      if (headline != null && headline.getText().toString().equals(title)) {
        return list.getChildAt(i);
      }
    }
    return null;
  }

  private void openMenuItem(int index) {
    // Tapping the home image opens the navigation menu as a Dialog.
    main.findViewById(R.id.home_image_view).performClick();
    Dialog menu = ShadowDialog.getLatestDialog();
    ListView items = menu.findViewById(R.id.nav_list_view);
    // The tests use index 1 for the Saved screen, 4 for Settings and 0 to go back home.
    AppHost.waitFor(() -> items.getChildCount() == 5);
    items.getChildAt(index).performClick();
    // the menu fades, then shrinks from its next draw; Robolectric draws a window again only for a layout
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    menu.getWindow().getDecorView().requestLayout();
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertFalse(menu.isShowing());
  }

  /** The Saved screen's row of that episode, or null. */
  private SavedEpisodeView row(String title) {
    ListView list = main.findViewById(R.id.saved_episodes_list_view);
    // The list is searched only while it exists and is shown, so another screen being up yields
    // null rather than stale rows.
    for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
      View view = list.getChildAt(i).findViewById(R.id.saved_episode_title_text_view);
      if (((TextView) view).getText().toString().equals(title)) {
        // The title sits somewhere inside a SavedEpisodeView, so its parents are walked up to it.
        while (!(view instanceof SavedEpisodeView)) {
          view = (View) view.getParent();
        }
        return (SavedEpisodeView) view;
      }
    }
    return null;
  }

  private boolean shows(String title, DownloadStatus status) {
    SavedEpisodeView row = row(title);
    // Reads the status from the episode the row is bound to, not from what the row draws.
    return row != null && row.getEpisode().getDownloadStatus() == status;
  }

  /** A finger drags the row to the right and lets go. */
  private void swipe(SavedEpisodeView row) {
    // Events are dispatched to the view two levels above the row, not to the row itself.
    View container = (View) row.getParent().getParent();
    long down = SystemClock.uptimeMillis();
    // Each pair is an action and an x, with y fixed at 20: down at 10, a move to 60 and then 300,
    // and up at 300, 100 ms apart.
    int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 300},
        {MotionEvent.ACTION_UP, 300}};
    for (int i = 0; i < moves.length; i++) {
      container.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 * i, moves[i][0], moves[i][1], 20, 0));
    }
    // Idling a second lets whatever the release sets off run.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /** A finger flicks up over the row, out of its top, drifting a little to the right. */
  private void flickUp(SavedEpisodeView row) {
    View container = (View) row.getParent().getParent();
    long down = SystemClock.uptimeMillis();
    // Here the pair is an action and a y: down at 50, then -100 and up at -250, above the row,
    // while x drifts 100, 102, 104, 20 ms apart.
    int[][] moves = {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, -100}, {MotionEvent.ACTION_UP, -250}};
    for (int i = 0; i < moves.length; i++) {
      container.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, moves[i][0], 100 + 2 * i, moves[i][1], 0));
    }
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /** The episode's download as the downloader leaves it when it is stopped at that many bytes. */
  private void cutOff(Episode episode, int bytes) throws Exception {
    // setLength cuts the downloaded file to that length, keeping only its first bytes.
    try (RandomAccessFile file = new RandomAccessFile(episode.getLocalFileName(), "rw")) {
      file.setLength(bytes);
    }
    // The stored episode then reads IN_PROGRESS with that size, which is where the next start
    // resumes from.
    episode.setDownloadStatus(DownloadStatus.IN_PROGRESS);
    episode.setLocalFileSize(bytes);
    episode.update(app);
  }

  /** Points the stored episode's audio at that URL. */
  private void moveAudio(Episode episode, String url) {
    ContentValues values = new ContentValues();
    // Only the url column of this id's episode_extensions rows changes.
    values.put("url", url);
    app.getContentResolver().update(DBUtils.getContentUri("episode_extensions"), values, "wbur_id=?",
        new String[] {episode.getId()});
  }

  /**
   * A server that answers with the whole stand-in file (200) whatever range is asked for; it holds
   * back all but the first 100000 bytes until rest opens.
   */
  private static HttpServer wholeFileServer(CountDownLatch rest) throws Exception {
    byte[] file = standInFile();
    // Port 0 picks a free port, which url reads back from the server's address.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // Status 200 with the full length, so a request for a range gets the whole body instead of a
      // 206.
      exchange.sendResponseHeaders(200, file.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(file, 0, 100000);
        out.flush();
        // After the first 100000 bytes the handler blocks on rest; a latch already at zero lets
        // the body go through without pausing.
        rest.await();
        out.write(file, 100000, file.length - 100000);
      } catch (InterruptedException e) {
        // The interrupt flag is restored and the rest of the body is never written.
        Thread.currentThread().interrupt();
      }
    });
    server.start();
    return server;
  }

  private static String url(HttpServer server) {
    // Every path serves the same file; the name only makes the URL look like the episode's audio.
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/tone-long.mp3";
  }

  private Episode stored(String id) {
    // Reads straight from the database, so checks see the stored status even when no row is shown.
    return WburDatabaseManager.getInstance(app).getEpisodeById(id);
  }

  private void confirmDialog() {
    // The dialog is found among MainActivity's fragments; get() throws if none is there, which
    // fails the test.
    ConfirmationDialog dialog = (ConfirmationDialog) main.getSupportFragmentManager().getFragments().stream()
        .filter(f -> f instanceof ConfirmationDialog).findFirst().get();
    // The title check makes sure this is the unsave prompt before it is confirmed.
    assertEquals(app.getString(R.string.dialog_unsave_episode_title), dialog.titleView.getText().toString());
    dialog.getDialog().findViewById(R.id.positive_button).performClick();
    // idle runs the work the positive button posts.
    shadowOf(getMainLooper()).idle();
  }

  @Test
  public void savingWithAutoDownloadDownloadsTheEpisodeAndTheAppsStartResumesACutOffDownload() throws Exception {
    openMenuItem(4);
    // Settings' alert toggle turns auto-download on, then the menu goes back home for the save.
    main.findViewById(R.id.episode_alert_image_view).performClick(); // Settings: auto-download on
    openMenuItem(0);
    // With auto-download on, saving alone must download the episode; no download button is tapped.
    save(LONG);
    openMenuItem(1);
    assertTrue(AppHost.waitFor(() -> shows(LONG, DownloadStatus.LOCAL)));
    Episode episode = row(LONG).getEpisode();
    assertArrayEquals(standInFile(), Files.readAllBytes(Paths.get(episode.getLocalFileName())));

    // the app's next start resumes a download cut off at 300000 bytes, asking for the rest only
    cutOff(episode, 300000);
    // Stopping home and launching again is the app's next start; the resume happens with no tap.
    home.pause().stop();
    launch();
    openMenuItem(1);
    assertTrue(AppHost.waitFor(() -> shows(LONG, DownloadStatus.LOCAL)));
    assertArrayEquals(standInFile(), Files.readAllBytes(Paths.get(episode.getLocalFileName())));

    // from a server that sends the whole file instead of the rest, the file is written anew
    HttpServer whole = wholeFileServer(new CountDownLatch(0));
    cutOff(episode, 300000);
    // The episode's audio now points at a server that ignores the Range header, so the resumed
    // request gets a 200.
    moveAudio(episode, url(whole));
    home.pause().stop();
    launch();
    openMenuItem(1);
    assertTrue(AppHost.waitFor(() -> shows(LONG, DownloadStatus.LOCAL)));
    assertArrayEquals(standInFile(), Files.readAllBytes(Paths.get(episode.getLocalFileName())));
    // stop(0) closes the server without waiting for exchanges in progress.
    whole.stop(0);
  }

  @Test
  public void aFailingDownloadRetriesThenFailsAndItsRowRetriesIt() throws Exception {
    save(LONG);
    openMenuItem(1);
    assertTrue(AppHost.waitFor(() -> shows(LONG, DownloadStatus.REMOTE_ONLY)));
    // With the station server down, every try fails.
    AppHost.stopServer();
    row(LONG).savedEpisodeDownloadStatus.performClick();
    runServices();
    // While the download is queued or retrying, the row's download button stays disabled.
    assertFalse(row(LONG).savedEpisodeDownloadStatus.isEnabled());
    // seven tries with 12.6 s of backoff between them, then the row tells
    Callable<Boolean> failed = () -> app.getString(R.string.download_failed).equals(row(LONG).downloadProgress.getText().toString());
    // The wait is given twice, since one waitFor can end before all tries and their backoff are
    // over.
    assertTrue(AppHost.waitFor(failed) || AppHost.waitFor(failed));
    assertTrue(shows(LONG, DownloadStatus.FAILED));

    AppHost.startServer();
    // Back online, the failed row's button starts the download again, and it finishes at 100
    // percent.
    row(LONG).savedEpisodeDownloadStatus.performClick();
    runServices();
    assertTrue(AppHost.waitFor(() -> shows(LONG, DownloadStatus.LOCAL)));
    assertEquals(100, row(LONG).getEpisode().getDownloadProgress());
    assertArrayEquals(standInFile(), Files.readAllBytes(Paths.get(row(LONG).getEpisode().getLocalFileName())));
  }

  @Test
  public void savedScreenListsDownloadsPlaysAsAQueueOpensDetailsAndSwipesToUnsave() throws Exception {
    save(SHORT, LONG);
    openMenuItem(1);
    assertTrue(AppHost.waitFor(() -> shows(SHORT, DownloadStatus.REMOTE_ONLY) && shows(LONG, DownloadStatus.REMOTE_ONLY)));
    row(LONG).savedEpisodeDownloadStatus.performClick();
    runServices();
    assertTrue(AppHost.waitFor(() -> shows(LONG, DownloadStatus.LOCAL)));
    File file = new File(row(LONG).getEpisode().getLocalFileName());
    assertTrue(file.exists());

    // More info opens the details screen with the episode as a parcelable extra.
    row(LONG).moreInfoTextView.performClick();
    Intent details = shadowOf(main).getNextStartedActivity();
    assertEquals(EpisodeDetailActivity.class.getName(), details.getComponent().getClassName());
    assertEquals(LONG, ((Episode) details.getParcelableExtra("episode")).getHeadline());
    // Tapping SHORT plays it and leaves LONG as the only next episode; popNextEpisode removes it,
    // so the second pop is null.
    row(SHORT).performClick();
    Intent play = shadowOf(main).getNextStartedActivity();
    assertEquals(StreamingActivity.class.getName(), play.getComponent().getClassName());
    assertEquals(SHORT, ((Episode) play.getParcelableExtra("episode")).getHeadline());
    assertEquals(LONG, PlaybackQueueManager.getInstance().popNextEpisode().getHeadline());
    assertNull(PlaybackQueueManager.getInstance().popNextEpisode());

    // a flick up over a row leaves it listed and saved
    flickUp(row(SHORT));
    assertTrue(row(SHORT) != null && row(SHORT).getEpisode().isSaved());
    // a swipe unsaves; only the downloaded one asks first, and its file goes
    swipe(row(SHORT));
    // SHORT has no file, so it goes without a dialog and a toast says so.
    assertTrue(AppHost.waitFor(() -> row(SHORT) == null));
    assertEquals(app.getString(R.string.unsaved_episode_toast), ShadowToast.getTextOfLatestToast());
    swipe(row(LONG));
    // LONG has a file, so the prompt has to be answered before it is unsaved.
    confirmDialog();
    // runServices delivers the unsave's service starts; the row and the file are then both gone.
    runServices();
    assertTrue(AppHost.waitFor(() -> row(LONG) == null && !file.exists()));
    // With nothing saved, the Saved screen shows its about-saving layout, whose browse button
    // leads to ListenFragment.
    assertEquals(View.VISIBLE, main.findViewById(R.id.about_save_layout).getVisibility());
    main.findViewById(R.id.browse_shows_button).performClick();
    shadowOf(getMainLooper()).idle();
    assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ListenFragment);
  }

  @Test
  public void unsavingAnEpisodeWhileItsDownloadWaitsToRetryCancelsIt() throws Exception {
    save(LONG);
    openMenuItem(1);
    assertTrue(AppHost.waitFor(() -> row(LONG) != null));
    // With the server down, the tapped download fails its first try and waits to retry.
    AppHost.stopServer();
    row(LONG).savedEpisodeDownloadStatus.performClick();
    runServices();
    File file = new File(row(LONG).getEpisode().getLocalFileName());
    // The episode is unsaved during that wait.
    swipe(row(LONG));
    confirmDialog();
    runServices();
    // the station is back: a download still queued would now end
    AppHost.startServer();
    int[] ticks = {0};
    // 150 polls give a queued retry time to run once the server is back, and the file must still
    // not appear.
    AppHost.waitFor(() -> ++ticks[0] > 150);
    assertNull(row(LONG));
    assertFalse(file.exists());
  }

  @Test
  public void unsavingTheEpisodeDownloadingStopsItsDownloadAndTheNextOneDownloads() throws Exception {
    CountDownLatch rest = new CountDownLatch(1);
    // One slow server holds both downloads after 100000 bytes until rest is counted down.
    HttpServer slow = wholeFileServer(rest);
    save(SHORT, LONG);
    openMenuItem(1);
    assertTrue(AppHost.waitFor(() -> row(SHORT) != null && row(LONG) != null));
    String id = row(LONG).getEpisode().getId();
    moveAudio(row(LONG).getEpisode(), url(slow));
    moveAudio(row(SHORT).getEpisode(), url(slow));
    openMenuItem(0);
    // Going home and back shows Saved rows read after the URL change.
    openMenuItem(1);
    row(LONG).savedEpisodeDownloadStatus.performClick();
    // LONG is tapped first, so it is the one downloading while SHORT waits.
    shadowOf(getMainLooper()).idle();
    row(SHORT).savedEpisodeDownloadStatus.performClick();
    runServices();
    assertTrue(AppHost.waitFor(() -> shows(LONG, DownloadStatus.IN_PROGRESS)));
    swipe(row(LONG));
    confirmDialog();
    runServices();
    // the rest of the files arrives after the unsave has reset the episode
    assertTrue(AppHost.waitFor(() -> stored(id).getDownloadStatus() == DownloadStatus.REMOTE_ONLY));
    rest.countDown();
    // Waits until SHORT is local and no downloader IOThread is alive, so LONG's stopped transfer
    // has ended too.
    assertTrue(AppHost.waitFor(() -> shows(SHORT, DownloadStatus.LOCAL) && Thread.getAllStackTraces().keySet().stream()
        .noneMatch(t -> t.getClass().getName().endsWith("WburEpisodeDownloaderService$IOThread"))));
    // LONG was unsaved mid-download and must not end up LOCAL, even though its bytes arrived.
    assertFalse(stored(id).getDownloadStatus() == DownloadStatus.LOCAL);
    slow.stop(0);
  }

  @Test
  public void offlineADownloadFailsAndIsNotFetched() throws Exception {
    save(LONG);
    openMenuItem(1);
    assertTrue(AppHost.waitFor(() -> shows(LONG, DownloadStatus.REMOTE_ONLY)));
    String id = row(LONG).getEpisode().getId();
    // Offline, the downloader stops itself, marks the episode FAILED and writes no file.
    AppHost.setOnline(false);
    row(LONG).savedEpisodeDownloadStatus.performClick();
    runServices();
    Service downloader = AppHost.service(WburEpisodeDownloaderService.class);
    assertTrue(AppHost.waitFor(() -> shadowOf(downloader).isStoppedBySelf()));
    assertEquals(DownloadStatus.FAILED, stored(id).getDownloadStatus());
    assertFalse(new File(stored(id).getLocalFileName()).exists());
  }

  @Test
  public void offlineADownloadedEpisodePlaysFromItsFileAndAPartOneThroughTheLocalFileServer() throws Exception {
    save(SHORT, LONG);
    openMenuItem(1);
    assertTrue(AppHost.waitFor(() -> row(SHORT) != null && row(LONG) != null));
    row(SHORT).savedEpisodeDownloadStatus.performClick();
    runServices();
    row(LONG).savedEpisodeDownloadStatus.performClick();
    runServices();
    assertTrue(AppHost.waitFor(() -> shows(SHORT, DownloadStatus.LOCAL) && shows(LONG, DownloadStatus.LOCAL)));
    // more than the 512000 bytes that a part needs to play
    cutOff(row(LONG).getEpisode(), 540000);
    AppHost.setOnline(false);
    openMenuItem(0);
    main.findViewById(R.id.go_to_saved_episodes_button).performClick(); // Home's offline button
    assertTrue(AppHost.waitFor(() -> row(SHORT) != null));

    // The first player screen is torn down and home brought back before the second episode is
    // tapped.
    play(SHORT, "00:01").pause().stop().destroy();
    home.restart().resume();
    // further than the short one's four seconds, from the local file server
    StreamingActivity nowPlaying = play(LONG, "00:06").get();
    // the server serves a range of the part on disk, as the player asks for one after a seek
    HttpURLConnection range = (HttpURLConnection) new URL("http://localhost:8080/").openConnection();
    // From byte 100000 the server answers 206, with the whole file's length, 560170, in
    // Content-Range; the first 440000 body bytes, 100000 to 539999, must match the part on disk.
    range.setRequestProperty("Range", "bytes=100000-");
    assertEquals(206, range.getResponseCode());
    assertEquals("bytes 100000-560169/560170", range.getHeaderField("Content-Range"));
    byte[] served = new byte[440000];
    new DataInputStream(range.getInputStream()).readFully(served);
    assertArrayEquals(Arrays.copyOfRange(standInFile(), 100000, 540000), served);

    // a seek to the end stops at the part on disk; reaching it there keeps the place for later
    AudioPlayerService player = (AudioPlayerService) AppHost.service(AudioPlayerService.class);
    String id = player.getEpisode().getId();
    View bar = nowPlaying.findViewById(R.id.streaming_progressbar);
    long now = SystemClock.uptimeMillis();
    // A down and an up at the bar's right edge seek to the end.
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth(), 1, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth(), 1, 0));
    // Polled in half-second idles until the player no longer plays this episode.
    assertTrue(AppHost.waitFor(() -> {
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
      return !player.isCurrentlyPlayingEpisode(id);
    }));
    // The stored progress after stopping is above 130000, so the place reached near the part's end
    // was kept.
    assertTrue(stored(id).getAudioProgress() > 130000);
  }

  /** Taps the episode's row; the now-playing screen shows the player playing it, up to that time (mm:ss). */
  private ActivityController<StreamingActivity> play(String title, String time) {
    // The tap only records an intent, so home is stopped and StreamingActivity is built from it.
    row(title).performClick();
    home.pause().stop();
    ActivityController<StreamingActivity> nowPlaying =
        Robolectric.buildActivity(StreamingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    runServices();
    TextView elapsed = nowPlaying.get().findViewById(R.id.progress_bar_text_start);
    assertTrue(AppHost.waitFor(() -> {
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
      // mm:ss strings with two-digit fields compare in time order, for example "00:06" is at least
      // "00:01".
      return elapsed.getText().toString().compareTo(time) >= 0;
    }));
    // The player service has to be playing this headline, not just the screen showing it.
    assertEquals(title, ((AudioPlayerService) AppHost.service(AudioPlayerService.class)).getEpisode().getHeadline());
    return nowPlaying;
  }
}
