package org.cylelio.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, once expanded, measures tall enough for all its rows, so it can sit inside a
 * scroll view without scrolling by itself.
 */
public class WburExpandableGridView extends GridView {

  private boolean expanded;

  public WburExpandableGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (expanded) {
      // The largest size a measure spec can carry, so the grid reports the height of every row.
      int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
      super.onMeasure(widthMeasureSpec, expandSpec);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
