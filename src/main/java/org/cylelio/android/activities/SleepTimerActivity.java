/*
 * Shows controls for a sleep timer that this screen does not run itself. Taps post StartTimerEvent
 * or StopTimerEvent on the Otto bus, and the views are only redrawn when a TimerStatusEvent
 * arrives in timerStatusEvent. Starting the timer schedules an automatic exit after two seconds on
 * a main-thread Handler; any other button tap cancels it, and onPause finishes at once if it is
 * still pending. Entry and exit are fades of the root view, and the activity finishes only when
 * the exit fade ends.
 */
package org.cylelio.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

import org.cylelio.android.R;
import org.cylelio.android.application.WburApplication;
import org.cylelio.android.events.OttoEvent;
import org.cylelio.android.utils.DateUtils;
import org.cylelio.android.utils.WburUtils;

public class SleepTimerActivity extends BaseActivity {

  /**
   * Minimum gap between accepted start/stop taps, in milliseconds.
   */
  private static final int BUTTON_CLICK_WAIT_TIME_MILLIS = 1500;
  /**
   * 1800 s, or 30 minutes, shown when the timer is idle and has no countdown left.
   */
  private static final int DEFAULT_TIMER_LENGTH_SECS = 1800;
  /**
   * 7200 s, or 120 minutes, the highest value the plus button can reach.
   */
  private static final int MAX_TIMER_LENGTH = 7200;
  /**
   * 300 s, or 5 minutes, both the lowest value and the step used by the plus and minus buttons.
   */
  private static final int MIN_TIMER_LENGTH = 300;
  private static final int SECS_PER_MIN = (int) TimeUnit.MINUTES.toSeconds(1);
  /**
   * 2000 ms between starting the timer and the automatic exit.
   */
  private static final int EXIT_ACTIVITY_AFTER_START_TIMER_DELAY = (int) TimeUnit.SECONDS.toMillis(2);

  @BindView(R.id.root) LinearLayout root;
  @BindView(R.id.reset_button) TextView resetButton;
  @BindView(R.id.minus_button) ImageView minusButton;
  @BindView(R.id.plus_button) ImageView plusButton;
  @BindView(R.id.timer_count_mins) TextView timerCountMins;
  @BindView(R.id.timer_count_secs) TextView timerCountSecs;
  @BindView(R.id.seconds_view) FrameLayout secondsView;
  @BindView(R.id.start_stop_button) TextView startStopButton;
  @BindView(R.id.close_button) ImageView closeButton;

  private Handler mainThreadHandler = new Handler();
  /**
   * Clearing the flag before exiting stops onPause, which runs once finish() is called, from
   * finishing a second time.
   */
  private Runnable exitActivityRunnable = new Runnable() {
    @Override public void run() {
      exitScheduled = false;
      exitActivity();
    }
  };
  /**
   * True only while exitActivityRunnable is queued on mainThreadHandler.
   */
  private boolean exitScheduled;
  private long lastClickTime;
  private boolean timerRunning;
  /**
   * Last value taken from a TimerStatusEvent or the plus/minus buttons; 0 until the first of
   * these.
   */
  private int timerCountdownSecs;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Turns off the window transition so that only the view fades are seen.
    overridePendingTransition(0, 0);

    startEnterAnimation();
    fadeInButton();
  }

  @Override public void onBackPressed() {
    exitActivity();
  }

  @Override protected void onPause() {
    // If the delayed exit is still pending when the screen leaves the foreground, finish right
    // away instead of leaving the runnable to fire later.
    if (exitScheduled) {
      cancelExitActivityRunnable();
      finish();
    }
    super.onPause();
  }

  private void exitActivity() {
    startExitAnimation();
    fadeOutButton();
  }

  private void fadeInButton() {
    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
    animation.setDuration(300);
    animation.setFillAfter(true);
    closeButton.startAnimation(animation);
  }

  private void fadeOutButton() {
    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
    animation.setDuration(300);
    animation.setFillAfter(true);
    closeButton.startAnimation(animation);
  }

  private void startEnterAnimation() {
    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
    animation.setStartOffset(50);
    animation.setDuration(400);
    // The overshoot interpolator runs past the target value before it settles, which gives the
    // fade-in a slight bounce.
    animation.setInterpolator(new OvershootInterpolator());
    root.startAnimation(animation);
  }

  private void startExitAnimation() {
    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
    animation.setDuration(300);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
        root.setVisibility(View.VISIBLE);
      }

      @Override public void onAnimationEnd(Animation animation) {
        // The activity finishes only after the fade ends; the second overridePendingTransition(0,
        // 0) turns off the closing window transition.
        root.setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);
      }

      @Override public void onAnimationRepeat(Animation animation) {

      }
    });
    root.startAnimation(animation);
  }

  private void configureViews() {
    // Configure start/stop button
    if (timerRunning) {
      startStopButton.setText(R.string.sleep_timer_stop);
      secondsView.setVisibility(View.VISIBLE);
      resetButton.setVisibility(View.INVISIBLE);
    } else {
      startStopButton.setText(R.string.sleep_timer_start);
      secondsView.setVisibility(View.INVISIBLE);
      resetButton.setVisibility(View.VISIBLE);
    }
    configureCountdownViews();
  }

  private void configureCountdownViews() {
    // Update countdown
    timerCountMins.setText(String.valueOf(timerCountdownSecs / SECS_PER_MIN));
    timerCountSecs.setText(WburUtils.formatDigitString(timerCountdownSecs % SECS_PER_MIN));
    // Reset is hidden while running or when the minutes text equals the 30-minute default; only
    // minutes are compared, so 1820 s also hides it.
    resetButton.setVisibility(
        timerRunning
            || timerCountMins.getText().equals(String.valueOf(DEFAULT_TIMER_LENGTH_SECS / SECS_PER_MIN))
            ? View.INVISIBLE
            : View.VISIBLE);

    // Configure +5 button
    if (timerCountdownSecs < MAX_TIMER_LENGTH) {
      plusButton.setEnabled(true);
      plusButton.setImageAlpha(255);
    } else {
      plusButton.setEnabled(false);
      plusButton.setImageAlpha(51);
    }

    // Configure -5 button
    if (timerCountdownSecs > MIN_TIMER_LENGTH) {
      minusButton.setEnabled(true);
      minusButton.setImageAlpha(255);
    } else {
      minusButton.setEnabled(false);
      minusButton.setImageAlpha(51);
    }
  }

  private boolean clickTooQuickly() {
    long currentTime = DateUtils.currentTimeMillis();
    // Example: last accepted tap at 10000, tap now at 11000, gap 1000 < 1500, so the tap is
    // rejected; lastClickTime stays 10000, so the gap is measured from the last accepted tap.
    boolean clickTooQuicky = (currentTime - lastClickTime) < BUTTON_CLICK_WAIT_TIME_MILLIS;
    if (!clickTooQuicky) {
      lastClickTime = currentTime;
    }
    return clickTooQuicky;
  }

  private void postExitActivityRunnable() {
    // Cancelling first keeps at most one exit runnable queued.
    cancelExitActivityRunnable();
    mainThreadHandler.postDelayed(exitActivityRunnable, EXIT_ACTIVITY_AFTER_START_TIMER_DELAY);
    exitScheduled = true;
  }

  private void cancelExitActivityRunnable() {
    if (exitScheduled) {
      mainThreadHandler.removeCallbacks(exitActivityRunnable);
      exitScheduled = false;
    }
  }

  @OnClick(R.id.minus_button) public void decrementTime() {
    cancelExitActivityRunnable();
    // Subtracts 5 minutes with a floor of 300: 600 becomes 300, and 300 stays 300. The view
    // updates only when the resulting status event arrives.
    timerCountdownSecs = Math.max(MIN_TIMER_LENGTH, timerCountdownSecs - MIN_TIMER_LENGTH);
    WburApplication.BUS.post(new OttoEvent.StartTimerEvent(timerCountdownSecs, false));
  }

  @OnClick(R.id.plus_button) public void incrementTime() {
    cancelExitActivityRunnable();
    // Adds 5 minutes with a cap of 7200: 7000 becomes 7200.
    timerCountdownSecs = Math.min(MAX_TIMER_LENGTH, timerCountdownSecs + MIN_TIMER_LENGTH);
    WburApplication.BUS.post(new OttoEvent.StartTimerEvent(timerCountdownSecs, false));
  }

  @OnClick(R.id.start_stop_button) public void startOrPauseTimer() {
    // The pending exit is cancelled even when the tap is then rejected as too quick.
    cancelExitActivityRunnable();
    if (clickTooQuickly()) {
      return;
    }
    // Stop or start the timer
    if (!timerRunning) {
      // Posts with true, where the plus/minus buttons post the same event with false.
      WburApplication.BUS.post(new OttoEvent.StartTimerEvent(timerCountdownSecs, true));
      postExitActivityRunnable();
    } else {
      stopTimer();
    }
  }

  @OnClick(R.id.reset_button) public void reset() {
    cancelExitActivityRunnable();
    stopTimer();
  }

  private void stopTimer() {
    WburApplication.BUS.post(new OttoEvent.StopTimerEvent());
  }

  @OnClick(R.id.close_button) public void closeSleepTimer() {
    cancelExitActivityRunnable();
    exitActivity();
  }

  @Subscribe public void timerStatusEvent(OttoEvent.TimerStatusEvent event) {
    timerRunning = event.isTimerRunning();
    int countdown = event.getTimerCountdownSecs();
    // An idle timer with no time left shows the 1800 s default; a running timer shows its
    // countdown as it is, even 0.
    timerCountdownSecs = (!timerRunning && countdown <= 0) ? DEFAULT_TIMER_LENGTH_SECS : countdown;
    // The event may arrive on another thread, so the views are updated through runOnUiThread,
    // which runs at once on the UI thread and otherwise posts there.
    runOnUiThread(new Runnable() {
      @Override public void run() {
        configureViews();
      }
    });
  }

  @Override protected int getContentView() {
    return R.layout.activity_sleep_timer;
  }
}
