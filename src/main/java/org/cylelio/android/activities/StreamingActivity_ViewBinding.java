/*
 * Binds the streaming screen's views and click handlers onto a StreamingActivity, and later undoes
 * that binding. The constructor first lets the base binding run. It then looks up each view under
 * a root view by resource id and stores it in an activity field. For the eight clickable controls
 * it also attaches a debounced listener that calls the matching activity method. unbind reverses
 * this: it nulls the activity fields, detaches the listeners through the view references it kept,
 * and then hands off to the base unbind. A binding can be unbound only once, because the target
 * field doubles as the "still bound" flag.
 */
package org.cylelio.android.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.cylelio.android.R;
import org.cylelio.android.views.StreamingAnimationView;

public class StreamingActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Held until unbind and null afterwards; that null is how a second unbind is detected.
   */
  private StreamingActivity target;

  /**
   * Clickable views are kept here, apart from the activity fields, so unbind can detach their
   * listeners. The sleep timer button has no activity field at all, so this set of fields holds
   * its only reference.
   */
  private View playPauseListenerView;
  private View donateButtonListenerView;
  private View saveViewListenerView;
  private View shareViewListenerView;
  private View skipBackwardListenerView;
  private View skipForwardListenerView;
  private View closeButtonListenerView;
  private View sleepTimerListenerView;

  @UiThread
  public StreamingActivity_ViewBinding(StreamingActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // when this runs, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StreamingActivity_ViewBinding(final StreamingActivity target, View source) {
    // Base bindings are made before this class's own, which mirrors unbind: it clears its own
    // bindings first and calls super last.
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException if the id is missing from the layout or
    // the view is not of the given class. The quoted description names the field in that message.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root, "field 'rootView'", ViewGroup.class);
    target.wallpaperView = Utils.findRequiredViewAsType(source, R.id.wallpaper_image, "field 'wallpaperView'", ImageView.class);
    // Kept as a plain View, so no type check is made for this id.
    target.bottomOverlay = Utils.findRequiredView(source, R.id.bottom_overlay, "field 'bottomOverlay'");
    target.topContainer = Utils.findRequiredViewAsType(source, R.id.top_container, "field 'topContainer'", RelativeLayout.class);
    target.timerCountdown = Utils.findRequiredViewAsType(source, R.id.timer_countdown, "field 'timerCountdown'", TextView.class);
    target.programTitleTextView = Utils.findRequiredViewAsType(source, R.id.program_title_text, "field 'programTitleTextView'", TextView.class);
    target.episodeTitleTextView = Utils.findRequiredViewAsType(source, R.id.episode_title_text, "field 'episodeTitleTextView'", TextView.class);
    target.episodeDateTextView = Utils.findRequiredViewAsType(source, R.id.episode_date_text, "field 'episodeDateTextView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.streaming_progressbar, "field 'progressBar'", ProgressBar.class);
    // For a clickable control the view is found once, cast for the field, and reused for the
    // listener, so the field and the listener refer to the same view.
    view = Utils.findRequiredView(source, R.id.play_pause, "field 'playPauseView' and method 'playOrPauseStream'");
    target.playPauseView = Utils.castView(view, R.id.play_pause, "field 'playPauseView'", ImageView.class);
    playPauseListenerView = view;
    // The debouncing listener filters rapid repeat taps before doClick runs. The handler calls the
    // final constructor parameter, not this.target, so it does not depend on whether the binding
    // has been cleared.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playOrPauseStream();
      }
    });
    target.progressBarTextStart = Utils.findRequiredViewAsType(source, R.id.progress_bar_text_start, "field 'progressBarTextStart'", TextView.class);
    target.progressBarTextEnd = Utils.findRequiredViewAsType(source, R.id.progress_bar_text_end, "field 'progressBarTextEnd'", TextView.class);
    target.programInfoContainer = Utils.findRequiredViewAsType(source, R.id.program_info_container, "field 'programInfoContainer'", LinearLayout.class);
    target.donationButtonLayout = Utils.findRequiredViewAsType(source, R.id.donate_button_layout, "field 'donationButtonLayout'", RelativeLayout.class);
    target.donationButtonPrompt = Utils.findRequiredViewAsType(source, R.id.donate_prompt, "field 'donationButtonPrompt'", TextView.class);
    target.defaultDonationAmountTextSwitcher = Utils.findRequiredViewAsType(source, R.id.donate_amount, "field 'defaultDonationAmountTextSwitcher'", TextSwitcher.class);
    target.defaultDonationAmountTextView1 = Utils.findRequiredViewAsType(source, R.id.donation_amount_text_1, "field 'defaultDonationAmountTextView1'", TextView.class);
    target.defaultDonationAmountTextView2 = Utils.findRequiredViewAsType(source, R.id.donation_amount_text_2, "field 'defaultDonationAmountTextView2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.donate_button, "field 'donationButtonIcon' and method 'onDonateButtonClicked'");
    target.donationButtonIcon = Utils.castView(view, R.id.donate_button, "field 'donationButtonIcon'", ImageView.class);
    donateButtonListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDonateButtonClicked();
      }
    });
    target.bottomContainer = Utils.findRequiredViewAsType(source, R.id.bottom_container, "field 'bottomContainer'", LinearLayout.class);
    target.closeAnimView = Utils.findRequiredView(source, R.id.close_anim_diamond_view, "field 'closeAnimView'");
    target.timerAnimView = Utils.findRequiredView(source, R.id.timer_anim_diamond_view, "field 'timerAnimView'");
    view = Utils.findRequiredView(source, R.id.save_view, "field 'saveView' and method 'saveEpisode'");
    target.saveView = Utils.castView(view, R.id.save_view, "field 'saveView'", RelativeLayout.class);
    saveViewListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveEpisode();
      }
    });
    target.saveBackgroundIcon = Utils.findRequiredViewAsType(source, R.id.save_diamond_icon, "field 'saveBackgroundIcon'", ImageView.class);
    target.saveIcon = Utils.findRequiredViewAsType(source, R.id.save_icon, "field 'saveIcon'", ImageView.class);
    target.saveText = Utils.findRequiredViewAsType(source, R.id.save_text, "field 'saveText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.share_view, "field 'shareView' and method 'shareStreaming'");
    target.shareView = Utils.castView(view, R.id.share_view, "field 'shareView'", RelativeLayout.class);
    shareViewListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareStreaming();
      }
    });
    target.shareText = Utils.findRequiredViewAsType(source, R.id.share_text, "field 'shareText'", TextView.class);
    target.shareBackgroundIcon = Utils.findRequiredViewAsType(source, R.id.share_diamond_icon, "field 'shareBackgroundIcon'", ImageView.class);
    target.shareIcon = Utils.findRequiredViewAsType(source, R.id.share_icon, "field 'shareIcon'", ImageView.class);
    target.playerControl = Utils.findRequiredViewAsType(source, R.id.player_control, "field 'playerControl'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.skip_backward, "field 'skipBackwardIcon' and method 'skipBackward'");
    target.skipBackwardIcon = Utils.castView(view, R.id.skip_backward, "field 'skipBackwardIcon'", ImageView.class);
    skipBackwardListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipBackward();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip_forward, "field 'skipForwardIcon' and method 'skipForward'");
    target.skipForwardIcon = Utils.castView(view, R.id.skip_forward, "field 'skipForwardIcon'", ImageView.class);
    skipForwardListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipForward();
      }
    });
    target.streamingAnimationView = Utils.findRequiredViewAsType(source, R.id.streaming_animation, "field 'streamingAnimationView'", StreamingAnimationView.class);
    target.buttonsBar = Utils.findRequiredViewAsType(source, R.id.buttons_bar, "field 'buttonsBar'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'closeActivity'");
    // The close button is stored uncast, as a plain View.
    target.closeButton = view;
    closeButtonListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeActivity();
      }
    });
    // Only a listener is bound here; the activity holds no field for this button.
    view = Utils.findRequiredView(source, R.id.sleep_timer_button, "method 'goToSleepTimer'");
    sleepTimerListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToSleepTimer();
      }
    });
  }

  @Override
  public void unbind() {
    StreamingActivity target = this.target;
    // Calling unbind twice fails here, before it can call methods on listener fields that the
    // first call already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its view references, and any code that reads them
    // after unbind gets null.
    target.rootView = null;
    target.wallpaperView = null;
    target.bottomOverlay = null;
    target.topContainer = null;
    target.timerCountdown = null;
    target.programTitleTextView = null;
    target.episodeTitleTextView = null;
    target.episodeDateTextView = null;
    target.progressBar = null;
    target.playPauseView = null;
    target.progressBarTextStart = null;
    target.progressBarTextEnd = null;
    target.programInfoContainer = null;
    target.donationButtonLayout = null;
    target.donationButtonPrompt = null;
    target.defaultDonationAmountTextSwitcher = null;
    target.defaultDonationAmountTextView1 = null;
    target.defaultDonationAmountTextView2 = null;
    target.donationButtonIcon = null;
    target.bottomContainer = null;
    target.closeAnimView = null;
    target.timerAnimView = null;
    target.saveView = null;
    target.saveBackgroundIcon = null;
    target.saveIcon = null;
    target.saveText = null;
    target.shareView = null;
    target.shareText = null;
    target.shareBackgroundIcon = null;
    target.shareIcon = null;
    target.playerControl = null;
    target.skipBackwardIcon = null;
    target.skipForwardIcon = null;
    target.streamingAnimationView = null;
    target.buttonsBar = null;
    target.closeButton = null;

    // Detaching the listeners stops the views from calling back into the activity after unbind.
    // The view references are then dropped as well.
    playPauseListenerView.setOnClickListener(null);
    playPauseListenerView = null;
    donateButtonListenerView.setOnClickListener(null);
    donateButtonListenerView = null;
    saveViewListenerView.setOnClickListener(null);
    saveViewListenerView = null;
    shareViewListenerView.setOnClickListener(null);
    shareViewListenerView = null;
    skipBackwardListenerView.setOnClickListener(null);
    skipBackwardListenerView = null;
    skipForwardListenerView.setOnClickListener(null);
    skipForwardListenerView = null;
    closeButtonListenerView.setOnClickListener(null);
    closeButtonListenerView = null;
    sleepTimerListenerView.setOnClickListener(null);
    sleepTimerListenerView = null;

    // The base unbind runs last, after this class's own cleanup.
    super.unbind();
  }
}
