/*
 * Robolectric tests that launch MainActivity with the manifest's launcher intent on a host that
 * AppHost.setUp prepares before each test and AppHost.tearDown ends after it, so each test starts
 * as a fresh process. One test walks the navigation menu's fifth row to the settings views and
 * checks the auto-download toggle, the contact chooser, the about screen and the tutorial video.
 * Another follows the first-start tutorial dialog through the video's completion back to the
 * thanks dialog. A third checks push registration. Taps go through click, which runs the main
 * looper so that the next tap is taken.
 */
package org.cylelio.android.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.urbanairship.UAirship;

import org.cylelio.android.AppHost;
import org.cylelio.android.R;
import org.cylelio.android.utils.WburSharedPreferences;
import org.cylelio.android.views.ConfirmationDialog;
import org.cylelio.android.views.TutorialDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the tutorial of the first start and push registration at start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndStartTest {
  private Application app;
  private Intent launcher;

  @Before
  public void setUp() {
    app = AppHost.setUp();
    // The intent the device would start the app with, reused by every test to build MainActivity.
    launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
  }

  @After
  public void tearDown() throws ReflectiveOperationException {
    AppHost.tearDown();
  }

  /** The default amount's tabs are followed through to the donate button in ListeningAndDonationTest. */
  @Test
  public void settingsStoreAutoDownloadAndOpenContactAboutAndTutorial() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    main.findViewById(R.id.home_image_view).performClick();
    Dialog menu = ShadowDialog.getLatestDialog();
    ListView items = menu.findViewById(R.id.nav_list_view);
    // The menu's rows appear only after the main looper runs, so waitFor idles it until all five
    // exist before the fifth is tapped.
    AppHost.waitFor(() -> items.getChildCount() == 5);
    items.getChildAt(4).performClick();
    AppHost.waitFor(() -> main.findViewById(R.id.episode_alert_image_view) != null);
    WburSharedPreferences preferences = WburSharedPreferences.getInstance(app);
    // Preferences start empty in each fresh process, so auto-download reads off until the alert
    // image is tapped once.
    assertFalse(preferences.getAutoDownloadStatus());
    // click, not performClick, so that the debounced listener is enabled again before the next
    // tap.
    click(main.findViewById(R.id.episode_alert_image_view));
    assertTrue(preferences.getAutoDownloadStatus());

    ShadowActivity screen = shadowOf(main);
    click(main.findViewById(R.id.contact_us_text_view));
    // Contact opens a chooser wrapping the send intent, whose recipient is checked.
    Intent chooser = screen.getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, email.getAction());
    assertArrayEquals(new String[] {"listener@example.org"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

    click(main.findViewById(R.id.about_wbur_text_view));
    Intent about = screen.getNextStartedActivity();
    // Robolectric only records the started intent, so the about screen is built from it by hand.
    Activity aboutScreen = Robolectric.buildActivity(AboutWburActivity.class, about).setup().get();
    assertEquals("2.0.8", ((TextView) aboutScreen.findViewById(R.id.version_number)).getText().toString());

    click(main.findViewById(R.id.watch_tutorial_text_view));
    assertEquals(VideoPlayerActivity.initVideoPath(app).getData(), screen.getNextStartedActivity().getData());
  }

  @Test
  public void theFirstStartOffersTheTutorialOnceAndThanksForWatchingIt() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    DialogFragment tutorial = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(TutorialDialog.TAG);
    assertTrue(tutorial.getDialog().isShowing());
    // A second launch in the same process shows no tutorial, so the offer is made only once.
    MainActivity again = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    assertNull(again.getSupportFragmentManager().findFragmentByTag(TutorialDialog.TAG));

    tutorial.getDialog().findViewById(R.id.tutorial_watch_button).performClick();
    // The video was started from the activity, so it is recorded on main's shadow with its request
    // code.
    ShadowActivity.IntentForResult video = shadowOf(main).getNextStartedActivityForResult();
    VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video.intent).setup().get();
    // the device plays the video to its end
    shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
    assertTrue(player.isFinishing());
    // The result is handed back by hand, and the looper then runs so the thanks dialog fragment
    // gets shown.
    shadowOf(main).receiveResult(video.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
    shadowOf(getMainLooper()).idle();

    ConfirmationDialog thanks = (ConfirmationDialog) main.getSupportFragmentManager().findFragmentByTag("thanksForWatchingDialog");
    assertTrue(thanks.getDialog().isShowing());
    assertEquals(app.getString(R.string.thanks_for_watching_title), thanks.titleView.getText().toString());
  }

  @Test
  public void theStartRegistersTheAppForPush() {
    // No activity is launched here: the application that Robolectric created before setUp already
    // holds a channel id.
    assertNotNull(UAirship.shared().getPushManager().getChannelId());
  }

  /** A tap; the views' click handlers take one tap at a time, until the main looper has run. */
  private static void click(View view) {
    view.performClick();
    shadowOf(getMainLooper()).idle();
  }
}
