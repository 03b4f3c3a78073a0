/*
 * Applies one of two asset fonts, regular or semibold, to a given TextView at runtime through
 * CalligraphyUtils, using paths relative to the assets folder.
 */
package org.cylelio.android.application;

import android.content.Context;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class FontPath {
  /**
   * Paths are relative to the assets folder. The regular font is also WburApplication's default.
   */
  public static final String TITLE_TEXT_TYPE_REGULAR = "fonts/MetricApp-Regular.ttf";
  public static final String TITLE_TEXT_TYPE_BOLD = "fonts/MetricApp-Semibold.ttf";

  public static void setFontRegular(Context context, TextView textView) {
    CalligraphyUtils.applyFontToTextView(context, textView, TITLE_TEXT_TYPE_REGULAR);
  }

  /**
   * There is no separate bold asset, so bold text uses the semibold file.
   */
  public static void setFontBold(Context context, TextView textView) {
    CalligraphyUtils.applyFontToTextView(context, textView, TITLE_TEXT_TYPE_BOLD);
  }
}
