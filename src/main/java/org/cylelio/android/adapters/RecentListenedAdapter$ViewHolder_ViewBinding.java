/*
 * Finds the episode image and the new-episode marker in a recent-listened row and assigns them to
 * the holder, clearing both on unbind. A second unbind throws because the target has already been
 * dropped.
 */
package org.cylelio.android.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class RecentListenedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RecentListenedAdapter.ViewHolder target;

  @UiThread
  public RecentListenedAdapter$ViewHolder_ViewBinding(RecentListenedAdapter.ViewHolder target, View source) {
    this.target = target;

    // Both ids are required, so a row layout missing either one fails when the holder is built.
    target.episodeImageView = Utils.findRequiredViewAsType(source, R.id.episode_image_view, "field 'episodeImageView'", ImageView.class);
    target.newEpisodeIndicator = Utils.findRequiredViewAsType(source, R.id.recent_program_new_episode_indicator, "field 'newEpisodeIndicator'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentListenedAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.episodeImageView = null;
    target.newEpisodeIndicator = null;
  }
}
