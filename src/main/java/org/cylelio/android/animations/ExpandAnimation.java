/*
 * Animates a view's height between an original and a target value while moving three neighbouring
 * views so the change stays centred. On each frame applyTransformation computes the new height and
 * writes it into the view's layout params. It then moves the view and trackInfoView up by half of
 * that frame's height change, and pledgeView and bottomContainerView down by the same amount. With
 * down true the height goes from original to target; with down false it goes from target back to
 * original.
 */
package org.cylelio.android.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation extends Animation {

    private final int originalHeight;
    private final int targetHeight;
    private final boolean down;
    private final View view;
    private final View trackInfoView;
    private final View pledgeView;
    private final View bottomContainerView;
    /**
     * -1 means no frame has run yet, so the first frame records the current height and moves
     * nothing.
     */
    int prevHeight;

    public ExpandAnimation(View view, View trackInfoView, View pledgeView, View bottomContainerView, int targetHeight, boolean down, int originalHeight) {
        this.view = view;
        this.trackInfoView = trackInfoView;
        this.pledgeView = pledgeView;
        this.bottomContainerView = bottomContainerView;
        this.targetHeight = targetHeight;
        this.down = down;
        this.originalHeight = originalHeight;
        prevHeight = -1;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final int newHeight;
        if (down) {
            newHeight = this.originalHeight + (int) ((this.targetHeight - this.originalHeight) * interpolatedTime);
        } else {
            newHeight = this.originalHeight + (int) ((this.targetHeight - this.originalHeight) * (1 - interpolatedTime));
        }

        if(prevHeight == -1) {
            prevHeight = newHeight;
        }

        view.getLayoutParams().height = newHeight;

        int diff = newHeight - prevHeight;
        // Half the change goes each way; for example growing by 40 px moves the upper views up 20
        // and the lower views down 20. The int cast truncates, so a change of 3 moves each side by
        // only 1.
        int offset = (int) (diff*0.5f);

        view.setY(view.getY() - offset);
        view.requestLayout();
        trackInfoView.setY(trackInfoView.getY() - offset);
        trackInfoView.requestLayout();
        pledgeView.setY(pledgeView.getY() + offset);
        pledgeView.requestLayout();
        bottomContainerView.setY(bottomContainerView.getY() + offset);
        bottomContainerView.requestLayout();

        prevHeight = newHeight;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
