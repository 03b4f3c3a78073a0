/*
 * View animation helpers: a diamond view that grows to cover the screen before launching an
 * activity and shrinks back when closed, plus factories for property animators and scale
 * animations.
 */
package org.cylelio.android.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class WburAnimationUtils {

    public static void openDiamondAnimation(final Activity parentActivity, final View animatedView, final Intent openedActivityIntent) {
        // Launches with request code 0.
        openDiamondAnimation(parentActivity, animatedView, openedActivityIntent, 0);
    }

    public static void openDiamondAnimation(final Activity parentActivity, final View animatedView, final Intent openedActivityIntent,
                                            final int requestCode) {
        animatedView.setVisibility(View.VISIBLE);
        Display display = parentActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        float animatedViewLength = animatedView.getMeasuredWidth();
        // E.g. a 1080 by 1920 screen and a 100 px view give 5 × 1920 / 100 = 96, large enough to
        // cover the display; the view must already be measured, since a zero width makes the
        // factor infinite.
        float scaleAmount = 5.0f * Math.max(width, height) / animatedViewLength;
        animatedView.animate()
                .scaleX(scaleAmount).scaleY(scaleAmount)
                .setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The activity starts only after the 300 ms grow finishes, and a null intent just
                // leaves the view enlarged.
                if (openedActivityIntent != null) {
                    parentActivity.startActivityForResult(openedActivityIntent, requestCode);
                }
            }
        });
    }

    public static void closeDiamondAnimation(final View animatedView) {
        animatedView.animate()
                .scaleX(1.0f).scaleY(1f)
                .setDuration(300)
                .setStartDelay(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                animatedView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public static ObjectAnimator newObjectAnimatorOfFloat(final View animatedView, final String animationProperty, float... values) {
        // ObjectAnimator resolves the property name to a setter on the view, so it must match an
        // existing float property.
        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat(animationProperty, values);
        return ObjectAnimator.ofPropertyValuesHolder(animatedView, pvh);
    }

    public static ScaleAnimation generateGrowAnimation(int duration, float startScale, float endScale, float pivotPointX, long startDelay) {
        // pivotPointX is used for both the X and Y pivot, as a fraction of the view's own size.
        ScaleAnimation growAnim = new ScaleAnimation(startScale, endScale, startScale, endScale,
                Animation.RELATIVE_TO_SELF, pivotPointX, Animation.RELATIVE_TO_SELF, pivotPointX);
        growAnim.setDuration(duration);
        growAnim.setStartOffset(startDelay);
        return growAnim;
    }

    public static ScaleAnimation generateShrinkAnimation(int duration, float startScale, float endScale, float pivotPointX, long startDelay) {
        // Start and end are swapped here, so the view animates from endScale back to startScale.
        ScaleAnimation shrinkAnim = new ScaleAnimation(endScale, startScale, endScale, startScale,
                Animation.RELATIVE_TO_SELF, pivotPointX, Animation.RELATIVE_TO_SELF, pivotPointX);
        shrinkAnim.setDuration(duration);
        shrinkAnim.setStartOffset(startDelay);
        return shrinkAnim;
    }
}
