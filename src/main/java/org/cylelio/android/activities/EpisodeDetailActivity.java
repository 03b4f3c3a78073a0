/*
 * Shows one episode passed in as a parcelable extra, over a program wallpaper: its title, air
 * date, length, excerpt, save state and how recently it was heard. The screen slides in and fades
 * in the play button. The toolbar background and title fade in or out as the play button scrolls
 * past the toolbar. Tapping play either toggles current playback through the bus or starts
 * StreamingActivity with the episode. Unsaving a downloaded episode goes through a delete dialog
 * whose callback refreshes the save icon, and leaving by back returns the episode id as the
 * result.
 */
package org.cylelio.android.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import org.cylelio.android.BackgroundAlphaAnimation;
import org.cylelio.android.DeleteEpisodeDelegate;
import org.cylelio.android.PlaybackQueueManager;
import org.cylelio.android.R;
import org.cylelio.android.analytics.AnalyticsKeys;
import org.cylelio.android.application.WburApplication;
import org.cylelio.android.events.OttoEvent;
import org.cylelio.android.models.DownloadStatus;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;
import org.cylelio.android.utils.DateUtils;
import org.cylelio.android.utils.WburUtils;

public class EpisodeDetailActivity extends BaseEqualizerActivity
    implements DeleteEpisodeDelegate.Callback {

  @BindView(R.id.top_image_view) ImageView topImageView;
  @BindView(R.id.details_scroll_view) ScrollView scrollView;
  @BindView(R.id.episode_title) TextView episodeTitleTextView;
  @BindView(R.id.air_date_text_view) TextView airDateTextView;
  @BindView(R.id.play_image_view) ImageView playImageView;
  @BindView(R.id.length_text_view) TextView lengthTextView;
  @BindView(R.id.recent_listened_text_view) TextView recentListenedTextView;
  @BindView(R.id.description_text_view) TextView descriptionTextView;
  @BindView(R.id.vertical_view) View verticalView;

  @BindView(R.id.bottom_view) LinearLayout bottomView;
  @BindView(R.id.toolbar) Toolbar toolbar;

  @BindView(R.id.toolbar_gradient) View gradient;
  @BindView(R.id.toolbar_wrapper) RelativeLayout toolbarWrapper;

  @BindView(R.id.toolbar_title) TextView toolbarTitle;
  @BindView(R.id.back_button) ImageView backButton;
  @BindView(R.id.save_status_image_button) ImageButton saveStatusImageButton;

  private Episode episode;
  private Program program;
  /**
   * Holds the play button's offset below the toolbar from the last scroll callback. Starting at 1
   * means the first reading triggers a fade only if the button is already at or above the
   * toolbar's bottom edge.
   */
  private int previousTop = 1; //as the scrollview will be always positive
  private DeleteEpisodeDelegate deleteEpisodeDelegate;

  /**
   * Needs episode and program set, so onCreate calls it only after the null check.
   */
  private void configureViews() {
    setupToolbar();
    setBackgroundImage();

    // The duration is split by 60; for example, 754 gives 12 and 34, each passed through
    // formatDigitString and joined with a colon. Minutes are not capped, so 3725 gives 62 and 5.
    int lengthMins = episode.getAudioDuration() / 60;
    int lengthSecns = episode.getAudioDuration() % 60;
    String minsFormatted = WburUtils.formatDigitString(lengthMins);
    String secFormatted = WburUtils.formatDigitString(lengthSecns);

    String playTime = (minsFormatted) + ":" + (secFormatted);
    lengthTextView.setText(playTime);

    // Headline and excerpt are rendered through Html.fromHtml, so any markup in them is
    // interpreted rather than shown as raw text.
    episodeTitleTextView.setText(Html.fromHtml(episode.getHeadline()));

    // Parses the stored air date with the yyyy-MM-dd pattern and reformats it as month
    // abbreviation, day and year.
    String airDate =
        DateUtils.formatDateString(episode.getAirDate(), "yyyy-MM-dd", "MMM d, yyyy");

    airDateTextView.setText(airDate);
    descriptionTextView.setText(Html.fromHtml(episode.getExcerpt()));

    setImageStatusOfSaveButton();

    // A last-listen value of 0 takes the else branch; INVISIBLE rather than GONE keeps
    // verticalView's space in the layout.
    if (episode.getLastListenMillis() != 0) {
      verticalView.setVisibility(View.VISIBLE);
      recentListenedTextView.setText(DateUtils.getDaysAgoListenEpisode(this, episode.getLastListenMillis()));
    } else {
      verticalView.setVisibility(View.INVISIBLE);
    }
  }

  private void setupToolbar() {
      toolbar.setContentInsetsAbsolute(0,0);
      // mutate gives these backgrounds their own drawable state, so setting alpha 0 does not
      // change other views sharing the same resource; both start fully transparent until the
      // scroll fade runs.
      toolbar.getBackground().mutate().setAlpha(0);
      gradient.getBackground().mutate().setAlpha(0);
    backButton.setVisibility(View.VISIBLE);
    toolbar.findViewById(R.id.home_image_view).setVisibility(View.GONE);
    toolbarTitle.setText(episode.getProgramTitle().toUpperCase());
    // The title starts transparent and shows only once a toolbar fade brings it in.
    toolbarTitle.setTextColor(getResources().getColor(R.color.transparent));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    equalizerView.setVisibility(View.INVISIBLE);
    deleteEpisodeDelegate = new DeleteEpisodeDelegate(this, this);

    Bundle bundle = getIntent().getExtras();
    episode = bundle.getParcelable("episode");

    // Without an episode nothing below can run, so the activity closes before any view or field
    // uses it.
    if (episode == null) {
      finish();
      return;
    }

    program = episode.getProgram();
    // Making the toolbar the support action bar is what lets the scroll listener read its height.
    setSupportActionBar(toolbar);
    // Zero for both resources cancels the window transition, leaving the slide-in from
    // startAnimation as the only entrance effect.
    overridePendingTransition(0, 0);
    startAnimation();

      scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
      @Override public void onScrollChanged() {
        int[] location = new int[2];
        playImageView.getLocationInWindow(location);

        int statusBarHeight = 0;
        // Looks up the platform status bar height; if the id is not found the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
          statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // Positive while the play button sits below the toolbar. For example, a button at y 300
        // with a toolbar of 150 and a status bar of 60 gives 90.
        int top = (location[1] - (getSupportActionBar().getHeight() + statusBarHeight));
        // The product is at most 0 only when the sign changes between readings or one is 0. For
        // example, previous 40 and top -5 give -200 and fade in, since top is smaller; previous -5
        // and top 30 fade out.
        if (previousTop * top <= 0) {
          startAlphaAnimation(top < previousTop);
        }
        previousTop = top;
      }
    });

    configureViews();
  }

  private void startAlphaAnimation(boolean show) {
    // Showing runs alpha from 0 to 254 and hiding the reverse, over 250 ms; fill-after keeps the
    // end state once the animation stops.
    BackgroundAlphaAnimation alphaAnimation =
        new BackgroundAlphaAnimation(show ? 0 : 254, show ? 254 : 0, toolbarWrapper, toolbarTitle,
            backButton, getResources().getDrawable(R.drawable.ic_back));
    alphaAnimation.setDuration(250);
    alphaAnimation.setFillAfter(true);
    toolbar.startAnimation(alphaAnimation);
  }

  /**
   * The bottom view is hidden while it slides in, made visible at the end, and only then does the
   * play button fade in, so the two effects run in sequence.
   */
  private void startAnimation() {
    Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
    anim.setDuration(200);
    anim.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
        bottomView.setVisibility(View.INVISIBLE);
      }

      @Override public void onAnimationEnd(Animation animation) {
        bottomView.setVisibility(View.VISIBLE);

        Animation fadeAnimation = AnimationUtils.loadAnimation(EpisodeDetailActivity.this, R.anim.fade_in);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
          @Override public void onAnimationStart(Animation animation) {
          }

          @Override public void onAnimationEnd(Animation animation) {
            // The play button is set VISIBLE only after its fade finishes, so it stays in its
            // layout state until then.
            playImageView.setVisibility(View.VISIBLE);
          }

          @Override public void onAnimationRepeat(Animation animation) {
          }
        });
        playImageView.startAnimation(fadeAnimation);
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    });
    bottomView.startAnimation(anim);
  }

  @Override protected int getContentView() {
    return R.layout.activity_episode_detail;
  }

  public void setBackgroundImage() {
    WburUtils.setWallpaperImage(this, program, topImageView);
  }

  /**
   * Reports the episode id with RESULT_OK; both the system back key and the back button, through
   * goBack, reach this before finish.
   */
  private void setResult() {
    Intent result = new Intent();
    result.putExtra("episodeId", episode.getId());
    setResult(RESULT_OK, result);
  }

  @Override public void onBackPressed() {
    setResult();
    finish();
  }

  @Override public void onEpisodeDeleted(Episode episode) {
    // The delete dialog may have changed the saved flag, so the icon is read back from the
    // episode.
    setImageStatusOfSaveButton();
  }

  @OnClick(R.id.play_image_view) void playOnDemandEpisode() {
    // Only when the service is bound and already on this episode is a PlayPauseEvent posted;
    // otherwise, including when the service is null, the queue is cleared and StreamingActivity
    // starts with program and episode.
    if (playerService != null && playerService.isCurrentlyPlayingEpisode(episode.getId())) {
      WburApplication.BUS.post(new OttoEvent.PlayPauseEvent());
    } else {
      analyticsLogger.logStartPlayback(episode);
      PlaybackQueueManager.getInstance().clearEpisodeQueue();
      Intent intent = new Intent(EpisodeDetailActivity.this, StreamingActivity.class);
      intent.putExtra("isOnDemandProgram", true);
      intent.putExtra("program", program);
      intent.putExtra("episode", episode);
      startActivity(intent);
    }
  }

  @Subscribe public void playbackStatusEvent(OttoEvent.PlaybackStatusEvent event) {
    updateEqualizerUi(event);

    Episode currentEpisode = event.getCurrentEpisode();
    // Shows pause only when the player is playing and its current episode id equals this one; any
    // other episode or a null one shows play.
    boolean isThisTheCurrentEpisode = currentEpisode != null && episode.getId().equals(currentEpisode.getId());
    boolean isPlayingThisEpisode = event.isPlaying() && isThisTheCurrentEpisode;
    playImageView.setImageResource(isPlayingThisEpisode ? R.drawable.btn_home_pause : R.drawable.btn_home_play);

    // The first bind used no auto-create, so it binds again if the service was not yet running at
    // that point.
    if (playerService == null) { bindPlayerService(); }
  }

  @OnClick(R.id.save_status_image_button) public void setStatusOfSaveImageButton() {
    int stringId;
    // isSaved holds the new state after the toggle.
    boolean isSaved = !episode.isSaved();
    if (!isSaved) {
      analyticsLogger.logSaveEpisodeToggled(episode, false);
      // Unsaving anything not REMOTE_ONLY returns early and leaves the change to the delete
      // dialog; only remote-only episodes are unsaved directly below.
      if (episode.getDownloadStatus() != DownloadStatus.REMOTE_ONLY) {
        deleteEpisodeDelegate.showDeleteSavedContentDialog(episode);
        return;
      } else {
        stringId = R.string.unsaved_episode_toast;
      }
    } else {
      analyticsLogger.logSaveEpisodeToggled(episode, true);
      stringId = R.string.saved_episode_toast;
    }
    // The new flag is set and then stored with update before the toast and icon refresh.
    episode.setSaved(isSaved, this);
    episode.update(this);
    deleteEpisodeDelegate.showToast(stringId);
    setImageStatusOfSaveButton();
  }

  public void setImageStatusOfSaveButton() {
    int resourceId =
        episode.isSaved() ? R.drawable.btn_episodecell_saved : R.drawable.btn_episodecell_save;
    saveStatusImageButton.setImageResource(resourceId);
  }

  @OnClick(R.id.share_text_view) public void shareEpisode() {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    // The shared text is built from the share_string_on_demand resource with the headline and
    // episode URL, and the user picks the target app from a chooser.
    String shareSub =
        getResources().getString(R.string.share_string_on_demand, episode.getHeadline(),
            episode.getUrl());
    intent.putExtra(Intent.EXTRA_TEXT, shareSub);
    startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_via)));
  }

  @Override public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
    return AnalyticsKeys.ScreenName.EPISODE;
  }

    /**
     * The player is gone, so the play icon is restored before any new status event arrives.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        super.onServiceDisconnected(name);
        playImageView.setImageResource(R.drawable.btn_home_play);
    }
}
