package org.cylelio.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A few vertical bars that rise and fall while playback runs (animateBars) and rest at fixed
 * heights when stopped (stopBars).
 */
public class WburEqualizerView extends View {

  private static final int BAR_COUNT = 3;
  /**
   * Bar heights as fractions of the view height while stopped.
   */
  private static final float[] RESTING_HEIGHTS = { 0.5f, 0.9f, 0.7f };
  private static final float MIN_HEIGHT = 0.2f;
  /**
   * One full rise and fall of a bar takes about this long; each bar is offset in phase.
   */
  private static final double PERIOD_MILLIS = 700;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private boolean animating;

  public WburEqualizerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setColor(Color.BLACK);
  }

  public void animateBars() {
    if (!animating) {
      animating = true;
      invalidate();
    }
  }

  public void stopBars() {
    animating = false;
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int width = getWidth() - getPaddingLeft() - getPaddingRight();
    int height = getHeight() - getPaddingTop() - getPaddingBottom();
    // Bars and gaps share the width equally: 3 bars and 2 gaps make 5 slots.
    float slot = width / (float) (BAR_COUNT * 2 - 1);
    long now = SystemClock.uptimeMillis();

    for (int i = 0; i < BAR_COUNT; i++) {
      float fraction = RESTING_HEIGHTS[i];
      if (animating) {
        double phase = 2 * Math.PI * now / PERIOD_MILLIS + i * 2.1;
        fraction = MIN_HEIGHT + (1 - MIN_HEIGHT) * (float) Math.abs(Math.sin(phase));
      }
      float left = getPaddingLeft() + i * 2 * slot;
      float bottom = getPaddingTop() + height;
      canvas.drawRect(left, bottom - height * fraction, left + slot, bottom, paint);
    }

    // Drawing again on the next frame keeps the bars moving for as long as the view is drawn.
    if (animating) {
      postInvalidateOnAnimation();
    }
  }
}
