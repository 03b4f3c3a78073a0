/*
 * Binds VideoPlayerActivity's three view fields and its close-button click handler, and clears
 * them again in unbind. Unlike the streaming binding, it has no base binding and implements
 * Unbinder directly.
 */
package org.cylelio.android.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class VideoPlayerActivity_ViewBinding implements Unbinder {
  private VideoPlayerActivity target;

  private View closeButtonListenerView;

  @UiThread
  public VideoPlayerActivity_ViewBinding(VideoPlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoPlayerActivity_ViewBinding(final VideoPlayerActivity target, View source) {
    this.target = target;

    View view;
    target.videoContainer = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'videoContainer'", ViewGroup.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
    target.closeButtonContainer = Utils.findRequiredView(source, R.id.video_view_close_button_container, "field 'closeButtonContainer'");
    // The close button has no field of its own; only its listener is bound. Its id differs from
    // the container that is bound just above.
    view = Utils.findRequiredView(source, R.id.video_view_close_button, "method 'onCloseClicked'");
    closeButtonListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  /**
   * Subclasses that override unbind must call this one.
   */
  @CallSuper
  @Override
  public void unbind() {
    VideoPlayerActivity target = this.target;
    // A second unbind throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoContainer = null;
    target.videoView = null;
    target.closeButtonContainer = null;

    // Removing the listener stops later taps from reaching the activity.
    closeButtonListenerView.setOnClickListener(null);
    closeButtonListenerView = null;
  }
}
