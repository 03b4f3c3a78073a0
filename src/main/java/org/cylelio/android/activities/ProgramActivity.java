/*
 * Shows one program's episodes: a banner image or title fallback on top, a toolbar that fades in
 * as the program card scrolls past the top, a date bar pinned over the list that tracks the
 * episode rows, and page-by-page loading near the end of the list. It is the view half of a
 * presenter pair. onCreate hands the presenter's episode list to the adapter and asks for the
 * first page, and loadWburEpisodes or loadRssEpisodes then run a support Loader whose result goes
 * back to the presenter. Presenter callbacks, event-bus playback events and player service
 * connection changes are forwarded to the adapter.
 */
package org.cylelio.android.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Set;

import org.cylelio.android.BackgroundAlphaAnimation;
import org.cylelio.android.DeleteEpisodeDelegate;
import org.cylelio.android.PlaybackQueueManager;
import org.cylelio.android.R;
import org.cylelio.android.adapters.EpisodesAdapter;
import org.cylelio.android.analytics.AnalyticsKeys;
import org.cylelio.android.contracts.ProgramContract;
import org.cylelio.android.database.WburDatabaseManager;
import org.cylelio.android.events.NewEpisodesRetrievedEvent;
import org.cylelio.android.events.OttoEvent;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;
import org.cylelio.android.net.loaders.RssEpisodesLoader;
import org.cylelio.android.net.loaders.WburEpisodesLoader;
import org.cylelio.android.presenters.PresenterConfiguration;
import org.cylelio.android.presenters.ProgramPresenter;
import org.cylelio.android.utils.DateUtils;
import org.cylelio.android.utils.ShiftTransformation;
import org.cylelio.android.utils.WburUtils;

import timber.log.Timber;

public class ProgramActivity extends BaseMvpActivity<ProgramContract.Presenter>
    implements ProgramContract.View, DeleteEpisodeDelegate.Callback {
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.back_button) ImageView backButton;
  @BindView(R.id.toolbar_gradient) View gradient;
  @BindView(R.id.toolbar_title) TextView toolbarTitle;
  @BindView(R.id.toolbar_wrapper) RelativeLayout toolbarWrapper;

  @BindView(R.id.episode_recycler_view) RecyclerView episodeRecyclerView;
  @BindView(R.id.top_image_view) ImageView topImageView;
  @BindView(R.id.top_image_backup_container) ViewGroup topImageBackupContainer;
  @BindView(R.id.top_image_backup_text) TextView topImageBackupText;
  @BindView(R.id.air_date_text_container) FrameLayout airDateTextContainer;
  @BindView(R.id.air_date_text_view) TextView airDateTextView;
  @BindView(R.id.toobar_wbur_logo) ImageView toolbarWburLogo;

  /**
   * Bundle key that carries the page number from loadWburEpisodes into onCreateLoader.
   */
  private static final String EXTRA_EPISODES_PAGE = "episodes_page";
  /**
   * Separate loader ids let WBUR and RSS loads each be started and destroyed on their own.
   */
  private static final int LOADER_ID_WBUR_EPISODES = 0;
  private static final int LOADER_ID_RSS_EPISODES = 1;
  /**
   * Also serves as the paging lookahead: the next page is requested once the first visible row is
   * within 20 positions of the item count.
   */
  private static final int EPISODES_PER_PAGE = 20;
  private static final double SHIFT_PERCENTAGE = 0.35d;

  /**
   * Request code for NotificationInfoActivity; a RESULT_OK reply enables episode notifications
   * through the presenter.
   */
  public static final int REQUEST_CODE_ENABLE_NOTIFICATION = 366;

  private EpisodesAdapter episodesAdapter;
  private Program program;

  private int startPosition = -1;
  /**
   * Last top of the program card relative to the list. Starting at 1 means the first scroll starts
   * the toolbar animation only if the card is already at or above the top.
   */
  private int previousTop = 1;
  /**
   * Episode that was under the list's top edge when the date bar was first shown; while scrolling
   * down, any other episode counts as a new date.
   */
  private Episode firstEpisode;

  /**
   * List height measured after layout; it stays 0 until the post in onCreate runs.
   */
  private int recyclerViewHeight = 0;

  @Override protected void onCreate(Bundle savedInstanceState) {
    // program is read before super.onCreate, because the presenter is already in use right after
    // that call and createPresenter passes program into it.
    program = getIntent().getExtras().getParcelable("program");
    super.onCreate(savedInstanceState);

    setSupportActionBar(toolbar);
    setupToolbar();
    setBackgroundImage();

    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

    Timber.i("What is episodeRecyclerView here: " + episodeRecyclerView);
    // Tells RecyclerView that adapter changes never change its own size, so it can skip relayout
    // of itself.
    episodeRecyclerView.setHasFixedSize(true);
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    episodeRecyclerView.setLayoutManager(linearLayoutManager);
    episodeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Child 0 is the first attached row; the card lookup returns null once that row is no
        // longer the program header, and then the toolbar check is skipped.
        View programCardTitleView = recyclerView.getChildAt(0);
        View programCardView = programCardTitleView.findViewById(R.id.program_card_view);
        if (programCardView != null) {
          // The card's offset inside its row plus the row's offset inside the list gives the
          // card's top relative to the list.
          int currentTop =  programCardView.getTop() + programCardTitleView.getTop();

          // The product is zero or negative only when the top reaches or crosses 0 between two
          // events, e.g. 12 then -5 gives -60, so each crossing starts one animation. A top that
          // moved up fades the toolbar in, and one that moved down fades it out.
          if ((previousTop * currentTop) <= 0) {
            startAlphaAnimation(currentTop < previousTop);
          }

          previousTop = currentTop;
        }

        View recyclerInsideItem = recyclerView.getChildAt(1);
        if (recyclerInsideItem != null) {
          View triangleTopView = recyclerInsideItem.findViewById(R.id.triangle_top_view);
          if (triangleTopView != null) {
            // The first value seen is kept; later scrolls do not overwrite startPosition.
            int top = triangleTopView.getBottom() - getSupportActionBar().getHeight();
            if (startPosition == -1) {
              startPosition = top;
            }
          }
        }

        // Paging applies only to WBUR programs, and a page is not requested while a load is in
        // progress or before any episodes have arrived.
        if (!presenter.isLoading() && program.isWburProgram() && !presenter.getEpisodes().isEmpty()) {
          // E.g. with 45 items and the first visible row at 25, 25 + 20 = 45 reaches the count, so
          // the next page is requested.
          if (linearLayoutManager.findFirstVisibleItemPosition() + EPISODES_PER_PAGE >= linearLayoutManager.getItemCount()) {
            presenter.loadNextPage();
          }
        }
        setAirDateLockingUi(recyclerView, dy);
      }
    });

    episodesAdapter = new EpisodesAdapter(this, presenter.getEpisodes(), program, presenter);
    episodeRecyclerView.setAdapter(episodesAdapter);
    // Posted so the height is read after layout; before that, getHeight returns 0.
    episodeRecyclerView.post(() -> {
      recyclerViewHeight = episodeRecyclerView.getHeight();
      episodesAdapter.updateRecyclerViewHeight(recyclerViewHeight);
    });

    // Loading starts only after the adapter is attached, so the presenter's callbacks always have
    // an adapter to update.
    presenter.loadFirstPage();
    presenter.checkForUnseenEpisodes();
  }

  /**
   * While the date bar is hidden, it can only be set up from the row under the top edge. Once it
   * is visible, its date and offset follow the scroll direction.
   */
  private void setAirDateLockingUi(RecyclerView recyclerView, int dy) {
    boolean isAirDateTextContainerVisible = airDateTextContainer.getVisibility() == View.VISIBLE;
    if (!isAirDateTextContainerVisible) {
      setAirDateContainerForFirstTime(recyclerView);
    } else {
      lockBarBasedOnScrollDirection(recyclerView, dy);
    }
  }

  /**
   * A positive dy moves the list toward later rows. Any row under the bar that is not an episode
   * hides the bar.
   */
  private void lockBarBasedOnScrollDirection(RecyclerView recyclerView, int dy) {
    if (dy > 0) { // scrolling down
      // The row under the bar's bottom edge is the one about to slide beneath the bar.
      View upperVisibleView = recyclerView.findChildViewUnder(0, airDateTextContainer.getHeight());
      RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(upperVisibleView);

      if (holder instanceof EpisodesAdapter.EpisodeItemViewHolder) {
        EpisodesAdapter.EpisodeItemViewHolder episodeItemViewHolder = (EpisodesAdapter.EpisodeItemViewHolder) holder;
        Episode episode = episodeItemViewHolder.getEpisode();
        // A row that holds any episode other than firstEpisode counts as carrying a new date.
        boolean hasNewDate = !episode.equals(firstEpisode);
        // True while the row's top lies between 0 and the bar's height, both ends included.
        boolean isValidTopPosition =
            upperVisibleView.getTop() <= airDateTextContainer.getHeight() && upperVisibleView.getTop() >= 0;
        boolean shouldModifyLockBarMargin = hasNewDate
            && episodeItemViewHolder.isAirDateContainerVisible()
            && isValidTopPosition;

        if (shouldModifyLockBarMargin) {
          // Moves the bar up by the overlap so the incoming row appears to push it off; e.g. a bar
          // height of 40 and a row top of 25 give a margin of -15.
          setMarginOfLockBar(upperVisibleView.getTop() - airDateTextContainer.getHeight());
        } else {
          // Otherwise the bar takes this row's date and rests at the top.
          setAirDate(episode);
          setMarginOfLockBar(0);
        }
      } else {
        // A non-episode row under the bar hides it, so the next scroll goes through
        // setAirDateContainerForFirstTime again.
        airDateTextContainer.setVisibility(View.GONE);
      }
    } else { // scrolling up
      // Scrolling up compares the row at the top edge with the row under the bar's bottom edge.
      View upperVisibleView = recyclerView.findChildViewUnder(0, 0);
      RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(upperVisibleView);
      View aboveUpperVisibleView =
          recyclerView.findChildViewUnder(0, airDateTextContainer.getHeight());
      RecyclerView.ViewHolder aboveHolder =
          recyclerView.getChildViewHolder(aboveUpperVisibleView);

      if (holder instanceof EpisodesAdapter.EpisodeItemViewHolder
          && aboveHolder instanceof EpisodesAdapter.EpisodeItemViewHolder) {
        EpisodesAdapter.EpisodeItemViewHolder episodeHolder =
            (EpisodesAdapter.EpisodeItemViewHolder) holder;
        EpisodesAdapter.EpisodeItemViewHolder upperEpisodeHolder =
            (EpisodesAdapter.EpisodeItemViewHolder) aboveHolder;
        Episode episode = episodeHolder.getEpisode();

        // Pinning applies when the lower row shows its own date and the top row's bottom lies
        // within the bar's height, so the bar rides up with that bottom edge.
        boolean shouldPinMarginToBottomOfUpperItem = upperEpisodeHolder.isAirDateContainerVisible()
            && upperVisibleView.getBottom() <= airDateTextContainer.getHeight()
            && upperVisibleView.getBottom() >= 0;

        if (shouldPinMarginToBottomOfUpperItem) {
          setAirDate(episode);
          // E.g. a bar height of 40 and a top-row bottom of 30 give a margin of -10, which keeps
          // the bar's bottom level with that row's bottom.
          setMarginOfLockBar(upperVisibleView.getBottom() - airDateTextContainer.getHeight());
        } else {
          // Otherwise the bar returns to rest and keeps its current date.
          setMarginOfLockBar(0);
        }
      } else {
        airDateTextContainer.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Shows the bar with the date of the episode row under the top edge and remembers that episode
   * as firstEpisode. With no row there, or a non-episode row, the bar stays hidden.
   */
  private void setAirDateContainerForFirstTime(RecyclerView recyclerView) {
    View itemUnderTop = recyclerView.findChildViewUnder(0, 0);
    if (itemUnderTop == null) {
      airDateTextContainer.setVisibility(View.GONE);

      return;
    }

    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(itemUnderTop);
    if (holder instanceof EpisodesAdapter.EpisodeItemViewHolder) {
      EpisodesAdapter.EpisodeItemViewHolder episodeItemViewHolder = (EpisodesAdapter.EpisodeItemViewHolder) holder;
      firstEpisode = episodeItemViewHolder.getEpisode();
      setAirDate(firstEpisode);
    } else {
      airDateTextContainer.setVisibility(View.GONE);
    }
  }

  private void setAirDate(Episode episode) {
    // Both views are made visible because either may have been hidden earlier.
    airDateTextView.setVisibility(View.VISIBLE);
    airDateTextContainer.setVisibility(View.VISIBLE);
    // The stored date is parsed as yyyy-MM-dd, reformatted as an abbreviated month, day and year,
    // and upper-cased.
    String formattedDateText =
        DateUtils.formatDateString(episode.getAirDate(), "yyyy-MM-dd",
            "MMM d, yyyy").toUpperCase();
    airDateTextView.setText(formattedDateText);
    airDateTextView.setTextColor(program.getAirDateColor(this));
  }

  /**
   * Negative tops move the bar upward from its resting place, and 0 puts it back.
   */
  private void setMarginOfLockBar(int top) {
    WburUtils.setTopMargin(airDateTextContainer, top);
  }

  /**
   * Builds the presenter from the shared database and playback-queue instances, a delete delegate
   * that reports back to this activity, and program, which must already be set.
   */
  @NonNull @Override public ProgramContract.Presenter createPresenter(PresenterConfiguration presenterConfiguration) {
    WburDatabaseManager databaseManager = WburDatabaseManager.getInstance(getApplicationContext());
    DeleteEpisodeDelegate deleteEpisodeDelegate = new DeleteEpisodeDelegate(this, this);
    PlaybackQueueManager manager = PlaybackQueueManager.getInstance();

    return new ProgramPresenter(this, presenterConfiguration, program, databaseManager, deleteEpisodeDelegate, manager);
  }

  /***** ProgramContract.View *****/

  @Override public void onDetectUnseenEpisodes(Set<String> unseenEpisodes) {
    episodesAdapter.setUnseenEpisodes(unseenEpisodes);
  }

  private void setupToolbar() {
    // Toolbar, gradient and title all start fully transparent, so only startAlphaAnimation makes
    // them show. mutate keeps the alpha change off other users of the same drawables.
    toolbar.setContentInsetsAbsolute(0, 0);
    toolbar.getBackground().mutate().setAlpha(0);
    gradient.getBackground().mutate().setAlpha(0);

    equalizerView.setVisibility(View.INVISIBLE);
    backButton.setVisibility(View.VISIBLE);

    toolbar.findViewById(R.id.home_image_view).setVisibility(View.GONE);
    toolbarWburLogo.setVisibility(View.GONE);

    toolbarTitle.setVisibility(View.VISIBLE);
    toolbarTitle.setText(program.getTitle().toUpperCase());
    toolbarTitle.setTextColor(getResources().getColor(R.color.transparent));
  }

  private void startAlphaAnimation(boolean isAnimatedIn) {
    // Fades from 0 to 254 when animating in and back down when animating out.
    BackgroundAlphaAnimation animation = new BackgroundAlphaAnimation(
        isAnimatedIn ? 0 : 254,
        isAnimatedIn ? 254 : 0,
        toolbarWrapper,
        toolbarTitle,
        backButton,
        getResources().getDrawable(R.drawable.ic_back));
    animation.setDuration(250);
    // fillAfter keeps the final alpha once the animation ends instead of snapping back.
    animation.setFillAfter(true);
    toolbar.startAnimation(animation);
  }

  private void setBackgroundImage() {
    String bannerImageUrl =  program.getTitleBannerImageUrl();
    // A null or empty banner URL goes straight to the title fallback.
    if (TextUtils.isEmpty(bannerImageUrl)) {
      showBackupBackground();
    } else {
      showBannerBackground(bannerImageUrl);
    }
  }

  private void showBannerBackground(String bannerImageUrl) {
    topImageView.setVisibility(View.VISIBLE);
    topImageBackupContainer.setVisibility(View.GONE);

    // RGB_565 halves the bitmap memory and drops alpha. fit waits for the ImageView's size, so
    // centerCrop matches the view.
    Picasso.get()
        .load(bannerImageUrl)
        .config(Bitmap.Config.RGB_565)
        .transform(new ShiftTransformation(SHIFT_PERCENTAGE))
        .fit()
        .centerCrop()
        .into(topImageView, new com.squareup.picasso.Callback.EmptyCallback() {
          // A failed load swaps in the title fallback.
          @Override public void onError(Exception e) {
            ProgramActivity.this.showBackupBackground();
          }
        });
  }

  private void showBackupBackground() {
    topImageView.setVisibility(View.GONE);

    topImageBackupContainer.setVisibility(View.VISIBLE);
    topImageBackupText.setText(program.getTitle());
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      // Request code 1 is shared by the stream and detail screens; a RESULT_OK reply from either
      // passes its episodeId extra to the presenter.
      case 1:
        if (resultCode == RESULT_OK) {
          String episodeId = data.getStringExtra("episodeId");
          presenter.onReturnFromActivityDetail(episodeId);
        }
        break;
      case REQUEST_CODE_ENABLE_NOTIFICATION:
        if (resultCode == RESULT_OK) {
          presenter.enableEpisodeNotification();
        }
        break;
    }
  }

  @Override public void loadWburEpisodes(int page) {
    Bundle arguments = new Bundle();
    arguments.putInt(EXTRA_EPISODES_PAGE, page);

    // initLoader reuses an existing loader with the same id and ignores the new bundle, so a new
    // page only loads because onEpisodesLoadFinished destroys the loader after each result.
    getSupportLoaderManager().initLoader(LOADER_ID_WBUR_EPISODES, arguments,
        new LoaderManager.LoaderCallbacks<List<Episode>>() {
          @Override public Loader<List<Episode>> onCreateLoader(int id, Bundle bundle) {
            return new WburEpisodesLoader(ProgramActivity.this, program,
                bundle.getInt(EXTRA_EPISODES_PAGE));
          }

          @Override public void onLoadFinished(Loader<List<Episode>> loader,
              List<Episode> items) {

            // The page is read back from the loader, so only page 1 is reported as a first page.
            boolean isFirstPage = ((WburEpisodesLoader) loader).getPage() == 1;
            onEpisodesLoadFinished(items, LOADER_ID_WBUR_EPISODES, isFirstPage);
          }

          @Override public void onLoaderReset(Loader<List<Episode>> loader) {
          }
        });
  }

  @Override public void loadRssEpisodes() {
    // The RSS feed is loaded without a page argument, so every result is passed on as a first
    // page.
    getSupportLoaderManager().initLoader(LOADER_ID_RSS_EPISODES, null,
        new LoaderManager.LoaderCallbacks<List<Episode>>() {
          @Override public Loader<List<Episode>> onCreateLoader(int id, Bundle bundle) {
            return new RssEpisodesLoader(ProgramActivity.this, program);
          }

          @Override public void onLoadFinished(Loader<List<Episode>> loader,
              @Nullable List<Episode> items) {
            onEpisodesLoadFinished(items, LOADER_ID_RSS_EPISODES, true);
          }

          @Override public void onLoaderReset(Loader<List<Episode>> loader) {
          }
        });
  }

  /**
   * Destroying the loader after handing off the items makes the next initLoader with this id start
   * a fresh load.
   */
  private void onEpisodesLoadFinished(List<Episode> items, int loaderId, boolean isFirstPage) {
    presenter.onEpisodesLoadFinished(items, isFirstPage);
    getSupportLoaderManager().destroyLoader(loaderId);
  }

  @Override public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
    return AnalyticsKeys.ScreenName.PROGRAM;
  }

  @Override public void showEpisodeStreamScreen(Episode episode, Program program) {
    Intent intent = new Intent(this, StreamingActivity.class);
    intent.putExtra("isOnDemandProgram", true);
    intent.putExtra("program", program);
    intent.putExtra("episode", episode);
    // Request code 1 routes the reply through the same onActivityResult branch as the detail
    // screen.
    startActivityForResult(intent, 1);
  }

  @Override public void showEpisodeDetailScreen(Episode episode) {
    Intent intent = new Intent(this, EpisodeDetailActivity.class);
    intent.putExtra("episode", episode);
    startActivityForResult(intent, 1);
  }

  @Override public void showNotificationInfoScreen(boolean isForResult) {
    Intent intent = new Intent(this, NotificationInfoActivity.class);
    // Only the for-result form uses REQUEST_CODE_ENABLE_NOTIFICATION, so only then can a RESULT_OK
    // reply enable notifications.
    if (isForResult) {
      startActivityForResult(intent, REQUEST_CODE_ENABLE_NOTIFICATION);
    } else {
      startActivity(intent);
    }
  }

  @Override protected int getContentView() {
    return R.layout.activity_ondemand_program;
  }

  @Override public Context getContext() {
    return this;
  }

  /**
   * Lets the info text scroll inside the list. Touching the text asks its parent not to intercept,
   * so the list leaves that gesture alone, and touching the list lifts the request again. Both
   * listeners return false, so touches still reach their normal handlers.
   */
  @Override public void setScrollableProgramInfoCard(TextView programInfoText) {
    episodeRecyclerView.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        programInfoText.getParent().requestDisallowInterceptTouchEvent(false);
        return false;
      }
    });
    programInfoText.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        programInfoText.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
      }
    });
  }

  @Override public void onNetworkConnectivityChanged(boolean connected) {
    episodesAdapter.updateConnection(connected);
  }

  @Override public void onLoadingStateChanged(boolean isLoading) {
    episodesAdapter.setLoadingFlag(isLoading);
  }

  @Override public void onProgramDataUpdated() {
    episodesAdapter.notifyDataSetChanged();
  }

  @Override public void onEpisodeDataUpdated(int position) {
    // The presenter's position is shifted by two to reach the adapter row, e.g. episode 3
    // refreshes row 5.
    episodesAdapter.notifyItemChanged(position + 2);
  }

  @Override public void onEpisodeDeleted(Episode episode) {
    episodesAdapter.notifyDataSetChanged();
  }

  /**
   * Refreshes the equalizer and the adapter's playing row from the bus event, then binds the
   * player service if this activity holds no service yet.
   */
  @Subscribe
  public void playbackStatusEvent(OttoEvent.PlaybackStatusEvent event) {
    updateEqualizerUi(event);

    Episode currentEpisode = event.getCurrentEpisode();
    boolean isPlaying = event.isPlaying();
    boolean isServiceAlive = event.isAlive();

    episodesAdapter.updatePlayingEpisode(currentEpisode, isPlaying, isServiceAlive);

    if (playerService == null) {
      bindPlayerService();
    }
  }

  @Subscribe
  public void onNewEpisodeRetrievedEvent(NewEpisodesRetrievedEvent event) {
    // Re-runs the presenter's unseen-episode check whenever new episodes are retrieved.
    presenter.checkForUnseenEpisodes();
  }

  @Override public void onServiceDisconnected(ComponentName name) {
    // Parent handling runs first, then the adapter is told the player service is gone.
    super.onServiceDisconnected(name);
    episodesAdapter.updateIsServiceDisconnected(true);
  }

  @Override public void onServiceConnected(ComponentName name, IBinder service) {
    // Parent handling runs first, then the adapter is told the player service is available again.
    super.onServiceConnected(name, service);
    episodesAdapter.updateIsServiceDisconnected(false);
  }
}
