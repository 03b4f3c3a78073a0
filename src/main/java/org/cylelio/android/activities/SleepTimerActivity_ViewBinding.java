package org.cylelio.android.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.cylelio.android.R;

/**
 * Fills SleepTimerActivity's nine view fields from a source view and connects five of them to the
 * activity's click methods. Each of the five gets a DebouncingOnClickListener, and the view is
 * also kept in a *Clickable field so unbind can remove the listener. unbind clears the activity's
 * fields, removes the five listeners and then lets the parent binding clear the inherited fields.
 */
public class SleepTimerActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SleepTimerActivity target;

  private View resetButtonClickable;
  private View minusButtonClickable;
  private View plusButtonClickable;
  private View startStopButtonClickable;
  private View closeButtonClickable;

  @UiThread
  public SleepTimerActivity_ViewBinding(SleepTimerActivity target) {
    // Without an explicit source view, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SleepTimerActivity_ViewBinding(final SleepTimerActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
    // The view is looked up once and then cast, because the same view both fills the field and
    // receives the listener; the description names both in any error.
    view = Utils.findRequiredView(source, R.id.reset_button, "field 'resetButton' and method 'reset'");
    target.resetButton = Utils.castView(view, R.id.reset_button, "field 'resetButton'", TextView.class);
    resetButtonClickable = view;
    // ButterKnife's debouncing listener ignores further clicks on any bound view until the main
    // looper runs its re-enable step; this works separately from the activity's own 1500 ms check
    // in clickTooQuickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reset();
      }
    });
    view = Utils.findRequiredView(source, R.id.minus_button, "field 'minusButton' and method 'decrementTime'");
    target.minusButton = Utils.castView(view, R.id.minus_button, "field 'minusButton'", ImageView.class);
    minusButtonClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.decrementTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.plus_button, "field 'plusButton' and method 'incrementTime'");
    target.plusButton = Utils.castView(view, R.id.plus_button, "field 'plusButton'", ImageView.class);
    plusButtonClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.incrementTime();
      }
    });
    target.timerCountMins = Utils.findRequiredViewAsType(source, R.id.timer_count_mins, "field 'timerCountMins'", TextView.class);
    target.timerCountSecs = Utils.findRequiredViewAsType(source, R.id.timer_count_secs, "field 'timerCountSecs'", TextView.class);
    target.secondsView = Utils.findRequiredViewAsType(source, R.id.seconds_view, "field 'secondsView'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.start_stop_button, "field 'startStopButton' and method 'startOrPauseTimer'");
    target.startStopButton = Utils.castView(view, R.id.start_stop_button, "field 'startStopButton'", TextView.class);
    startStopButtonClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startOrPauseTimer();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'closeSleepTimer'");
    target.closeButton = Utils.castView(view, R.id.close_button, "field 'closeButton'", ImageView.class);
    closeButtonClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeSleepTimer();
      }
    });
  }

  @Override
  public void unbind() {
    SleepTimerActivity target = this.target;
    // target is cleared first, so a second unbind call throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.resetButton = null;
    target.minusButton = null;
    target.plusButton = null;
    target.timerCountMins = null;
    target.timerCountSecs = null;
    target.secondsView = null;
    target.startStopButton = null;
    target.closeButton = null;

    // The listeners capture target, so removing them stops the views from keeping a reference to
    // the activity.
    resetButtonClickable.setOnClickListener(null);
    resetButtonClickable = null;
    minusButtonClickable.setOnClickListener(null);
    minusButtonClickable = null;
    plusButtonClickable.setOnClickListener(null);
    plusButtonClickable = null;
    startStopButtonClickable.setOnClickListener(null);
    startStopButtonClickable = null;
    closeButtonClickable.setOnClickListener(null);
    closeButtonClickable = null;

    // The parent clears its inherited fields last.
    super.unbind();
  }
}
