/*
 * Hosts the app's main screen: it swaps the listen, saved, settings, history and no-connection
 * fragments in one container, opens a full-screen menu dialog from the home icon, and starts other
 * activities for programs, episode details, the schedule and live or on-demand playback. Fragments
 * and menu items reach it through the callback interfaces it implements, and playback status
 * arrives over the application event bus. The player service reference from the base class decides
 * whether a play press toggles the live stream over the bus or starts the streaming activity anew.
 * The toolbar shows either a logo or a title, chosen by the current fragment through the toolbar
 * host methods.
 */
package org.cylelio.android.activities;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.squareup.otto.Subscribe;

import org.cylelio.android.PlaybackQueueManager;
import org.cylelio.android.R;
import org.cylelio.android.ToolbarHost;
import org.cylelio.android.adapters.WburMenuAdapter;
import org.cylelio.android.analytics.AnalyticsKeys;
import org.cylelio.android.analytics.AnalyticsScreen;
import org.cylelio.android.animations.MenuAnimation;
import org.cylelio.android.application.WburApplication;
import org.cylelio.android.callbacks.InternetConnectionListener;
import org.cylelio.android.callbacks.LiveStreamPlaybackCallback;
import org.cylelio.android.callbacks.NavigationItemSelectedCallback;
import org.cylelio.android.callbacks.ProgramCallback;
import org.cylelio.android.callbacks.ViewScheduleCallback;
import org.cylelio.android.events.OttoEvent;
import org.cylelio.android.fragments.HistoryFragment;
import org.cylelio.android.fragments.ListenFragment;
import org.cylelio.android.fragments.NoConnectionFragment;
import org.cylelio.android.fragments.SavedEpisodesFragment;
import org.cylelio.android.fragments.SettingsFragment;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;
import org.cylelio.android.models.ScheduledProgram;
import org.cylelio.android.models.WburNavItem;
import org.cylelio.android.utils.WburUtils;
import org.cylelio.android.views.ConfirmationDialog;

public class MainActivity extends BaseEqualizerActivity implements ProgramCallback,
    LiveStreamPlaybackCallback, NavigationItemSelectedCallback, ViewScheduleCallback,
    SavedEpisodesFragment.SaveEpisodesCallback, ToolbarHost,
    InternetConnectionListener {

  /**
   * Fragment manager tag under which the thanks dialog is shown.
   */
  private static String THANKS_FOR_WATCHING_TAG = "thanksForWatchingDialog";

  @BindView(R.id.home_image_view) public ImageView homeView;
  @BindView(R.id.toolbar_title) public TextView toolbarTitleTextView;
  @BindView(R.id.toobar_wbur_logo) ImageView toolbarWburLogo;
  @BindView(R.id.toolbar_bottom_rule) public View toolbarBottomRule;
  @BindView(R.id.toolbar) public Toolbar toolbar;
  @BindView(R.id.main_layout) RelativeLayout mainLayout;
  /**
   * Holds the latest menu dialog; each menu open replaces it, and the cancel view, menu item
   * selection and onDestroy all act on whatever it holds at that moment.
   */
  private Dialog dialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setSupportActionBar(toolbar);
    // Must follow setSupportActionBar, because it reads getSupportActionBar, which would be null
    // before that.
    setWburHomeMenu();

    // Runs on every create, including recreation; showNewFragment reuses a ListenFragment already
    // registered under its tag rather than adding a second.
    showListenScreen();
  }

  @Override protected void onResume() {
    super.onResume();

    // With no player service yet, subscribers are told it is disconnected (true) before binding
    // starts; with one bound they get false, so each resume posts exactly one event.
    if (playerService == null) {
      WburApplication.BUS.post(new OttoEvent.ServiceDisconnectedEvent(true));
      bindPlayerService();
    } else {
      WburApplication.BUS.post(new OttoEvent.ServiceDisconnectedEvent(false));
    }
  }

  @Override protected void onDestroy() {
    // A menu dialog still open would otherwise leak its window past the activity.
    if (dialog != null) {
      dialog.dismiss();
    }
    super.onDestroy();
  }

  /**
   * Returns false because the screen name depends on the shown fragment and is reported through
   * getAnalyticsScreenName instead.
   */
  @Override protected boolean shouldSetAnalyticsScreenName() {
    return false;
  }

  @Override protected int getContentView() {
    return R.layout.activity_main;
  }

  private void setWburHomeMenu() {
    getSupportActionBar().setDisplayShowHomeEnabled(false);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    toolbar.setContentInsetsAbsolute(0,0);

    // The equalizer starts hidden and is made visible when the user presses play.
    equalizerView.setVisibility(View.INVISIBLE);
  }

  @OnTouch(R.id.home_image_view) boolean onHomeTouched(View view, MotionEvent event) {
    // Pressing darkens the icon; every other action, including moves, up and cancel, restores
    // black.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      homeView.setColorFilter(getResources().getColor(R.color.dark_gray));
    } else {
      homeView.setColorFilter(getResources().getColor(R.color.black));
    }

    // Returning false leaves the event unconsumed, so the click listener still receives it and
    // opens the menu.
    return false;
  }

  @OnClick(R.id.home_image_view) void onHomeClicked() {
    showMenuDialog();
  }

  private void showMenuDialog() {
    // Layout inflater for custom dialog
    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent because setContentView on the dialog attaches it later.
    View dialogView = inflater.inflate(R.layout.dialog_menu, null);

    final ListView navItemListView = dialogView.findViewById(R.id.nav_list_view);
    final RelativeLayout cancelView = dialogView.findViewById(R.id.cancel_view);

    final View rootView = dialogView.findViewById(R.id.root);

    WburUtils.tintBackgroundColor(rootView, ContextCompat.getColor(this, R.color.menu_background));

    // Passing this as the callback routes item taps to onItemSelected.
    WburMenuAdapter adapter = new WburMenuAdapter(this, getResources().getStringArray(R.array.nav_drawer_items), this);

    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Reads the dialog field at tap time, so it closes whichever dialog is stored when the
        // cancel view is tapped.
        MenuAnimation.closeMenuAnimation(dialog, rootView, navItemListView, cancelView);
      }
    });

    dialog = new Dialog(this, R.style.MenuFullscreen);
    dialog.setContentView(dialogView);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.show();

    // Runs after show, so the views are attached to the dialog's window when the open animation
    // starts.
    MenuAnimation.openMenuAnimation(this, rootView, navItemListView, cancelView, adapter);
  }

  /**
   * Closes using the same views the menu was built from, looked up again by id; does nothing when
   * no menu is on screen.
   */
  private void closeMenuAnimation() {
    if (dialog != null && dialog.isShowing()) {
      MenuAnimation.closeMenuAnimation(dialog, dialog.findViewById(R.id.root),
          dialog.findViewById(R.id.nav_list_view),
          dialog.findViewById(R.id.cancel_view));
    }
  }

  @Override public void showProgram(Program program, ImageView imageView) {
    Intent showProgramIntent = new Intent(this, ProgramActivity.class);
    showProgramIntent.putExtra("program", program);

    if (imageView != null) {
      // The program screen scales up from the tapped image's bounds, from its top-left corner (0,
      // 0) to its full width and height; without an image it opens with the default transition.
      ActivityOptions options = ActivityOptions
          .makeScaleUpAnimation(imageView, 0, 0, imageView.getWidth(), imageView.getHeight());

      startActivity(showProgramIntent, options.toBundle());
    } else {
      startActivity(showProgramIntent);
    }
  }

  @Override public void showEpisodeDetail(Episode episode) {
    // A null episode is ignored, so no detail screen opens without data.
    if (episode == null) {
      return;
    }

    Intent intent = new Intent(this, EpisodeDetailActivity.class);
    intent.putExtra("episode", episode);
    startActivity(intent);
  }

  @Override public void playProgram(Episode episode) {
    analyticsLogger.logStartPlayback(episode);
    Intent intent = new Intent(this, StreamingActivity.class);
    intent.putExtra("isOnDemandProgram", true);
    intent.putExtra("episode", episode);
    startActivity(intent);
  }

  @Override public void onPlayPauseButtonClicked(@NonNull ScheduledProgram currentProgram) {
    equalizerView.setVisibility(View.VISIBLE);

    // Only when a live player already exists and is playing the live stream does the press just
    // toggle it over the bus; otherwise, for example while an on-demand episode plays, the episode
    // queue is emptied and the streaming activity starts with this program.
    if (playerService != null && playerService.isPlayerAlive() && isLiveStream()) {
      WburApplication.BUS.post(new OttoEvent.PlayPauseEvent());
    } else {
      analyticsLogger.logStartPlayback(currentProgram);
      PlaybackQueueManager.getInstance().clearEpisodeQueue();
      Intent intent = new Intent(this, StreamingActivity.class);
      intent.putExtra("program", currentProgram);
      startActivity(intent);
    }
  }

  @Override public boolean isLiveStream() {
    return playerService != null && playerService.isLiveStream();
  }

  @Override public void onItemSelected(WburNavItem navItem) {
    // The menu closes for every selection, including a null item, which does nothing else.
    closeMenuAnimation();
    if (navItem != null) {
      switch (navItem) {
        case HOME:
          showListenScreen();
          break;
        case SAVED:
          showSavedEpisodes();
          break;
        case SETTINGS:
          showSettings();
          break;
        case HISTORY:
          showHistory();
          break;
        case NEWS:
          showNews();
          break;
      }
    }
  }

  @Override public void onViewScheduleClick(ScheduledProgram currentProgram) {
    // Opens the schedule without using the program that was passed.
    startActivity(new Intent(this, ScheduleActivity.class));
  }

  @Override public void onNoInternetConnection() {
    showNoConnectionScreen();
  }

  @Override public void onInternetConnection() {
    showListenScreen();
  }

  @Override public void onClickGoToSavedEpisodes() {
    showSavedEpisodes();
  }

  /* BEGIN | ToolbarHost */
  @Override public Toolbar getToolbar() {
    return toolbar;
  }

  @Override public View getToolbarBottomRule() {
    return toolbarBottomRule;
  }

  @Override public void setToolbarTitle(int titleId) {
    // The title and the logo occupy one spot, so showing one hides the other.
    toolbarWburLogo.setVisibility(View.GONE);
    toolbarTitleTextView.setVisibility(View.VISIBLE);
    toolbarTitleTextView.setText(titleId);
  }

  @Override public void setToolbarLogo() {
    toolbarWburLogo.setVisibility(View.VISIBLE);
    toolbarTitleTextView.setVisibility(View.GONE);
  }
  /* END | ToolbarHost */

  /* BEGIN | Views Screens */
  @Override public void showListenScreen() {
    showNewFragment(ListenFragment.TAG, new ListenFragment());
  }

  @SuppressWarnings("unused") @Subscribe public void playbackStatusEvent(OttoEvent.PlaybackStatusEvent event) {
    updateEqualizerUi(event);
  }

  public void showNoConnectionScreen() {
    showNewFragment(NoConnectionFragment.TAG, new NoConnectionFragment());
  }

  private void showSavedEpisodes() {
    showNewFragment(SavedEpisodesFragment.TAG, new SavedEpisodesFragment());
  }

  private void showSettings() {
    showNewFragment(SettingsFragment.TAG, new SettingsFragment());
  }

  private void showHistory() {
    showNewFragment(HistoryFragment.TAG, new HistoryFragment());
  }

  /**
   * Looks up an existing fragment under the tag first, so a screen never gets a second instance,
   * and the new fragment argument is dropped in that case. The transaction is not added to the
   * back stack, so back navigation between screens depends on onBackPressed.
   */
  private void showNewFragment(String newFragTag, Fragment newFrag) {
    FragmentManager fm = getSupportFragmentManager();
    // this allows us to not add multiple instances of the same fragment
    Fragment fragment = fm.findFragmentByTag(newFragTag);
    Fragment fragToShow = (fragment != null) ? fragment : newFrag;

    FragmentTransaction ft = fm.beginTransaction();
    ft.replace(R.id.container, fragToShow, newFragTag);
    ft.commit();
  }

  @Override public void onBackPressed() {
    Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.container);

    // On the no-connection screen, back leaves the activity instead of going to the listen screen,
    // which needs a connection.
    if (curFragment instanceof NoConnectionFragment) {
      finish();
      return;
    }

    // if current fragment is not ListenFragment, go to it on back press
    if (curFragment != null && !(curFragment instanceof ListenFragment)) {
      showListenScreen();
    } else {
      // Reached only on the listen screen or with an empty container, leaving back to the default
      // handling.
      super.onBackPressed();
    }
  }
  /* END | Views Screens */

  private void showNews() {
    // Logs the navigation before handing the site off to a browser through an ACTION_VIEW intent.
    analyticsLogger.logNavigateToNewsEvent();
    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("http://www.cylelio.org/"));
    startActivity(browserIntent);
  }

  @Override
  public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
    // The screen name follows the fragment now in the container; a fragment that does not
    // implement AnalyticsScreen, or an empty container, reports OTHER.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
    if (fragment instanceof AnalyticsScreen) {
      return ((AnalyticsScreen) fragment).getAnalyticsScreenName();
    }
    return AnalyticsKeys.ScreenName.OTHER;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only the tutorial video's request code with RESULT_OK shows the thanks dialog.
    if (requestCode == VideoPlayerActivity.REQUEST_CODE &&  resultCode == RESULT_OK) {
      showThanksForWatchingDialog();
    }
  }

  public void showThanksForWatchingDialog() {
    // The host is attached right after show; its positive action only dismisses the dialog and its
    // negative action does nothing.
    ConfirmationDialog dialog = ConfirmationDialog.newSingleActionInstance(null, R.string.thanks_for_watching_title, R.string.thanks_for_watching_content);
    dialog.show(getSupportFragmentManager(), THANKS_FOR_WATCHING_TAG);
    dialog.setHost(new ConfirmationDialog.DialogHost() {
      @Override public void onPositiveAction(ConfirmationDialog dialog, String tag) {
        dialog.dismiss();
      }

      @Override public void onNegativeAction(ConfirmationDialog dialog, String tag) { }
    });
  }

}
