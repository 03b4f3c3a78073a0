/*
 * Builds and fills one row of the saved-episodes list from an Episode. init() inflates the row
 * layout, binds its views and enlarges the download button's hit area once layout is done.
 * configureViews() then sets the duration, the now-playing or last-listened state, the download
 * icon and text, and the header texts. Clicks on the row and on the more-info text go to the
 * ClickListener. Download-button clicks post a download-progress event or a delete request on the
 * application bus, depending on the episode's download status.
 */
package org.cylelio.android.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.cylelio.android.R;
import org.cylelio.android.application.Constants;
import org.cylelio.android.application.FontPath;
import org.cylelio.android.application.WburApplication;
import org.cylelio.android.events.DeleteEpisodeRequestEvent;
import org.cylelio.android.events.EpisodeDownloadProgressEvent;
import org.cylelio.android.models.DownloadStatus;
import org.cylelio.android.models.Episode;
import org.cylelio.android.utils.DateUtils;
import org.cylelio.android.utils.DualLayerTouchDelegate;
import org.cylelio.android.utils.WburUtils;

/**
 * configureViews() must run before any click, because every click handler reads the episode it
 * stores.
 */
public class SavedEpisodeView extends FrameLayout {

  /**
   * Extra pixels added to the right and bottom edges of the enlarged download touch area.
   */
  private static final int DOWNLOAD_BUTTON_HIT_PADDING = 50;

  @BindView(R.id.saved_episode_date_text_view) public TextView savedEpisodeDateTextView;
  @BindView(R.id.saved_episode_title_text_view) public TextView savedEpisodeTitleTextView;
  @BindView(R.id.saved_episode_radio_text_view) public TextView savedEpisodeRadioTextView;
  @BindView(R.id.saved_episode_download_status) public ImageButton savedEpisodeDownloadStatus;
  @BindView(R.id.download_status_text) public TextView downloadProgress;
  @BindView(R.id.length_text_view) public TextView savedEpisodeLengthTextView;
  @BindView(R.id.recent_listened_text_view) public TextView savedEpisodeLastListenedTextView;
  @BindView(R.id.saved_episode_more_info_text_view) public TextView moreInfoTextView;
  @BindView(R.id.equalizer_view_indicator) public WburEqualizerView equalizerIndicator;
  @BindView(R.id.recent_listened_vertical_view) public View recentListenedVerticalView;
  @BindView(R.id.episode_listen_indicator) public View episodeListenedIndicator;

  private Context context;
  private Episode episode;
  private Animation downloadProgressAnimation;
  /**
   * Tracks whether the download animation is running, so rebinding during a download does not
   * restart it on each progress update.
   */
  private boolean isAnimating;
  private ClickListener listener;

  public SavedEpisodeView(Context context) {
    super(context);
    init(context);
  }

  /**
   * The row click lambda reads listener at click time, so setClickListener() must be called before
   * the row can be tapped.
   */
  private void init(Context context) {

    this.context = context;

    this.setLayoutParams(
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT));
    this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

    downloadProgressAnimation =
        AnimationUtils.loadAnimation(getContext(), R.anim.download_progress);

    //Init view
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflates the row layout straight into this FrameLayout, so the bound views are its
    // descendants.
    inflater.inflate(R.layout.row_item_saved_episodes, this, true);
    ButterKnife.bind(this, this);

    //OnClick
    this.setOnClickListener(view -> listener.onEpisodeClicked(episode));

    configureDownloadTouchDelegate();
  }

  @OnClick(R.id.saved_episode_more_info_text_view) void onMoreInfoClicked() {
    listener.onMoreInfoClicked(episode);
  }

  /**
   * REMOTE_ONLY and FAILED start a download and announce PENDING on the bus right away; LOCAL asks
   * for deletion; every other status does nothing.
   */
  @OnClick(R.id.saved_episode_download_status) void onDownloadStatusClicked() {
    switch (episode.getDownloadStatus()) {
      case REMOTE_ONLY:
      case FAILED:
        episode.downloadToLocalStorage(context);
        WburApplication.BUS.post(
            new EpisodeDownloadProgressEvent(episode.getId(), DownloadStatus.PENDING));
        break;
      case LOCAL:
        showDeleteSavedContentDialog();
        break;
    }
  }

  /*
   * Extends the hit area of the download status button.
   */
  private void configureDownloadTouchDelegate() {
    // The hit rect is relative to the button's parent, so the parent's and grandparent's offsets
    // are added to move it into this row's coordinates.
    View parent = (View) savedEpisodeDownloadStatus.getParent();
    View grandParent = (View) parent.getParent();
    // Posted so it runs after layout, when the parents' positions and this view's bottom and right
    // edges are known.
    post(new Runnable() {
      @Override public void run() {
        Rect bounds = new Rect();
        savedEpisodeDownloadStatus.getHitRect(bounds);
        bounds.top += parent.getTop() + grandParent.getTop();
        bounds.left += parent.getLeft() + grandParent.getLeft();
        // The box starts at the button's top-left corner and reaches past this view's bottom and
        // right edges by the padding.
        bounds.bottom = getBottom() + DOWNLOAD_BUTTON_HIT_PADDING;
        bounds.right = getRight() + DOWNLOAD_BUTTON_HIT_PADDING;

        DualLayerTouchDelegate touchDelegate =
            new DualLayerTouchDelegate(bounds, savedEpisodeDownloadStatus);

        setTouchDelegate(touchDelegate);
      }
    });
  }

  /**
   * Rebinds every view on each call, so a row reused for another episode shows none of the old
   * episode's state.
   */
  public void configureViews(Episode episode, Episode playingEpisode, boolean isPlaying,
      boolean isPlayerAlive, boolean isServiceDisconnected) {
    this.episode = episode;

    // The duration is split into a whole-minute part and a remainder with the per-minute constant,
    // and each part is formatted before the string resource joins them.
    String minutes = WburUtils.formatDigitString(episode.getAudioDuration() / Constants.SECONDS_PER_MINUTE);
    String seconds = WburUtils.formatDigitString(episode.getAudioDuration() % Constants.SECONDS_PER_MINUTE);
    String formattedString = getResources().getString(R.string.formatted_time, minutes, seconds);
    savedEpisodeLengthTextView.setText(formattedString);

    // The row shows as now playing only when the player is alive, the service is connected, and the
    // playing episode has this id.
    if (isPlayerAlive && !isServiceDisconnected && playingEpisode != null && playingEpisode.getId()
        .equals(episode.getId())) {
      equalizerIndicator.setVisibility(View.VISIBLE);
      recentListenedVerticalView.setVisibility(View.VISIBLE);
      savedEpisodeLastListenedTextView.setVisibility(View.VISIBLE);
      savedEpisodeLastListenedTextView.setText(R.string.now_playing);
      episodeListenedIndicator.setVisibility(View.GONE);
      FontPath.setFontBold(context, savedEpisodeTitleTextView);
      // When this episode is loaded but paused, the equalizer stays visible with its bars stopped.
      if (isPlaying) {
        equalizerIndicator.animateBars();
      } else {
        equalizerIndicator.stopBars();
      }
    } else {
      equalizerIndicator.stopBars();
      FontPath.setFontRegular(context, savedEpisodeTitleTextView);
      equalizerIndicator.setVisibility(View.GONE);
      // A last-listen time of 0 means never listened: the unlistened indicator is shown, tinted
      // with the program's theme colour, in place of the days-ago text.
      if (episode.getLastListenMillis() != 0L) {
        recentListenedVerticalView.setVisibility(View.VISIBLE);
        savedEpisodeLastListenedTextView.setText(
            DateUtils.getDaysAgoListenEpisode(context, episode.getLastListenMillis()));
        savedEpisodeLastListenedTextView.setVisibility(View.VISIBLE);
        episodeListenedIndicator.setVisibility(View.GONE);
      } else {
        recentListenedVerticalView.setVisibility(View.GONE);
        savedEpisodeLastListenedTextView.setVisibility(View.GONE);
        episodeListenedIndicator.setVisibility(View.VISIBLE);
        WburUtils.tintBackgroundColor(episodeListenedIndicator,
            WburUtils.getColorWithAlpha(episode.getProgram().getAppTheme().getTintColor()));
      }
    }

    configureDownloadStatusViews();

    // The program title is upper-cased before the null check, so a null program title would fail
    // here rather than be shown as empty.
    String programTitle = episode.getProgramTitle().toUpperCase();
    checkIfSetTextIsNull(savedEpisodeRadioTextView, programTitle);
    savedEpisodeRadioTextView.setTextColor(
        WburUtils.getColorWithAlpha(episode.getProgram().getAppTheme().getTintColor()));
    // The air date is reformatted from the API pattern into the pattern shown on saved-episode
    // rows.
    String date = DateUtils.formatDateString(episode.getAirDate(),
        DateUtils.WBUR_API_AIR_DATE_PATTERN, DateUtils.SAVED_EPISODE_AIR_DATE_PATTERN);
    checkIfSetTextIsNull(savedEpisodeDateTextView, date);
    checkIfSetTextIsNull(savedEpisodeTitleTextView, episode.getHeadline());
  }

  private void configureDownloadStatusViews() {
    // The plain download icon and an enabled button are the defaults for any status without its
    // own case, such as REMOTE_ONLY.
    int downloadIcon = R.drawable.btn_download;
    boolean canDownload;
    String downloadStatusText = "";
    switch (episode.getDownloadStatus()) {
      case LOCAL:
        downloadIcon = R.drawable.btn_downloaded;
        canDownload = true;
        break;

      case IN_PROGRESS:
        downloadIcon = R.drawable.btn_episodecell_saving;
        canDownload = false;
        downloadStatusText =
            context.getString(R.string.download_progress, episode.getDownloadProgress());
        break;

      case FAILED:
        downloadIcon = R.drawable.btn_download_error;
        canDownload = true;
        downloadStatusText = context.getString(R.string.download_failed);
        break;

      case PENDING:
        downloadIcon = R.drawable.btn_waiting_to_download;
        canDownload = false;
        break;

      default:
        canDownload = true;
        break;
    }
    // The button is disabled while a download is pending or in progress, so those clicks never
    // reach onDownloadStatusClicked.
    savedEpisodeDownloadStatus.setEnabled(canDownload);
    savedEpisodeDownloadStatus.setImageResource(downloadIcon);

    // The download animation is started or stopped on every rebind to follow the status.
    animateDownloadStatus();

    // Status text is shown only for in-progress and failed downloads; other statuses set it to
    // empty, which clears text left over from a reused row.
    downloadProgress.setText(downloadStatusText);
  }

  private void animateDownloadStatus() {
    if (episode.getDownloadStatus() == DownloadStatus.IN_PROGRESS) {
      if (!isAnimating) {
        isAnimating = true;
        savedEpisodeDownloadStatus.startAnimation(downloadProgressAnimation);
      }
    } else {
      if (isAnimating) {
        isAnimating = false;
        savedEpisodeDownloadStatus.clearAnimation();
      }
    }
  }

  /**
   * Null becomes empty text, and the rest is parsed as HTML, so markup in headlines and titles is
   * shown as formatted text.
   */
  private void checkIfSetTextIsNull(TextView textView, String text) {
    if (text == null) {
      text = "";
    }
    textView.setText(Html.fromHtml(text));
  }

  private void showDeleteSavedContentDialog() {
    // Deletion is not done here: the row only posts a request on the bus for another component to
    // handle.
    WburApplication.BUS.post(new DeleteEpisodeRequestEvent(episode));
  }

  public Episode getEpisode() {
    return episode;
  }

  public void setClickListener(ClickListener listener) {
    this.listener = listener;
  }

  /**
   * onEpisodeClicked fires for taps on the row itself; onMoreInfoClicked fires only for the
   * more-info text.
   */
  public interface ClickListener {
    void onEpisodeClicked(Episode episode);

    void onMoreInfoClicked(Episode episode);
  }
}
