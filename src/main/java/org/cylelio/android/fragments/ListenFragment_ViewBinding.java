/*
 * Connects the fragment's annotated view fields and click handlers to the views of an inflated
 * layout, and undoes that in unbind. The constructor looks up each ID in source, failing if a
 * required view is absent or of the wrong type, and assigns it to the matching field on the
 * target. The three clickable views are also kept here so that unbind can detach their listeners.
 * unbind may run only once per binding, and after it the fragment's view fields are null again.
 */
package org.cylelio.android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.cylelio.android.R;
import org.cylelio.android.views.WburExpandableGridView;

public class ListenFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards, which is how a repeated unbind is detected.
   */
  private ListenFragment target;

  /**
   * Kept only so unbind can clear the click listener on each clickable view.
   */
  private View playOrPauseButtonView;
  private View goToSavedEpisodesButtonView;
  private View listScheduleView;

  @UiThread
  public ListenFragment_ViewBinding(final ListenFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the ID is missing from source or the view is not of the stated class,
    // naming the field in the message.
    target.wallpaperView = Utils.findRequiredViewAsType(source, R.id.wallpaper_image, "field 'wallpaperView'", ImageView.class);
    target.backupWallpaperContainer = Utils.findRequiredViewAsType(source, R.id.live_wallpaper_backup_container, "field 'backupWallpaperContainer'", ViewGroup.class);
    target.backupWallpaperText = Utils.findRequiredViewAsType(source, R.id.live_wallpaper_backup_text, "field 'backupWallpaperText'", TextView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.name_text_view, "field 'nameTextView'", TextView.class);
    target.detailTextView = Utils.findRequiredViewAsType(source, R.id.detail_text_view, "field 'detailTextView'", TextView.class);
    target.detailLayout = Utils.findRequiredViewAsType(source, R.id.detail_layout, "field 'detailLayout'", LinearLayout.class);
    target.demandProgramGridView = Utils.findRequiredViewAsType(source, R.id.demand_program_grid_view, "field 'demandProgramGridView'", WburExpandableGridView.class);
    target.recentListenedRecyclerView = Utils.findRequiredViewAsType(source, R.id.recent_listened_recycler_view, "field 'recentListenedRecyclerView'", RecyclerView.class);
    target.rootScrollview = Utils.findRequiredViewAsType(source, R.id.root_scrollview, "field 'rootScrollview'", ScrollView.class);
    target.recentListenedTextView = Utils.findRequiredViewAsType(source, R.id.recent_listened_text_view, "field 'recentListenedTextView'", TextView.class);
    // The click target is looked up once and serves both as the field value and as the view that
    // receives the click listener.
    view = Utils.findRequiredView(source, R.id.play_btn_image_view, "field 'playOrPauseButton' and method 'goToNowPlayingScreen'");
    target.playOrPauseButton = Utils.castView(view, R.id.play_btn_image_view, "field 'playOrPauseButton'", ImageView.class);
    playOrPauseButtonView = view;
    // The debouncing listener drops a click that follows another too quickly, so a double tap does
    // not fire the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToNowPlayingScreen();
      }
    });
    target.noLiveProgramDisplay = Utils.findRequiredViewAsType(source, R.id.no_live_program_warning, "field 'noLiveProgramDisplay'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.go_to_saved_episodes_button, "field 'goToSavedEpisodeButton' and method 'onClickGoToSavedEpisodesButton'");
    target.goToSavedEpisodeButton = Utils.castView(view, R.id.go_to_saved_episodes_button, "field 'goToSavedEpisodeButton'", LinearLayout.class);
    goToSavedEpisodesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGoToSavedEpisodesButton();
      }
    });
    target.noLiveProgramWarningText = Utils.findRequiredViewAsType(source, R.id.no_live_program_warning_text, "field 'noLiveProgramWarningText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.listen_schedule, "field 'listSchedule' and method 'onSeeScheduleClick'");
    target.listSchedule = Utils.castView(view, R.id.listen_schedule, "field 'listSchedule'", TextView.class);
    listScheduleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSeeScheduleClick();
      }
    });
    target.noLiveProgramTitle = Utils.findRequiredViewAsType(source, R.id.no_live_program_title, "field 'noLiveProgramTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListenFragment target = this.target;
    // A second unbind throws instead of clearing fields that may already belong to a newer
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view hierarchy once the view
    // is gone.
    target.wallpaperView = null;
    target.backupWallpaperContainer = null;
    target.backupWallpaperText = null;
    target.nameTextView = null;
    target.detailTextView = null;
    target.detailLayout = null;
    target.demandProgramGridView = null;
    target.recentListenedRecyclerView = null;
    target.rootScrollview = null;
    target.recentListenedTextView = null;
    target.playOrPauseButton = null;
    target.noLiveProgramDisplay = null;
    target.goToSavedEpisodeButton = null;
    target.noLiveProgramWarningText = null;
    target.listSchedule = null;
    target.noLiveProgramTitle = null;

    // Clearing the listeners removes the views' references back to the fragment through the
    // anonymous click handlers.
    playOrPauseButtonView.setOnClickListener(null);
    playOrPauseButtonView = null;
    goToSavedEpisodesButtonView.setOnClickListener(null);
    goToSavedEpisodesButtonView = null;
    listScheduleView.setOnClickListener(null);
    listScheduleView = null;
  }
}
