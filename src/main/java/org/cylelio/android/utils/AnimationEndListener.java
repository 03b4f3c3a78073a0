/*
 * Adapter that leaves only onAnimationEnd for subclasses; start and repeat callbacks are final
 * no-ops that subclasses cannot override.
 */
package org.cylelio.android.utils;

import android.view.animation.Animation;

public abstract class AnimationEndListener implements Animation.AnimationListener {
    @Override public final void onAnimationRepeat(Animation animation) {
        // Empty callback
    }
    @Override public final void onAnimationStart(Animation animation) {
        // Empty callback
    }
}
