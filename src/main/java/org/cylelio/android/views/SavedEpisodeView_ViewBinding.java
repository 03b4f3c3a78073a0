/*
 * Binds a SavedEpisodeView's fields to child views looked up by resource id in a source view, and
 * routes taps on the download status button and the more-info text to the target's handlers. The
 * constructor fills every field and keeps the two tapped views. unbind then nulls the fields and
 * removes those two listeners, so the row no longer holds its views or receives clicks. unbind
 * works once per binding.
 */
package org.cylelio.android.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class SavedEpisodeView_ViewBinding implements Unbinder {
  private SavedEpisodeView target;

  private View downloadStatusClickable;

  private View moreInfoClickable;

  @UiThread
  public SavedEpisodeView_ViewBinding(final SavedEpisodeView target, View source) {
    this.target = target;

    View view;
    // If the id is missing or the view has another type, the lookup fails with a message built
    // from this field description, so a layout change shows up at bind time rather than later.
    target.savedEpisodeDateTextView = Utils.findRequiredViewAsType(source, R.id.saved_episode_date_text_view, "field 'savedEpisodeDateTextView'", TextView.class);
    target.savedEpisodeTitleTextView = Utils.findRequiredViewAsType(source, R.id.saved_episode_title_text_view, "field 'savedEpisodeTitleTextView'", TextView.class);
    target.savedEpisodeRadioTextView = Utils.findRequiredViewAsType(source, R.id.saved_episode_radio_text_view, "field 'savedEpisodeRadioTextView'", TextView.class);
    // A single lookup serves both the field and the click handler, so the view is found once, cast
    // for the field, and kept for its listener.
    view = Utils.findRequiredView(source, R.id.saved_episode_download_status, "field 'savedEpisodeDownloadStatus' and method 'onDownloadStatusClicked'");
    target.savedEpisodeDownloadStatus = Utils.castView(view, R.id.saved_episode_download_status, "field 'savedEpisodeDownloadStatus'", ImageButton.class);
    // Kept only so unbind can clear this view's listener; the target's field is nulled separately.
    downloadStatusClickable = view;
    // After a tap, the debouncing listener ignores further taps until the main looper re-enables
    // it, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDownloadStatusClicked();
      }
    });
    target.downloadProgress = Utils.findRequiredViewAsType(source, R.id.download_status_text, "field 'downloadProgress'", TextView.class);
    target.savedEpisodeLengthTextView = Utils.findRequiredViewAsType(source, R.id.length_text_view, "field 'savedEpisodeLengthTextView'", TextView.class);
    target.savedEpisodeLastListenedTextView = Utils.findRequiredViewAsType(source, R.id.recent_listened_text_view, "field 'savedEpisodeLastListenedTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.saved_episode_more_info_text_view, "field 'moreInfoTextView' and method 'onMoreInfoClicked'");
    target.moreInfoTextView = Utils.castView(view, R.id.saved_episode_more_info_text_view, "field 'moreInfoTextView'", TextView.class);
    moreInfoClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreInfoClicked();
      }
    });
    target.equalizerIndicator = Utils.findRequiredViewAsType(source, R.id.equalizer_view_indicator, "field 'equalizerIndicator'", WburEqualizerView.class);
    target.recentListenedVerticalView = Utils.findRequiredView(source, R.id.recent_listened_vertical_view, "field 'recentListenedVerticalView'");
    target.episodeListenedIndicator = Utils.findRequiredView(source, R.id.episode_listen_indicator, "field 'episodeListenedIndicator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SavedEpisodeView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so a second unbind hits the check above and throws
    // instead of touching the views again.
    this.target = null;

    target.savedEpisodeDateTextView = null;
    target.savedEpisodeTitleTextView = null;
    target.savedEpisodeRadioTextView = null;
    target.savedEpisodeDownloadStatus = null;
    target.downloadProgress = null;
    target.savedEpisodeLengthTextView = null;
    target.savedEpisodeLastListenedTextView = null;
    target.moreInfoTextView = null;
    target.equalizerIndicator = null;
    target.recentListenedVerticalView = null;
    target.episodeListenedIndicator = null;

    // Without this, the listener would keep a reference to the target and could call its handlers
    // after the row is unbound.
    downloadStatusClickable.setOnClickListener(null);
    downloadStatusClickable = null;
    moreInfoClickable.setOnClickListener(null);
    moreInfoClickable = null;
  }
}
