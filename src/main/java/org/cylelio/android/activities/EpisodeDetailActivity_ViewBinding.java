/*
 * Binds EpisodeDetailActivity's view fields and click handlers to the views of its layout, on top
 * of the bindings made by the BaseEqualizerActivity binding it extends. The constructor looks up
 * each required view by id and stores it in the activity's field. It wires three clicks (play,
 * save status, share) to activity methods through debouncing listeners. unbind reverses this: it
 * clears the activity's fields, detaches the listeners, then lets the superclass clear its own,
 * and it may run only once per binding.
 */
package org.cylelio.android.activities;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class EpisodeDetailActivity_ViewBinding extends BaseEqualizerActivity_ViewBinding {
  /**
   * Kept so unbind can reach the activity's fields; unbind sets it to null, which marks the
   * binding as cleared.
   */
  private EpisodeDetailActivity target;

  /**
   * Views that carry click listeners are held separately so unbind can still detach the listeners
   * after the activity's fields are nulled.
   */
  private View playClickView;
  private View saveStatusClickView;
  private View shareClickView;

  @UiThread
  public EpisodeDetailActivity_ViewBinding(EpisodeDetailActivity target) {
    // Uses the window's decor view as the root, so each id is searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EpisodeDetailActivity_ViewBinding(final EpisodeDetailActivity target, View source) {
    // The superclass binds its own fields first, so the base views are set before this class's.
    super(target, source);

    this.target = target;

    View view;
    // A missing view makes findRequiredViewAsType throw, naming the field in the message, and a
    // view of another type fails the cast, so layout ids and field types must stay in step.
    target.episodeTitleTextView = Utils.findRequiredViewAsType(source, R.id.episode_title, "field 'episodeTitleTextView'", TextView.class);
    target.airDateTextView = Utils.findRequiredViewAsType(source, R.id.air_date_text_view, "field 'airDateTextView'", TextView.class);
    target.recentListenedTextView = Utils.findRequiredViewAsType(source, R.id.recent_listened_text_view, "field 'recentListenedTextView'", TextView.class);
    target.lengthTextView = Utils.findRequiredViewAsType(source, R.id.length_text_view, "field 'lengthTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.description_text_view, "field 'descriptionTextView'", TextView.class);
    target.topImageView = Utils.findRequiredViewAsType(source, R.id.top_image_view, "field 'topImageView'", ImageView.class);
    // The play view is looked up once and used for both the field and the listener; the
    // description names both, so an error points at each.
    view = Utils.findRequiredView(source, R.id.play_image_view, "field 'playImageView' and method 'playOnDemandEpisode'");
    target.playImageView = Utils.castView(view, R.id.play_image_view, "field 'playImageView'", ImageView.class);
    playClickView = view;
    // The debouncing listener drops a repeat click that arrives before the first is handled, so a
    // quick double tap starts playback once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playOnDemandEpisode();
      }
    });
    target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'bottomView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.save_status_image_button, "field 'saveStatusImageButton' and method 'setStatusOfSaveImageButton'");
    target.saveStatusImageButton = Utils.castView(view, R.id.save_status_image_button, "field 'saveStatusImageButton'", ImageButton.class);
    saveStatusClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setStatusOfSaveImageButton();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.gradient = Utils.findRequiredView(source, R.id.toolbar_gradient, "field 'gradient'");
    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'backButton'", ImageView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.details_scroll_view, "field 'scrollView'", ScrollView.class);
    target.toolbarWrapper = Utils.findRequiredViewAsType(source, R.id.toolbar_wrapper, "field 'toolbarWrapper'", RelativeLayout.class);
    target.verticalView = Utils.findRequiredView(source, R.id.vertical_view, "field 'verticalView'");
    // The share view has no activity field; only shareClickView keeps a reference to it, for
    // unbind.
    view = Utils.findRequiredView(source, R.id.share_text_view, "method 'shareEpisode'");
    shareClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareEpisode();
      }
    });
  }

  @Override
  public void unbind() {
    EpisodeDetailActivity target = this.target;
    // A second unbind call fails here instead of calling setOnClickListener on views that were
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.episodeTitleTextView = null;
    target.airDateTextView = null;
    target.recentListenedTextView = null;
    target.lengthTextView = null;
    target.descriptionTextView = null;
    target.topImageView = null;
    target.playImageView = null;
    target.bottomView = null;
    target.saveStatusImageButton = null;
    target.toolbar = null;
    target.gradient = null;
    target.backButton = null;
    target.toolbarTitle = null;
    target.scrollView = null;
    target.toolbarWrapper = null;
    target.verticalView = null;

    // Listeners are detached so the views stop holding the anonymous listeners, each of which
    // references the activity.
    playClickView.setOnClickListener(null);
    playClickView = null;
    saveStatusClickView.setOnClickListener(null);
    saveStatusClickView = null;
    shareClickView.setOnClickListener(null);
    shareClickView = null;

    // Superclass fields are cleared last, the reverse of the constructor's order.
    super.unbind();
  }
}
