package org.cylelio.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

/**
 * Buffering indicator: a row of dots that grow and fade in turn, in the colour given to setColor.
 * It animates whenever it is drawn, so hiding the view stops it.
 */
public class StreamingAnimationView extends View {

  private static final int DOT_COUNT = 3;
  private static final long CYCLE_MILLIS = 1200;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public StreamingAnimationView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setColor(@ColorInt int color) {
    paint.setColor(color);
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    float slot = getWidth() / (float) DOT_COUNT;
    float maxRadius = Math.min(slot, getHeight()) / 2f;
    float cycle = (SystemClock.uptimeMillis() % CYCLE_MILLIS) / (float) CYCLE_MILLIS;
    int alpha = paint.getAlpha();

    for (int i = 0; i < DOT_COUNT; i++) {
      // Each dot peaks a third of a cycle after the one to its left.
      float phase = (cycle - i / (float) DOT_COUNT + 1f) % 1f;
      float scale = 1f - Math.abs(phase * 2f - 1f);
      paint.setAlpha((int) (alpha * (0.3f + 0.7f * scale)));
      canvas.drawCircle(slot * i + slot / 2f, getHeight() / 2f,
          maxRadius * (0.5f + 0.5f * scale), paint);
    }
    paint.setAlpha(alpha);

    postInvalidateOnAnimation();
  }
}
