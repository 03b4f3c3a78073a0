/*
 * Fades a group of views together as an Animation. On each frame it computes one alpha between
 * fromAlpha and toAlpha and applies it to every child background of the container and to the text
 * color. The arrow's background fades the opposite way, and its drawable gets a tint. Only colors
 * change, never bounds or the matrix.
 */
package org.cylelio.android;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

public class BackgroundAlphaAnimation extends Animation {

    private int fromAlpha;
    private int toAlpha;
    private View backgroundView;
    private TextView textView;
    private ImageView arrowView;
    private Drawable drawable;

    public BackgroundAlphaAnimation(int fromAlpha, int toAlpha, View backgroundView,
            TextView textView, ImageView arrowView, Drawable drawable) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        this.backgroundView = backgroundView;
        this.textView = textView;
        this.arrowView = arrowView;
        this.drawable = drawable;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // Linear step along the range; e.g. from 0 to 255 at interpolatedTime 0.5 this gives (int)
        // 127.5 = 127.
        int nextAlpha = (int) (fromAlpha + (toAlpha - fromAlpha) * interpolatedTime);

        // The background view must be a ViewGroup and each child must have a background drawable,
        // or this frame throws.
        final ViewGroup viewGroup = (ViewGroup) backgroundView;
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            viewGroup.getChildAt(i).getBackground().setAlpha(nextAlpha);
        }
        textView.setTextColor(Color.argb(nextAlpha, 0, 0, 0));

        // The tint stays the same for the whole run, with every RGB channel set to fromAlpha.
        int color = Color.argb(255, fromAlpha, fromAlpha, fromAlpha);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        arrowView.setImageDrawable(drawable);
        // Inverse of the text fade: with nextAlpha 127 the arrow background gets 127, and at
        // nextAlpha 0 it gets 254.
        arrowView.getBackground().setAlpha(254 - nextAlpha);
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }
}
