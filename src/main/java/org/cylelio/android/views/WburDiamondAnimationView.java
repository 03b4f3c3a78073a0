/*
 * Each frame is computed from the uptime clock alone, with no stored animation state. The width is
 * split into four equal slots, one diamond centred in each. A single lit diamond moves one slot
 * every 200 ms, so the cycle repeats every 800 ms.
 */
package org.cylelio.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator: four diamonds in a row that light up one after another, in the colour given
 * to setColor. It animates whenever it is drawn, so hiding the view stops it.
 */
public class WburDiamondAnimationView extends View {

  private static final int DIAMOND_COUNT = 4;
  private static final long STEP_MILLIS = 200;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Path path = new Path();

  public WburDiamondAnimationView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setColor(@ColorInt int color) {
    paint.setColor(color);
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    float slot = getWidth() / (float) DIAMOND_COUNT;
    // Half the diamond's diagonal: 80% of half the smaller of slot width and height. On a 400×50
    // view the slot is 100, so half is 50/2×0.8 = 20.
    float half = Math.min(slot, getHeight()) / 2f * 0.8f;
    float centerY = getHeight() / 2f;
    // At uptime 1,000 ms, 1000/200 = 5 and 5 % 4 = 1, so the second diamond is lit.
    int lit = (int) ((SystemClock.uptimeMillis() / STEP_MILLIS) % DIAMOND_COUNT);
    // Saved because setAlpha changes the shared paint. With the colour's alpha at 255, unlit
    // diamonds draw at 85. The value is restored after the loop so the next frame starts from it.
    int alpha = paint.getAlpha();

    for (int i = 0; i < DIAMOND_COUNT; i++) {
      float centerX = slot * i + slot / 2f;
      path.reset();
      path.moveTo(centerX, centerY - half);
      path.lineTo(centerX + half, centerY);
      path.lineTo(centerX, centerY + half);
      path.lineTo(centerX - half, centerY);
      path.close();
      paint.setAlpha(i == lit ? alpha : alpha / 3);
      canvas.drawPath(path, paint);
    }
    paint.setAlpha(alpha);

    postInvalidateOnAnimation();
  }
}
