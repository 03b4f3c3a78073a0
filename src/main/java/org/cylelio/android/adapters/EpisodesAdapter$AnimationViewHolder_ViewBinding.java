/*
 * Wires a loading-row holder to its layout. The constructor finds the required diamond animation
 * view by id and stores it in the holder's field. unbind clears that field and this binding's own
 * target, so a second call throws.
 */
package org.cylelio.android.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.cylelio.android.R;
import org.cylelio.android.views.WburDiamondAnimationView;

public class EpisodesAdapter$AnimationViewHolder_ViewBinding implements Unbinder {
  private EpisodesAdapter.AnimationViewHolder target;

  @UiThread
  public EpisodesAdapter$AnimationViewHolder_ViewBinding(EpisodesAdapter.AnimationViewHolder target,
      View source) {
    this.target = target;

    // The lookup fails at bind time if the layout has no view with this id or the view is not a
    // WburDiamondAnimationView.
    target.nextPageAnimation = Utils.findRequiredViewAsType(source, R.id.list_end_animation, "field 'nextPageAnimation'", WburDiamondAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EpisodesAdapter.AnimationViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nextPageAnimation = null;
  }
}
