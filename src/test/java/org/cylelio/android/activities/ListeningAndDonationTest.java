/*
 * Plays an episode from Home under Robolectric and checks what playing, pausing and donating leave
 * behind. setUp launches MainActivity, and playFirstEpisode walks from its first program to the
 * newest episode's now-playing screen, stopping Home and destroying the program screen on the way;
 * close hands control back to the same Home controller. Each screen change is followed by taking
 * the intent the current activity started and building that activity by hand. Results are read
 * from Home's history pages reached through the menu helper, from the episode content provider,
 * from the shadowed SMS manager and toasts, and from the analytics library's debug log. The last
 * sent SMS is cleared in setUp because it outlives each test's activities.
 */
package org.cylelio.android.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.cylelio.android.AppHost;
import org.cylelio.android.R;
import org.cylelio.android.adapters.EpisodesAdapter;
import org.cylelio.android.fragments.DonationHistoryFragment;
import org.cylelio.android.fragments.HistoryFragment;
import org.cylelio.android.fragments.ListeningHistoryFragment;
import org.cylelio.android.models.Episode;
import org.cylelio.android.services.AudioPlayerService;
import org.cylelio.android.utils.DateUtils;
import org.cylelio.android.utils.WburSharedPreferences;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * While listening: the listening history, donating by SMS and the donation history, and
 * analytics, from the launcher with the stand-in station server.
 */
@RunWith(RobolectricTestRunner.class)
public class ListeningAndDonationTest {
  /** Episode 1001 of the station's data, the newest of its first program, Morning Desk. */
  private static final String SNOW_EXPECTED = "00000000-0000-0000-0000-0000000003e9";
  private Application app;
  /**
   * Home's controller, shared by the helpers: menu, historyList and close all act on this one
   * instance.
   */
  private ActivityController<MainActivity> main;

  @Before
  public void setUp() {
    app = AppHost.setUp();
    // the device's SMS service outlives the test: forget what an earlier test sent
    shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    // as adb shell setprop log.tag.GAv4 DEBUG: the analytics library logs the hits it is given
    ShadowLog.setLoggable("GAv4", Log.DEBUG);
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
  }

  @After
  public void tearDown() throws ReflectiveOperationException {
    AppHost.tearDown();
  }

  @Test
  public void playingRecordsHistoryThatReopensTheEpisode() throws Exception {
    ActivityController<StreamingActivity> streaming = playFirstEpisode();
    // The main looper is advanced 50 ms per poll so the player's posted progress updates run; the
    // bar must reach 25 before the pause.
    ProgressBar progress = streaming.get().findViewById(R.id.streaming_progressbar);
    assertTrue(AppHost.waitFor(() -> {
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
      return progress.getProgress() >= 25;
    }));
    // a pause saves the history and the position, as the player does every 3 s while it plays
    pause(streaming);
    // The saved position is read back from the content provider; audioProgress returns 0 both for
    // no row and for a zero position.
    assertTrue(AppHost.waitFor(() -> audioProgress(SNOW_EXPECTED) > 0));
    // the listening time grows by the time played, from a play to the next pause
    WburSharedPreferences preferences = WburSharedPreferences.getInstance(app);
    // The button toggles: the pause here resumes play, the one after the sleep pauses again. If
    // the sleep measures 1003 ms, the cumulative listening time must have grown by at least 1003.
    long listened = preferences.getCumulativeListening();
    pause(streaming);
    long played = System.currentTimeMillis();
    Thread.sleep(1000);
    played = System.currentTimeMillis() - played;
    pause(streaming);
    assertTrue(preferences.getCumulativeListening() - listened >= played);
    // Kept to show that after teardown the time spent paused adds nothing.
    long paused = preferences.getCumulativeListening();
    close(streaming);

    // Menu item 2 opens the history screen, whose counters all start at zero here.
    menu(2);
    assertTrue(AppHost.waitFor(() -> text(main.get(), R.id.donated_times_count_text).equals("0")));
    // under an hour of listening shows as 0 hours
    assertEquals("0", text(main.get(), R.id.streamed_hours_count_text));
    assertEquals("0", text(main.get(), R.id.saved_shows_count_text));
    RecyclerView list = historyList(ListeningHistoryFragment.class);
    // Row 0 is a date header, row 1 the entry; the wait is not asserted, so a timeout surfaces in
    // the assertions below.
    AppHost.waitFor(() -> list.getChildCount() == 2);
    assertEquals(DateUtils.formatDate(new Date(), DateUtils.HISTORY_DATE_PATTERN),
        text(list.getChildAt(0), R.id.history_date_text_view));
    assertEquals("Morning Desk", text(list.getChildAt(1), R.id.history_entry_title_text_view));
    assertEquals("Snow expected by Friday", text(list.getChildAt(1), R.id.history_entry_details_text_view));

    // Tapping the entry opens the episode detail with the played episode passed as the "episode"
    // extra.
    list.getChildAt(1).performClick();
    Intent detail = shadowOf(main.get()).getNextStartedActivity();
    assertEquals(EpisodeDetailActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals(SNOW_EXPECTED, detail.<Episode>getParcelableExtra("episode").getId());

    // paused since, as when its notification's Stop ends the player: the time paused adds nothing
    AppHost.tearDown();
    assertEquals(paused, preferences.getCumulativeListening());
  }

  @Test
  public void donatingSendsTheSmsToTheShortCodeAndRecordsItOnceSent() throws Exception {
    // With telephony, donating sends the SMS itself rather than showing the codes to text.
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    // the default amount, from Settings
    menu(4);
    TabLayout settingsTabs = main.get().findViewById(R.id.donations_amount_tab_layout);
    AppHost.waitFor(() -> settingsTabs.getTabCount() == 3);
    tabView(settingsTabs, 2).performClick();
    menu(0);

    ActivityController<StreamingActivity> streaming = playFirstEpisode();
    pause(streaming);
    close(streaming);
    menu(2);
    ((ViewGroup) ((ViewGroup) main.get().findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
    RecyclerView donations = historyList(DonationHistoryFragment.class);
    View empty = ((View) donations.getParent()).findViewById(R.id.nested_scrollview);
    // Before any donation, the empty-history view shows.
    assertEquals(View.VISIBLE, empty.getVisibility());

    // back to now-playing through the equalizer; the device first fails the send, then sends it
    AppHost.waitFor(() -> main.get().equalizerView.getVisibility() == View.VISIBLE);
    main.get().equalizerView.performClick();
    streaming = Robolectric.buildActivity(StreamingActivity.class, next(main.get())).setup();
    main.pause().stop();
    // Two sends: the first reports a generic failure and the second succeeds, so the history below
    // must show a single $25 gift.
    for (int result : new int[] {SmsManager.RESULT_ERROR_GENERIC_FAILURE, Activity.RESULT_OK}) {
      View dialog = openDonation(streaming.get());
      // the program screen's see-through toolbar leaves the card's white opaque
      assertEquals(255, ((ColorDrawable) dialog.findViewById(R.id.content_layout).getBackground()).getAlpha());
      // The amount is split across two views; joined they read "$25".
      assertEquals("$25", text(dialog, R.id.donation_amount_text_1) + text(dialog, R.id.donation_amount_text_2));
      TabLayout tabs = dialog.findViewById(R.id.select_amount_tab_layout);
      assertEquals("$5 $10 $25", tabText(tabs, 0) + " " + tabText(tabs, 1) + " " + tabText(tabs, 2));
      assertEquals(2, tabs.getSelectedTabPosition());
      dialog.findViewById(R.id.positive_button).performClick();

      // The SMS goes to 50555 with the body "RADIO" followed by the chosen amount, 25.
      ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
      assertEquals("50555", sms.getDestinationAddress());
      assertEquals("RADIO25", sms.getText());
      // The sent PendingIntent is fired with the result code as the radio would; idling the looper
      // lets the receiver run and show its toast.
      sms.getSentIntent().send(app, result, null);
      shadowOf(getMainLooper()).idle();
      assertEquals(app.getString(result == Activity.RESULT_OK
          ? R.string.donation_sms_success_msg : R.string.donation_sms_failure_msg), ShadowToast.getTextOfLatestToast());
    }
    close(streaming);

    // Row 0 is the total, row 1 the gift; "Total $25" after one failed and one successful send
    // shows that only the sent one is recorded.
    assertTrue(AppHost.waitFor(() -> donations.getVisibility() == View.VISIBLE && donations.getChildCount() == 2));
    assertEquals(View.GONE, empty.getVisibility());
    assertEquals("Total $25", text(donations.getChildAt(0), R.id.donated_sum));
    assertEquals("Morning Desk", text(donations.getChildAt(1), R.id.history_entry_title_text_view));
    assertEquals("Gave $25", text(donations.getChildAt(1), R.id.history_entry_details_text_view));
  }

  @Test
  public void withoutSmsTheDonationShowsTheCodesToTextFromAPhone() {
    // Without telephony nothing is sent and the dialog lists each amount with the code to text.
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
    ActivityController<StreamingActivity> streaming = playFirstEpisode();
    View dialog = openDonation(streaming.get());
    dialog.findViewById(R.id.positive_button).performClick();

    assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    assertEquals(View.VISIBLE, dialog.findViewById(R.id.cell_unavailable_layout).getVisibility());
    assertEquals("$5", text(dialog, R.id.amount1));
    assertEquals("Text 5 to 50555", text(dialog, R.id.instruction1));
    assertEquals("Text 25 to 50555", text(dialog, R.id.instruction3));
  }

  @Test
  public void screensAndPlaybackEventsReachTheAnalyticsTracker() {
    ActivityController<StreamingActivity> streaming = playFirstEpisode();
    // A pause, then a resume, giving the two playback-state events expected below.
    pause(streaming);
    pause(streaming);

    List<String> screens = new ArrayList<>();
    List<String> events = new ArrayList<>();
    // The log keeps every line, so the lists are rebuilt on each poll until three events are
    // found.
    AppHost.waitFor(() -> {
      screens.clear();
      events.clear();
      for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("GAv4")) {
        if (log.msg.startsWith("Hit delivery requested: ")) {
          Map<String, String> hit = new HashMap<>();
          // Drops the 24-character "Hit delivery requested: " prefix and splits the rest into
          // key=value pairs; in the Measurement Protocol, ea is the event action, so hits without
          // one are screen views.
          for (String parameter : log.msg.substring(24).split(", ")) {
            hit.put(parameter.split("=")[0], parameter.split("=")[1]);
          }
          (hit.get("ea") == null ? screens : events).add(hit.get("cd") + " " + hit.get("ea") + " "
              + hit.get("el") + " " + hit.get("cd2"));
        }
      }
      return events.size() >= 3;
    });
    // Concatenating a missing key's null gives the word "null" in these strings.
    assertEquals(Arrays.asList("Home null null null", "Program null null null", "Stream null null null"), screens);
    // subList leaves room for events logged after the first three.
    assertEquals(Arrays.asList("Program StartPlayback null Snow expected by Friday",
        "Stream PlaybackStateChanged pause Snow expected by Friday",
        "Stream PlaybackStateChanged resume Snow expected by Friday"), events.subList(0, 3));
  }

  /** Home's first program, then its newest episode: now-playing, with the player playing it. */
  private ActivityController<StreamingActivity> playFirstEpisode() {
    GridView grid = main.get().findViewById(R.id.demand_program_grid_view);
    AppHost.waitFor(() -> grid.getChildCount() == 5);
    grid.getChildAt(0).findViewById(R.id.program_view).performClick();
    ActivityController<ProgramActivity> program =
        Robolectric.buildActivity(ProgramActivity.class, next(main.get())).setup();
    // Home is paused and stopped as when covered, and kept alive so close can restart it.
    main.pause().stop();
    RecyclerView episodes = program.get().findViewById(R.id.episode_recycler_view);
    // Adapter position 2 is the newest episode row, the one SNOW_EXPECTED names.
    AppHost.waitFor(() -> episodes.findViewHolderForAdapterPosition(2) instanceof EpisodesAdapter.EpisodeItemViewHolder);
    episodes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.episode_item_view).performClick();
    ActivityController<StreamingActivity> streaming =
        Robolectric.buildActivity(StreamingActivity.class, next(program.get())).setup();
    program.pause().stop().destroy();
    // Services started by now-playing are run through AppHost before the player instance is looked
    // up.
    AppHost.runStartedServices();
    AudioPlayerService player = (AudioPlayerService) AppHost.service(AudioPlayerService.class);
    // Advances the main looper 50 ms per poll until the player reports that it is playing.
    assertTrue(AppHost.waitFor(() -> {
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
      return player.isPlayerPlaying();
    }));
    return streaming;
  }

  /** Now-playing's play/pause button: a pause, or a play once paused. */
  private static void pause(ActivityController<StreamingActivity> streaming) {
    streaming.get().findViewById(R.id.play_pause).performClick();
    shadowOf(getMainLooper()).idle();
  }

  /** Now-playing's donate button, once the amounts have come; returns the donation dialog's view. */
  private static View openDonation(StreamingActivity streaming) {
    // The amounts arrive in the background; either view starting with "$" means they have come.
    AppHost.waitFor(() -> text(streaming, R.id.donation_amount_text_1).startsWith("$")
        || text(streaming, R.id.donation_amount_text_2).startsWith("$"));
    streaming.findViewById(R.id.donate_button).performClick();
    // The donation dialog is a fragment tagged "donationDialog"; its view is returned once it is
    // added.
    AppHost.waitFor(() -> streaming.getSupportFragmentManager().findFragmentByTag("donationDialog") != null);
    return streaming.getSupportFragmentManager().findFragmentByTag("donationDialog").getView();
  }

  /**
   * Leaves now-playing with its close button, back to Home's activity. The screen finishes when its
   * collapse ends, an animation that Robolectric's native graphics never runs.
   */
  private void close(ActivityController<StreamingActivity> streaming) {
    streaming.get().findViewById(R.id.close_button).performClick();
    shadowOf(getMainLooper()).idle();
    // Now-playing is taken down by hand, and Home is restarted and resumed as it is when brought
    // back.
    streaming.pause().stop().destroy();
    main.restart().resume();
  }

  private void menu(int item) {
    main.get().findViewById(R.id.home_image_view).performClick();
    Dialog menu = ShadowDialog.getLatestDialog();
    View cancel = menu.findViewById(R.id.cancel_view);
    // The cancel view showing means the menu has opened and its list can take the tap.
    AppHost.waitFor(() -> cancel.getVisibility() == View.VISIBLE);
    ((ListView) menu.findViewById(R.id.nav_list_view)).getChildAt(item).performClick();
    // the menu shrinks away on the dialog's next frame, which Robolectric draws only when asked
    AppHost.waitFor(() -> cancel.getVisibility() != View.VISIBLE);
    // Forces the frame on which the menu closes, so the dialog can be dismissed.
    menu.getWindow().getDecorView().requestLayout();
    assertTrue(AppHost.waitFor(() -> !menu.isShowing()));
  }

  private RecyclerView historyList(Class<? extends Fragment> page) {
    // Home's container holds the history screen, with one child fragment per page; a page not yet
    // created ends in the AssertionError.
    HistoryFragment history = (HistoryFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.container);
    for (Fragment fragment : history.getChildFragmentManager().getFragments()) {
      if (page.isInstance(fragment)) {
        return fragment.getView().findViewById(R.id.history_recycler_view);
      }
    }
    throw new AssertionError(page + " not shown");
  }

  private int audioProgress(String episodeId) {
    // The provider row is selected by the episode's id; try-with-resources closes the cursor, and
    // 0 is returned when no row matches.
    try (Cursor cursor = app.getContentResolver().query(new Episode().getGenericUri(), null,
        "episode.wbur_id=?", new String[] {episodeId}, null)) {
      return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("audio_progress")) : 0;
    }
  }

  private static Intent next(Activity activity) {
    return shadowOf(activity).getNextStartedActivity();
  }

  private static View tabView(TabLayout tabs, int position) {
    // Tapping the tab's own view goes through the same listeners as a user's tap.
    return ((ViewGroup) tabs.getChildAt(0)).getChildAt(position);
  }

  private static String tabText(TabLayout tabs, int position) {
    return String.valueOf(tabs.getTabAt(position).getText());
  }

  private static String text(Activity activity, int id) {
    return text(activity.getWindow().getDecorView(), id);
  }

  private static String text(View view, int id) {
    return String.valueOf(((TextView) view.findViewById(id)).getText());
  }
}
