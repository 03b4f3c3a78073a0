/*
 * Drives the home listening screen: it shows the program on air now, a grid of on-demand programs
 * and a row of recently listened programs, and keeps them current while the fragment is resumed.
 * Each onResume restarts the schedule loader, whose result sets currentProgram and posts a Handler
 * refresh for the next program's start. It also loads programs from the database and then the
 * server, and each program update re-subscribes to connectivity changes. Connectivity,
 * currentProgram and programsLoaded together pick the on-air, not-available or offline layout in
 * setViews, while clicks and bus events go to callbacks the host activity must implement.
 */
package org.cylelio.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.cylelio.android.R;
import org.cylelio.android.adapters.ProgramsAdapter;
import org.cylelio.android.adapters.RecentListenedAdapter;
import org.cylelio.android.analytics.AnalyticsKeys;
import org.cylelio.android.analytics.AnalyticsScreen;
import org.cylelio.android.application.WburApplication;
import org.cylelio.android.callbacks.InternetConnectionListener;
import org.cylelio.android.callbacks.LiveStreamPlaybackCallback;
import org.cylelio.android.callbacks.ProgramCallback;
import org.cylelio.android.callbacks.ViewScheduleCallback;
import org.cylelio.android.contracts.HomeScreenContract;
import org.cylelio.android.database.WburDatabaseManager;
import org.cylelio.android.database.loaders.DBProgramsLoader;
import org.cylelio.android.events.NewEpisodesRetrievedEvent;
import org.cylelio.android.events.OttoEvent;
import org.cylelio.android.models.Program;
import org.cylelio.android.models.ScheduledProgram;
import org.cylelio.android.net.loaders.ProgramScheduleLoader;
import org.cylelio.android.net.loaders.ProgramsLoader;
import org.cylelio.android.notification.CheckNewEpisodeService;
import org.cylelio.android.presenters.HomeScreenPresenter;
import org.cylelio.android.presenters.PresenterConfiguration;
import org.cylelio.android.utils.DateUtils;
import org.cylelio.android.views.TutorialDialog;
import org.cylelio.android.views.WburExpandableGridView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * Fragment showing live stream player, and program info for live stream.
 */

public class ListenFragment extends WburBaseMvpFragment<HomeScreenContract.Presenter> implements HomeScreenContract.View,
    LoaderManager.LoaderCallbacks<List<Program>>, AnalyticsScreen {
  /**
   * Fallback refresh delay of one hour (3,600,000 ms), used when the schedule has no next program
   * to time the refresh against.
   */
  private static final long UPDATE_INTERVAL_DEFAULT = TimeUnit.HOURS.toMillis(1L);

  public static final String TAG = ListenFragment.class.getName();

  @BindView(R.id.live_wallpaper_backup_container)
  ViewGroup backupWallpaperContainer;
  @BindView(R.id.live_wallpaper_backup_text)
  TextView backupWallpaperText;
  @BindView(R.id.wallpaper_image)
  ImageView wallpaperView;
  @BindView(R.id.name_text_view)
  TextView nameTextView;
  @BindView(R.id.detail_text_view)
  TextView detailTextView;
  @BindView(R.id.detail_layout)
  LinearLayout detailLayout;
  @BindView(R.id.demand_program_grid_view)
  WburExpandableGridView demandProgramGridView;
  @BindView(R.id.recent_listened_recycler_view)
  RecyclerView recentListenedRecyclerView;
  @BindView(R.id.root_scrollview)
  ScrollView rootScrollview;
  @BindView(R.id.recent_listened_text_view)
  TextView recentListenedTextView;
  @BindView(R.id.play_btn_image_view)
  ImageView playOrPauseButton;
  @BindView(R.id.no_live_program_warning)
  FrameLayout noLiveProgramDisplay;
  @BindView(R.id.go_to_saved_episodes_button)
  LinearLayout goToSavedEpisodeButton;
  @BindView(R.id.no_live_program_warning_text)
  TextView noLiveProgramWarningText;
  @BindView(R.id.listen_schedule)
  TextView listSchedule;
  @BindView(R.id.no_live_program_title)
  TextView noLiveProgramTitle;

  /**
   * Each loader needs its own ID within this fragment's LoaderManager, or one loader's callbacks
   * would replace another's.
   */
  private static final int LOADER_ID_NET_PROGRAMS = 0;
  private static final int LOADER_ID_DB_PROGRAMS = 1;
  private static final int LOADER_ID_PROGRAM_SCHEDULE = 2;

  /**
   * Filled in place by updatePrograms and shared with programsAdapter, so the grid only sees
   * changes after notifyDataSetChanged.
   */
  private final List<Program> programs = new ArrayList<>();
  private ProgramsAdapter programsAdapter;
  private ProgramCallback programCallback;
  private LiveStreamPlaybackCallback liveStreamPlaybackCallback;
  private RecentListenedAdapter recentListenedAdapter;
  private NetworkInfo.State connectionState;
  private ViewScheduleCallback viewScheduleCallback;
  private InternetConnectionListener internetConnectionListener;
  /**
   * Null until a schedule loads, and again when no scheduled program covers the current time;
   * click handlers and setViews check for this.
   */
  @Nullable
  private ScheduledProgram currentProgram;
  private List<ScheduledProgram> scheduledPrograms = new ArrayList<>();
  /**
   * Set after the first schedule result, so setViews can tell "nothing on air" apart from
   * "schedule not loaded yet".
   */
  private boolean programsLoaded;
  private Handler handler;
  /**
   * Reposted by scheduleProgramScheduleUpdate after each schedule load, so the schedule reloads
   * itself at each program change while resumed.
   */
  private Runnable updateProgramScheduleRunnable = new Runnable() {
    @Override
    public void run() {
      loadProgramSchedule();
    }
  };
  /**
   * At most one connectivity subscription is live; it is replaced on each program update and
   * dropped in cleanupSubscriptions.
   */
  private Subscription networkSubscription;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    final FragmentActivity activity = getActivity();
    // Each cast fails fast at attach time with a message naming the missing interface, so a wrong
    // host fails here and not later on a click.
    try {
      programCallback = (ProgramCallback) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement ProgramCallback");
    }
    try {
      liveStreamPlaybackCallback = (LiveStreamPlaybackCallback) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement LiveStreamPlaybackCallback");
    }
    try {
      viewScheduleCallback = (ViewScheduleCallback) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement ViewScheduleCallback");
    }
    // Cast without a custom message; a host without InternetConnectionListener still fails here
    // with a plain ClassCastException.
    internetConnectionListener = (InternetConnectionListener) activity;
  }

  @NonNull
  @Override
  public HomeScreenContract.Presenter createPresenter(PresenterConfiguration presenterConfiguration) {
    return new HomeScreenPresenter(this, presenterConfiguration, WburDatabaseManager.getInstance(getContext()));
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // onAttach has already run by now, so programCallback is set before the adapter receives it.
    programsAdapter = new ProgramsAdapter(getActivity(), programs, programCallback);
    handler = new Handler();
    // Starts the new-episode check each time the fragment is created, before the presenter is told
    // the screen exists.
    CheckNewEpisodeService.checkForNewEpisodes(getActivity());

    presenter.onScreenCreated();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.listen_fragment, container, false);
    // Binds the @BindView fields and @OnClick methods to this layout; the fields stay null until
    // this runs.
    ButterKnife.bind(this, v);
    return v;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setImageLogo();
    // Resets the outer scroll view to the top each time the view is recreated.
    rootScrollview.smoothScrollTo(0, 0);
    recentListenedRecyclerView.setHasFixedSize(true);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    recentListenedRecyclerView.setLayoutManager(linearLayoutManager);
    // The grid sits inside a ScrollView, so it is expanded to its full height and the outer view
    // does the scrolling.
    demandProgramGridView.setExpanded(true);
    demandProgramGridView.setAdapter(programsAdapter);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Shows the play icon until a playback status event on the bus reports that a live stream is
    // playing.
    configurePlayPauseButton(false);
    // Registered only between onResume and onPause, so bus events that arrive while paused are not
    // delivered here.
    WburApplication.BUS.register(this);
    loadProgramSchedule();
    showRecentlyListenedPrograms();
    loadPrograms();
    dismissNewEpisodeNotification();
    // Asks the presenter again on each resume, so new-episode badges reflect episodes seen
    // elsewhere.
    presenter.checkForUnseenEpisodes();
  }

  @Override
  public void onPause() {
    WburApplication.BUS.unregister(this);
    cleanupSubscriptions();
    super.onPause();
  }

  private void cleanupSubscriptions() {
    // A null token removes every pending callback and message, including the scheduled schedule
    // refresh.
    handler.removeCallbacksAndMessages(null);
    if (networkSubscription != null) {
      networkSubscription.unsubscribe();
      // Nulling the field makes a second call, from onStop after onPause, skip the unsubscribe.
      networkSubscription = null;
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    cleanupSubscriptions();
  }

  @Override
  public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
    return AnalyticsKeys.ScreenName.HOME;
  }

  @Override
  public void onDetectProgramsWithUnseenEpisodes(Set<String> programsWithNewEpisodes) {
    // recentListenedAdapter is created only when stored recent programs exist, hence the null
    // check below.
    programsAdapter.setProgramsWithNewEpisodes(programsWithNewEpisodes);

    if (recentListenedAdapter != null) {
      recentListenedAdapter.setProgramsWithNewEpisodes(programsWithNewEpisodes);
    }
  }

  @Override
  public void showTutorialDialog() {
    TutorialDialog tutorialDialog = new TutorialDialog();
    tutorialDialog.show(getFragmentManager(), TutorialDialog.TAG);
  }

  private void showRecentlyListenedPrograms() {
    // Nested scrolling is turned off so the horizontal list does not compete with the outer
    // ScrollView.
    recentListenedRecyclerView.setNestedScrollingEnabled(false);
    // A null stored list hides both the heading and the list; otherwise a fresh adapter is built
    // on every resume.
    if (sharedPreferences.getRecentListenedPrograms() != null) {
      recentListenedTextView.setVisibility(View.VISIBLE);
      recentListenedRecyclerView.setVisibility(View.VISIBLE);
      recentListenedAdapter = new RecentListenedAdapter(getActivity(), sharedPreferences.getRecentListenedPrograms());
      recentListenedRecyclerView.setAdapter(recentListenedAdapter);
    } else {
      recentListenedTextView.setVisibility(View.GONE);
      recentListenedRecyclerView.setVisibility(View.GONE);
    }
  }

  private void loadProgramSchedule() {
    // restartLoader drops any earlier result and fetches again, so every call, including the timed
    // refresh, sees a current schedule.
    getLoaderManager().restartLoader(LOADER_ID_PROGRAM_SCHEDULE, null, new LoaderManager.LoaderCallbacks<List<ScheduledProgram>>() {
      @Override
      public Loader<List<ScheduledProgram>> onCreateLoader(int id, Bundle args) {
        return new ProgramScheduleLoader(getActivity());
      }

      @Override
      public void onLoadFinished(Loader<List<ScheduledProgram>> loader, List<ScheduledProgram> data) {
        updateProgramSchedule(data);
      }

      @Override
      public void onLoaderReset(Loader<List<ScheduledProgram>> loader) {

      }
    });
  }

  /**
   * A null result is treated as an empty schedule, which leaves currentProgram null and, when
   * connected, shows the not-available layout.
   */
  private void updateProgramSchedule(List<ScheduledProgram> scheduledPrograms) {
    this.scheduledPrograms.clear();
    if (scheduledPrograms != null) {
      this.scheduledPrograms.addAll(scheduledPrograms);
    }
    // Recomputed against the copied list on each load, so currentProgram tracks whatever is on air
    // at this moment.
    currentProgram = DateUtils.findCurrentProgram(this.scheduledPrograms);
    programsLoaded = true;
    setViews();
    scheduleProgramScheduleUpdate();
  }

  private void scheduleProgramScheduleUpdate() {
    // Removes any pending refresh first, so only one is ever queued no matter how often the
    // schedule reloads.
    handler.removeCallbacks(updateProgramScheduleRunnable);
    long refreshDelay = UPDATE_INTERVAL_DEFAULT;
    ScheduledProgram nextProgram = DateUtils.findNextProgram(scheduledPrograms, currentProgram);
    if (nextProgram != null) {
      // Times the refresh to the next program's start: if it begins 25 minutes from now the delay
      // is 1,500,000 ms; a start already past gives a negative delay, which the Handler runs as
      // soon as possible.
      refreshDelay = nextProgram.getStartTimeMillis() - DateUtils.currentTimeMillis();
    }
    handler.postDelayed(updateProgramScheduleRunnable, refreshDelay);
  }

  private void loadPrograms() {
    loadProgramsFromDb();
  }

  /**
   * Shows stored programs first, then chains the server load from onLoadFinished, so the grid
   * fills from the database before network data replaces it.
   */
  private void loadProgramsFromDb() {
    LoaderManager.LoaderCallbacks<Cursor> cb = new LoaderManager.LoaderCallbacks<Cursor>() {

      @Override
      public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new DBProgramsLoader(ListenFragment.this.getContext());
      }

      @Override
      public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        DBProgramsLoader dbLoader = (DBProgramsLoader) loader;
        List<Program> programs = dbLoader.getResources();
        updatePrograms(programs);

        // The server load starts only after the database result arrives, so each database result
        // is shown before any server data.
        loadProgramsFromServer();

      }

      @Override
      public void onLoaderReset(Loader<Cursor> loader) {

      }
    };

    // initLoader reuses an existing loader and its last result, so a resume does not query the
    // database again if one already exists.
    getLoaderManager().initLoader(LOADER_ID_DB_PROGRAMS, null, cb);
  }

  private void loadProgramsFromServer() {
    // This fragment is the callback here, so results arrive in onLoadFinished below with the
    // server program list.
    getLoaderManager().initLoader(LOADER_ID_NET_PROGRAMS, null, this);
  }

  @Override
  public Loader<List<Program>> onCreateLoader(int id, Bundle args) {
    return new ProgramsLoader(getActivity());
  }

  @Override
  public void onLoadFinished(Loader<List<Program>> loader, List<Program> data) {
    // An empty or failed server result is ignored, leaving the database programs on screen.
    if (data == null || data.isEmpty()) {
      return;
    }
    updatePrograms(data);
  }

  @Override
  public void onLoaderReset(Loader<List<Program>> loader) {

  }

  /**
   * state must not be null, since equals is called on it; DISCONNECTED with no programs hands off
   * to the host, and any other state reloads the schedule.
   */
  public void updateConnectivityState(NetworkInfo.State state) {
    connectionState = state;

    if (connectionState.equals(NetworkInfo.State.DISCONNECTED)) {
      if (programs.isEmpty()) {
        internetConnectionListener.onNoInternetConnection();
      } else {
        setViews();
      }
    } else {
      loadProgramSchedule();
    }
  }

  /**
   * Rebuilds the list and, for a program whose title equals the on-air program's title, copies its
   * image URL onto currentProgram.
   */
  private void updatePrograms(List<Program> newPrograms) {
    programs.clear();
    if (newPrograms != null) {
      for (Program program : newPrograms) {
        programs.add(program);
        if (currentProgram != null && program.getTitle().equals(currentProgram.getTitle())) {
          currentProgram.setImageUrl(program.getImageUrl());
        }
      }
    }

    // Sorted by Program's natural ordering, so display order does not depend on the loader's
    // order.
    Collections.sort(programs);
    programsAdapter.notifyDataSetChanged();

    // Starting a new subscription on every program update would stack observers, so the old one is
    // released first.
    if (networkSubscription != null) {
      networkSubscription.unsubscribe();
    }
    networkSubscription = ReactiveNetwork.observeNetworkConnectivity(getContext()
        .getApplicationContext())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(connectivity -> updateConnectivityState(connectivity.getState()));
  }

  private void setViews() {
    // Offline wins over everything; "not available" needs a loaded schedule, no current program
    // and a known connection; if none match, such as before any connectivity report, the views are
    // left as they were.
    if (connectionState == NetworkInfo.State.DISCONNECTED) {
      noLiveProgramDisplay.setVisibility(View.VISIBLE);
      goToSavedEpisodeButton.setVisibility(View.VISIBLE);
      playOrPauseButton.setVisibility(View.GONE);
      noLiveProgramTitle.setText(R.string.live_no_connection_title);
      noLiveProgramWarningText.setText(R.string.live_no_connection_with_saved_episodes_text);

    } else if (currentProgram == null && programsLoaded && connectionState == NetworkInfo.State.CONNECTED) {
      noLiveProgramDisplay.setVisibility(View.VISIBLE);
      goToSavedEpisodeButton.setVisibility(View.GONE);
      playOrPauseButton.setVisibility(View.GONE);
      noLiveProgramTitle.setText(R.string.live_program_not_available);
      noLiveProgramWarningText.setText(R.string.live_program_not_available_detail_text);

    } else if (currentProgram != null) {
      // INVISIBLE keeps the warning's space in the layout while hiding it.
      noLiveProgramDisplay.setVisibility(View.INVISIBLE);
      goToSavedEpisodeButton.setVisibility(View.GONE);
      nameTextView.setVisibility(View.VISIBLE);
      detailLayout.setVisibility(View.VISIBLE);
      int textColor = currentProgram.getProgramTextColor(getContext());
      nameTextView.setTextColor(textColor);
      detailTextView.setTextColor(textColor);
      listSchedule.setTextColor(textColor);
      setLiveProgramWallpaper(currentProgram);
      // Shows the end time rounded up and lowercased, for example "3:00 pm" in the on-air text.
      Date date = new Date(DateUtils.roundUpTimeMillis(currentProgram.getEndTimeMillis()));
      detailTextView.setText(getResources().getString(R.string.on_air, DateUtils.formatDate(date, "h:mm a")
          .toLowerCase()));
      playOrPauseButton.setVisibility(View.VISIBLE);
    }

  }

  private void setLiveProgramWallpaper(final ScheduledProgram program) {
    // A null or empty banner URL goes straight to the text fallback with the program title.
    if (TextUtils.isEmpty(program.getTitleBannerImageUrl())) {
      showBackupLiveBackground(program);
    } else {
      showBannerLiveBackground(program);
    }
  }

  private void showBannerLiveBackground(final ScheduledProgram program) {
    wallpaperView.setVisibility(View.VISIBLE);
    backupWallpaperContainer.setVisibility(View.GONE);
    // RGB_565 uses two bytes per pixel instead of four; fit needs the view's measured size before
    // the image is decoded.
    Picasso.get()
        .load(program.getTitleBannerImageUrl())
        .config(Bitmap.Config.RGB_565)
        .fit()
        .centerCrop()
        .into(wallpaperView, new Callback.EmptyCallback() {
          @Override
          public void onSuccess() {
          }

          @Override
          public void onError(final Exception ex) {
            // A failed download falls back to the title text so the header is never left without
            // content.
            showBackupLiveBackground(program);
          }
        });
  }

  private void showBackupLiveBackground(final Program program) {
    wallpaperView.setVisibility(View.GONE);
    backupWallpaperContainer.setVisibility(View.VISIBLE);
    backupWallpaperText.setText(program.getTitle());
  }

  private void dismissNewEpisodeNotification() {
    // Cancels the new-episode notification by its shared ID, both on resume and when the bus
    // reports new episodes.
    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getActivity());
    notificationManagerCompat.cancel(CheckNewEpisodeService.NEW_EPISODE_NOTIFICATION_ID);
  }

  @OnClick(R.id.play_btn_image_view)
  public void goToNowPlayingScreen() {
    // With no on-air program there is nothing to play, so the click only logs a warning.
    if (currentProgram != null) {
      liveStreamPlaybackCallback.onPlayPauseButtonClicked(currentProgram);
    } else {
      Timber.w("Trying to play live stream but current program is null");
    }
  }

  @OnClick(R.id.listen_schedule)
  public void onSeeScheduleClick() {
    // currentProgram may be null here; the host receives it as is.
    viewScheduleCallback.onViewScheduleClick(currentProgram);
  }

  @Subscribe
  public void playbackStatusEvent(OttoEvent.PlaybackStatusEvent playbackStatusEvent) {
    // Counts as playing only when a live stream is set, so on-demand playback still shows the play
    // icon here.
    boolean playing = playbackStatusEvent.isPlaying() && playbackStatusEvent.getCurrentLiveStream() != null;
    configurePlayPauseButton(playing);
  }

  private void configurePlayPauseButton(boolean isPlaying) {
    int drawable = isPlaying ? R.drawable.btn_home_stop : R.drawable.btn_home_play;
    playOrPauseButton.setImageResource(drawable);
  }

  @Subscribe
  public void onNewEpisodeRetrievedEvent(NewEpisodesRetrievedEvent newEpisodesRetrievedEvent) {
    // Refreshes the new-episode badges while resumed, then clears the matching notification.
    presenter.checkForUnseenEpisodes();
    dismissNewEpisodeNotification();
  }

  @OnClick(R.id.go_to_saved_episodes_button)
  public void onClickGoToSavedEpisodesButton() {
    // Offline navigation is left to the host activity.
    internetConnectionListener.onClickGoToSavedEpisodes();
  }
}
