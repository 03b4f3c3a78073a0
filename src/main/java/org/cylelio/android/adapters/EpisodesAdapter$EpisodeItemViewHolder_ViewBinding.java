/*
 * Connects an episode row's holder to its layout. The constructor looks up fourteen required views
 * by id into the holder's fields and attaches debounced click listeners that forward to the
 * holder's more-info, item and save-status handlers. The three clickable views are also kept in
 * this object's own fields, so unbind can still reach them after the holder's references are
 * cleared. unbind must run once: it drops the target first, then nulls every holder field and
 * removes each listener, and a repeat call throws.
 */
package org.cylelio.android.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.cylelio.android.R;
import org.cylelio.android.views.WburEqualizerView;

public class EpisodesAdapter$EpisodeItemViewHolder_ViewBinding implements Unbinder {
  private EpisodesAdapter.EpisodeItemViewHolder target;

  /**
   * These exist only for unbind; the item view one mirrors target.episodeItemView, and the other
   * two mirror the typed holder fields.
   */
  private View moreInfoClickView;
  private View episodeItemClickView;
  private View saveStatusClickView;

  @UiThread
  public EpisodesAdapter$EpisodeItemViewHolder_ViewBinding(
      final EpisodesAdapter.EpisodeItemViewHolder target, View source) {
    this.target = target;

    View view;
    target.equalizerViewIndicator = Utils.findRequiredViewAsType(source, R.id.equalizer_view_indicator, "field 'equalizerViewIndicator'", WburEqualizerView.class);
    target.airDateTextView = Utils.findRequiredViewAsType(source, R.id.air_date_text_view, "field 'airDateTextView'", TextView.class);
    target.episodeTitleTextView = Utils.findRequiredViewAsType(source, R.id.episode_title_in_list, "field 'episodeTitleTextView'", TextView.class);
    target.recentListenedTextView = Utils.findRequiredViewAsType(source, R.id.recent_listened_text_view, "field 'recentListenedTextView'", TextView.class);
    target.recentListenedVerticalView = Utils.findRequiredView(source, R.id.recent_listened_vertical_view, "field 'recentListenedVerticalView'");
    target.dividerView = Utils.findRequiredView(source, R.id.divider, "field 'dividerView'");
    target.smallDividerView = Utils.findRequiredView(source, R.id.small_divider, "field 'smallDividerView'");
    target.lengthTextView = Utils.findRequiredViewAsType(source, R.id.length_text_view, "field 'lengthTextView'", TextView.class);
    // This view is both a field and a click target, so the description names both; it only appears
    // in the error raised when the id is absent.
    view = Utils.findRequiredView(source, R.id.more_info_text_view, "field 'moreInfoTextView' and method 'onMoreInfoClicked'");
    target.moreInfoTextView = Utils.castView(view, R.id.more_info_text_view, "field 'moreInfoTextView'", TextView.class);
    moreInfoClickView = view;
    // The debouncing listener ignores further clicks until its posted re-enable has run on the
    // main thread, so a rapid double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreInfoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.episode_item_view, "field 'episodeItemView' and method 'onItemClicked'");
    target.episodeItemView = view;
    episodeItemClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked();
      }
    });
    target.episodeListenedIndicator = Utils.findRequiredView(source, R.id.episode_listen_indicator, "field 'episodeListenedIndicator'");
    view = Utils.findRequiredView(source, R.id.save_status_image_button, "field 'saveStatusImageButton' and method 'onSaveStatusClicked'");
    target.saveStatusImageButton = Utils.castView(view, R.id.save_status_image_button, "field 'saveStatusImageButton'", ImageButton.class);
    saveStatusClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Only the save-status handler receives the clicked view; the more-info and item handlers
        // take no arguments.
        target.onSaveStatusClicked(p0);
      }
    });
    target.newEpisodeIndicator = Utils.findRequiredView(source, R.id.episode_row_new_episode_indicator, "field 'newEpisodeIndicator'");
    target.airDateContainer = Utils.findRequiredViewAsType(source, R.id.air_date_text_container, "field 'airDateContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EpisodesAdapter.EpisodeItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields so a second call fails at the null check instead of
    // reaching the already nulled click views below.
    this.target = null;

    target.equalizerViewIndicator = null;
    target.airDateTextView = null;
    target.episodeTitleTextView = null;
    target.recentListenedTextView = null;
    target.recentListenedVerticalView = null;
    target.dividerView = null;
    target.smallDividerView = null;
    target.lengthTextView = null;
    target.moreInfoTextView = null;
    target.episodeItemView = null;
    target.episodeListenedIndicator = null;
    target.saveStatusImageButton = null;
    target.newEpisodeIndicator = null;
    target.airDateContainer = null;

    // Removing each listener drops the anonymous listener's hold on target, so the views no longer
    // keep the holder reachable.
    moreInfoClickView.setOnClickListener(null);
    moreInfoClickView = null;
    episodeItemClickView.setOnClickListener(null);
    episodeItemClickView = null;
    saveStatusClickView.setOnClickListener(null);
    saveStatusClickView = null;
  }
}
