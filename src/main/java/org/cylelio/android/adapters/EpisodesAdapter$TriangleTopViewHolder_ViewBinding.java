/*
 * Connects the header row holder, the row below the program card, to its layout. It looks up seven
 * required views by id, with type checks for all but the progress bar, which is kept as a plain
 * View. No click listeners are attached here. unbind therefore only clears this binding's target
 * and the seven holder fields, and calling it twice throws.
 */
package org.cylelio.android.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.cylelio.android.R;
import org.cylelio.android.views.WburDiamondAnimationView;

public class EpisodesAdapter$TriangleTopViewHolder_ViewBinding implements Unbinder {
  private EpisodesAdapter.TriangleTopViewHolder target;

  @UiThread
  public EpisodesAdapter$TriangleTopViewHolder_ViewBinding(
      EpisodesAdapter.TriangleTopViewHolder target, View source) {
    this.target = target;

    target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'bottomView'", RelativeLayout.class);
    target.triangleTopView = Utils.findRequiredViewAsType(source, R.id.triangle_top_view, "field 'triangleTopView'", LinearLayout.class);
    target.couldNotReachServer = Utils.findRequiredViewAsType(source, R.id.could_not_reach_server_warning, "field 'couldNotReachServer'", RelativeLayout.class);
    // Only looked up here; the adapter sets this button's click listener on every bind instead.
    target.refreshEpisodesButton = Utils.findRequiredViewAsType(source, R.id.refresh_episodes_button, "field 'refreshEpisodesButton'", ImageView.class);
    // The field name differs from the layout id; the description string carries the field name for
    // the error raised on a missing view.
    target.episodesTitle = Utils.findRequiredViewAsType(source, R.id.episode_view, "field 'episodesTitle'", TextView.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.diamondAnimationView = Utils.findRequiredViewAsType(source, R.id.four_squares_animation, "field 'diamondAnimationView'", WburDiamondAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EpisodesAdapter.TriangleTopViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes the null check above reject any later call.
    this.target = null;

    target.bottomView = null;
    target.triangleTopView = null;
    target.couldNotReachServer = null;
    target.refreshEpisodesButton = null;
    target.episodesTitle = null;
    target.progressBar = null;
    target.diamondAnimationView = null;
  }
}
