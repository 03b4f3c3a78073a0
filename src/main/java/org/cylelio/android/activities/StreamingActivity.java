/*
 * Shows a full-screen player for either a live stream or an on-demand episode, switching layouts
 * and theme colors with the `isOnDemandProgram` flag and the current program and episode. On
 * create it reads the program and episode from the intent and starts `AudioPlayerService` unless
 * `keepState` is set. It also records recent listening, loads donation data and plays a circular
 * reveal. Subscribed bus events set the program, episode, progress, timer and error state and
 * redraw the views, while taps on the controls post play, skip and seek events back onto the
 * application bus. A donation fragment is layered on top using view positions measured once in the
 * first layout pass.
 */
package org.cylelio.android.activities;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cylelio.android.DeleteEpisodeDelegate;
import org.cylelio.android.LoadDonationDataDelegate;
import org.cylelio.android.NetworkConnectionManager;
import org.cylelio.android.NetworkConnectionManagerImpl;
import org.cylelio.android.R;
import org.cylelio.android.analytics.AnalyticsKeys;
import org.cylelio.android.analytics.AnalyticsScreen;
import org.cylelio.android.animations.ExpandAnimation;
import org.cylelio.android.application.WburApplication;
import org.cylelio.android.callbacks.OnBackPressedListener;
import org.cylelio.android.events.OttoEvent;
import org.cylelio.android.events.OttoEvent.PlaybackStatusEvent;
import org.cylelio.android.events.OttoEvent.SeekToPositionEvent;
import org.cylelio.android.events.OttoEvent.StopPlaybackEvent;
import org.cylelio.android.events.OttoEvent.StreamingErrorEvent;
import org.cylelio.android.events.OttoEvent.TimerStatusEvent;
import org.cylelio.android.events.OttoEvent.UpdateListeningProgressEvent;
import org.cylelio.android.events.OttoEvent.UpdateProgramEvent;
import org.cylelio.android.fragments.DonationFragment;
import org.cylelio.android.models.AppTheme;
import org.cylelio.android.models.DonationData;
import org.cylelio.android.models.DonationHistoryEntry;
import org.cylelio.android.models.DownloadStatus;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;
import org.cylelio.android.models.ScheduledProgram;
import org.cylelio.android.services.AudioPlayerService;
import org.cylelio.android.utils.DonationUtils;
import org.cylelio.android.utils.WburSharedPreferences;
import org.cylelio.android.utils.WburUtils;
import org.cylelio.android.views.ConfirmationDialog;
import org.cylelio.android.views.StreamingAnimationView;

import static android.os.Build.VERSION_CODES.LOLLIPOP;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.cylelio.android.utils.DateUtils.currentTimeMillis;
import static org.cylelio.android.utils.DateUtils.formatDate;
import static org.cylelio.android.utils.DateUtils.formatDateString;
import static org.cylelio.android.utils.DateUtils.getAudioProgressText;
import static org.cylelio.android.utils.DateUtils.roundUpTimeMillis;
import static org.cylelio.android.utils.StringUtils.isEmpty;
import static org.cylelio.android.utils.WburAnimationUtils.closeDiamondAnimation;
import static org.cylelio.android.utils.WburAnimationUtils.openDiamondAnimation;
import static org.cylelio.android.utils.WburUtils.formatDigitString;
import static org.cylelio.android.utils.WburUtils.getColorWithAlpha;
import static org.cylelio.android.utils.WburUtils.setWallpaperImage;

/**
 * Implements callbacks from the episode delete delegate, the donation fragment and the donation
 * data loader, so those helpers report back into this activity.
 */
public class StreamingActivity extends BaseActivity implements DeleteEpisodeDelegate.Callback,
        DonationFragment.DonationFragmentCallback, LoadDonationDataDelegate.Callback,
        AnalyticsScreen {
    /**
     * Tags let the fragment manager find an existing error dialog or donation fragment, so neither
     * is stacked twice.
     */
    private static final String STREAMING_ERROR_FRAGMENT_TAG = "streamingErrorDialog";
    private static final String DONATION_FRAGMENT_TAG = "donationDialog";
    /**
     * Static, so these timestamps are shared by every instance and outlive any one activity;
     * `handleAnimationTiming` uses them to accept at most one down and one up gesture per 1500 ms.
     */
    private static long timeDown = currentTimeMillis();
    private static long timeUp = currentTimeMillis();
    private static final int REVEAL_ANIMATION_DURATION = 500;
    /**
     * `ignorePlaybackStatusEvent` drops exactly one status event after `onCreate` starts the
     * service; `streamingErrorOccurred` stops `onServiceDisconnected` from closing the screen
     * under the error dialog.
     */
    private boolean ignorePlaybackStatusEvent, streamingErrorOccurred;
    private List<DonationData> donationData = new ArrayList<>();
    /**
     * -1 means not yet measured; the progress bar's resting height is captured on the first seek
     * touch and used as the base for the expand and shrink animations.
     */
    private int originalHeight = -1;
    private Program program;
    private Episode episode;
    private boolean isOnDemandProgram = false;
    private DeleteEpisodeDelegate deleteEpisodeDelegate;
    /**
     * The two flags serialize expand and shrink animations: while one runs, a new request is only
     * remembered and started by the running animation's end handler.
     */
    private boolean animationHasCompleted = true;
    private boolean waitingOnAnimationComplete = false;
    /**
     * Last position reported by a progress event, reused for share analytics and handed to the
     * donation fragment.
     */
    private long currentPositionMillis;
    /**
     * Measured in the first global layout pass and passed to the donation fragment so it can
     * position itself against this screen.
     */
    private int donationDialogVerticalCenter, donateIconTop;
    private NetworkConnectionManager networkConnectionManager = new NetworkConnectionManagerImpl();

    @BindView(R.id.root) ViewGroup rootView;
    @BindView(R.id.wallpaper_image) ImageView wallpaperView;
    @BindView(R.id.top_container) RelativeLayout topContainer;
    @BindView(R.id.buttons_bar) ViewGroup buttonsBar;
    @BindView(R.id.bottom_container) LinearLayout bottomContainer;
    @BindView(R.id.program_info_container) LinearLayout programInfoContainer;
    @BindView(R.id.timer_anim_diamond_view) View timerAnimView;
    @BindView(R.id.close_anim_diamond_view) View closeAnimView;
    @BindView(R.id.player_control) RelativeLayout playerControl;
    @BindView(R.id.bottom_overlay) View bottomOverlay;
    @BindView(R.id.donate_button_layout) RelativeLayout donationButtonLayout;
    @BindView(R.id.donate_button) ImageView donationButtonIcon;
    @BindView(R.id.donate_prompt) TextView donationButtonPrompt;
    @BindView(R.id.episode_title_text) TextView episodeTitleTextView;
    @BindView(R.id.program_title_text) TextView programTitleTextView;
    @BindView(R.id.donate_amount) TextSwitcher defaultDonationAmountTextSwitcher;
    @BindView(R.id.donation_amount_text_1) TextView defaultDonationAmountTextView1;
    @BindView(R.id.donation_amount_text_2) TextView defaultDonationAmountTextView2;
    @BindView(R.id.episode_date_text) TextView episodeDateTextView;
    @BindView(R.id.timer_countdown) TextView timerCountdown;
    @BindView(R.id.save_view) RelativeLayout saveView;
    @BindView(R.id.save_diamond_icon) ImageView saveBackgroundIcon;
    @BindView(R.id.save_icon) ImageView saveIcon;
    @BindView(R.id.save_text) TextView saveText;
    @BindView(R.id.share_view) RelativeLayout shareView;
    @BindView(R.id.share_diamond_icon) ImageView shareBackgroundIcon;
    @BindView(R.id.share_icon) ImageView shareIcon;
    @BindView(R.id.share_text) TextView shareText;
    @BindView(R.id.close_button) View closeButton;
    @BindView(R.id.play_pause) ImageView playPauseView;
    @BindView(R.id.skip_backward) ImageView skipBackwardIcon;
    @BindView(R.id.skip_forward) ImageView skipForwardIcon;
    @BindView(R.id.streaming_progressbar) ProgressBar progressBar;
    @BindView(R.id.progress_bar_text_start) TextView progressBarTextStart;
    @BindView(R.id.progress_bar_text_end) TextView progressBarTextEnd;
    @BindView(R.id.streaming_animation) StreamingAnimationView streamingAnimationView;

    @Override protected int getContentView() {
        return R.layout.activity_streaming;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero transition resources suppress the default window animation; on Lollipop and later
        // the circular reveal replaces it.
        overridePendingTransition(0, 0);

        initRootLayoutListener();
        deleteEpisodeDelegate = new DeleteEpisodeDelegate(this, this);

        Intent intent = getIntent();
        program = intent.getParcelableExtra("program");
        episode = intent.getParcelableExtra("episode");
        isOnDemandProgram = intent.getBooleanExtra("isOnDemandProgram", false);
        boolean keepState = intent.getBooleanExtra("keepState", false);
        // An intent carrying only an episode still yields a program, taken from that episode.
        if (program == null && episode != null) {
            program = episode.getProgram();
        }

        // With `keepState` the service is left as it is and the activity stays open even without a
        // program; without it, a missing program ends the activity immediately.
        if (!keepState) {
            if (program == null) {
                finish();
                return;
            }

            // The next `PlaybackStatusEvent` is consumed and ignored by `playbackStatusEvent`; the
            // flag is set before `startPlayerService` runs.
            ignorePlaybackStatusEvent = true;
            startPlayerService();
        }

        addToRecentListened(program);
        loadDonationData();

        // Seeking by touch on the progress bar works only for on-demand content; live streams
        // return false and the touch passes through.
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            private float initialPct;

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Returning true below consumes the whole gesture, so move and up events keep
                // arriving here after the down event.
                if (!isOnDemandProgram) {
                    return false;
                }

                // Taken before any expand animation changes the bar, so later touches keep the
                // resting height.
                if (originalHeight == -1) {
                    originalHeight = v.getHeight();
                }

                handleAnimationTiming(ev);

                // Fraction of the bar's width under the finger, e.g. x 150 on a 600 px bar gives
                // 0.25 and progress 25. Each event also carries the fraction from the down event,
                // and marks up or cancel as final.
                float pct = ev.getX() / v.getWidth();
                boolean isFinal = false;
                switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    initialPct = pct;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isFinal = true;
                    break;
                default:
                }
                progressBar.setProgress((int) (pct * 100));
                WburApplication.BUS.post(new SeekToPositionEvent(pct, initialPct, isFinal));
                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= LOLLIPOP) {
            // Posted so the reveal starts after layout, when the root and close button have real
            // sizes and positions.
            rootView.post(() -> animateReveal(true, null));
        }
    }

    /**
     * Circular reveal centred on the close button, growing from 0 to the root's diagonal, or
     * shrinking back for a close. For a 1080×1920 root the radius is sqrt(1166400 + 3686400) ≈
     * 2203 px, enough to cover every corner from any centre.
     */
    @TargetApi(LOLLIPOP)
    private void animateReveal(boolean isReveal, @Nullable AnimatorListener listener) {
        Rect closeButtonRect = new Rect();
        closeButton.getDrawingRect(closeButtonRect);
        // Converts the close button's local drawing rect into root coordinates so the centre below
        // matches where the button appears on screen.
        rootView.offsetDescendantRectToMyCoords(closeButton, closeButtonRect);

        int closeButtonTop = closeButtonRect.top;
        int closeButtonLeft = closeButtonRect.left;

        int cx = closeButtonLeft + closeButton.getWidth() / 2;
        int cy = closeButtonTop + closeButton.getHeight() / 2;
        int viewWidth = rootView.getWidth();
        int viewHeight = rootView.getHeight();
        float finalRadius = (float) Math.sqrt(viewWidth * viewWidth + viewHeight * viewHeight);
        float startRadius = 0;

        if (!isReveal) {
            startRadius = finalRadius;
            finalRadius = 0;
        }

        Animator revealAnimation = ViewAnimationUtils
                .createCircularReveal(rootView, cx, cy, startRadius, finalRadius);
        revealAnimation.setDuration(REVEAL_ANIMATION_DURATION);
        if (listener != null) {
            revealAnimation.addListener(listener);
        }

        revealAnimation.start();
    }

    /**
     * One-shot layout listener: it unregisters itself on the first call, so the donation positions
     * are measured once from the first laid-out frame.
     */
    private void initRootLayoutListener() {
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        donationDialogVerticalCenter = getTopRelativeToRootView(bottomOverlay);
                        donateIconTop = getTopRelativeToRootView(donationButtonIcon);
                    }
                });
    }

    /**
     * Sums `getTop()` up the parent chain until the root, which counts as 0. For example, an icon
     * at top 20 inside a container at top 300 gives 320.
     */
    private int getTopRelativeToRootView(View view) {
        if (view == null || view.equals(rootView)) {
            return 0;
        } else {
            return view.getTop() + getTopRelativeToRootView((View) view.getParent());
        }
    }

    /**
     * Requires a non-null program, since its theme is read unconditionally; the on-demand or live
     * layout is picked from the current flag.
     */
    private void configureProgramViews() {
        setWallpaperImage(this, program, wallpaperView);
        applyAppTheme(program.getAppTheme());
        if (isOnDemandProgram) {
            setOnDemandProgramView();
        } else {
            setLiveStreamingView();
        }
    }

    /**
     * Pushes every color of the program's theme onto the matching views; each color goes through
     * `getColorWithAlpha` before use.
     */
    private void applyAppTheme(AppTheme theme) {
        //text colors
        applyAppThemeTextColor(getColorWithAlpha(theme.getTextColor()), timerCountdown,
                episodeTitleTextView, programTitleTextView, episodeDateTextView,
                progressBarTextStart, progressBarTextEnd);

        //background colors
        applyAppThemeViewColor(getColorWithAlpha(theme.getBackgroundColor()), topContainer,
                timerAnimView, closeAnimView);
        // The image overlay color alone is passed with an extra 0.2f argument to
        // `getColorWithAlpha`, unlike the other theme colors.
        applyAppThemeViewColor(getColorWithAlpha(theme.getBackgroundImageOverlayColor(), .2f),
                bottomOverlay);

        //progress bar colors
        applyAppThemeProgressBarColors(
                getColorWithAlpha(theme.getProgressSliderMaximumTrackColor()),
                getColorWithAlpha(theme.getProgressSliderBufferTrackColor()),
                getColorWithAlpha(theme.getProgressSliderMinimumTrackColor()), progressBar);

        //pledge buttons colors
        applyAppThemeIconColor(getColorWithAlpha(theme.getPledgeButtonBackgroundColor()),
                donationButtonIcon);
        applyAppThemeTextColor(getColorWithAlpha(theme.getPledgeButtonTextColor()),
                donationButtonPrompt, defaultDonationAmountTextView1,
                defaultDonationAmountTextView2);

        //diamond icon colors
        applyAppThemeIconColor(getColorWithAlpha(theme.getDiamondButtonBackgroundColor()),
                saveBackgroundIcon, shareBackgroundIcon);
        final int diamondButtonContentColor =
                getColorWithAlpha(theme.getDiamondButtonContentColor());
        applyAppThemeTextColor(diamondButtonContentColor, saveText, shareText);
        applyAppThemeIconColor(diamondButtonContentColor, saveIcon, shareIcon);

        //player controls bg and icon color
        applyAppThemeViewColor(getColorWithAlpha(theme.getPlaybackControlBackgroundColor()),
                playerControl);
        applyAppThemeIconColor(getColorWithAlpha(theme.getPlaybackControlButtonColor()),
                skipBackwardIcon, skipForwardIcon, playPauseView);

        streamingAnimationView.setColor(getColorWithAlpha(theme.getBufferViewColor()));
    }

    private void applyAppThemeTextColor(int color, TextView... textViews) {
        for (TextView textView : textViews) {
            textView.setTextColor(color);
        }
    }

    private void applyAppThemeViewColor(int color, View... views) {
        for (View view : views) {
            view.setBackgroundColor(color);
        }
    }

    private void applyAppThemeIconColor(int color, ImageView... imageViews) {
        for (ImageView imageView : imageViews) {
            imageView.setColorFilter(color);
        }
    }

    private void applyAppThemeProgressBarColors(int maxColor, int bufferColor, int minColor,
            ProgressBar progressBar) {
        // Assumes the bar's progress drawable is a `LayerDrawable` with at least three layers.
        // Layer 0 takes the max-track color, 1 the buffer color and 2 the min-track color. `SRC`
        // mode replaces each drawn pixel's color with the filter color.
        LayerDrawable progressDrawable = (LayerDrawable) progressBar.getProgressDrawable();

        progressDrawable.getDrawable(0).setColorFilter(maxColor, PorterDuff.Mode.SRC);
        progressDrawable.getDrawable(1).setColorFilter(bufferColor, PorterDuff.Mode.SRC);
        progressDrawable.getDrawable(2).setColorFilter(minColor, PorterDuff.Mode.SRC);

    }

    /**
     * Only on-demand programs go into the recently listened list; null programs, possible with
     * `keepState`, are skipped.
     */
    private void addToRecentListened(Program program) {
        if (program != null && isOnDemandProgram) {
            sharedPreferences.addRecentListenedPrograms(program);
        }
    }

    /**
     * For on-demand content it requires a non-null episode and shows the saved or unsaved label
     * and icon, re-tinting the new icon with the theme's diamond content color; live content hides
     * both.
     */
    private void configureSaveView() {
        if (isOnDemandProgram) {
            int textResId, iconResId;
            if (episode.isSaved()) {
                textResId = R.string.saved;
                iconResId = R.drawable.ic_saved;
            } else {
                textResId = R.string.save;
                iconResId = R.drawable.ic_save;
            }
            saveText.setText(textResId);
            saveIcon.setImageResource(iconResId);
            applyAppThemeIconColor(getColorWithAlpha(program.getAppTheme()
                    .getDiamondButtonContentColor()), saveIcon);

            saveText.setVisibility(VISIBLE);
            saveIcon.setVisibility(VISIBLE);
        } else {
            saveText.setVisibility(GONE);
            saveIcon.setVisibility(GONE);
        }
    }

    /**
     * Throttles the bar's grow and shrink to one accepted down and one accepted up per 1500 ms. If
     * an animation is still running, the request is queued through `waitingOnAnimationComplete`.
     * Example: a down at 0 ms expands, and an up at 200 ms finds the expand unfinished, so the
     * shrink runs after it. A down at 1000 ms is ignored because 1000 ≤ 1500.
     */
    private void handleAnimationTiming(MotionEvent ev) {
        long currentTime = currentTimeMillis();

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (currentTime - timeDown > 1500) {
                timeDown = currentTime;
                if (animationHasCompleted) {
                    buildAndStartExpandAnimation();
                } else {
                    waitingOnAnimationComplete = true;
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (currentTime - timeUp > 1500) {
                timeUp = currentTime;
                if (animationHasCompleted) {
                    buildAndStartShrinkAnimation();
                } else {
                    waitingOnAnimationComplete = true;
                }
            }
        }
    }

    /**
     * Grows the bar from its resting height to 1.5 times that, e.g. 20 px to 30 px. Completion is
     * only marked 500 ms after the animation ends, so the expanded state holds at least that long
     * before a queued shrink runs.
     */
    private void buildAndStartExpandAnimation() {
        ExpandAnimation animation = new ExpandAnimation(this.progressBar, programInfoContainer,
                donationButtonLayout, bottomContainer, (int) (originalHeight * 1.5), true,
                originalHeight);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        animationHasCompleted = true;
                        if (waitingOnAnimationComplete) {
                            waitingOnAnimationComplete = false;
                            buildAndStartShrinkAnimation();
                        }
                    }
                }, 500);
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }

            @Override public void onAnimationStart(Animation animation) {
            }

        });
        this.progressBar.startAnimation(animation);
        // Cleared after `startAnimation`; the end handler sets it back, so while false any new
        // touch request is queued instead of started.
        animationHasCompleted = false;
    }

    /**
     * Shrinks from the bar's current height back to `originalHeight`. Unlike the expand,
     * completion is marked at once on end and a queued expand starts immediately.
     */
    private void buildAndStartShrinkAnimation() {
        ExpandAnimation animation = new ExpandAnimation(progressBar, programInfoContainer,
                donationButtonLayout, bottomContainer, this.progressBar.getHeight(), false,
                originalHeight);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationEnd(Animation animation) {
                animationHasCompleted = true;
                if (waitingOnAnimationComplete) {
                    waitingOnAnimationComplete = false;
                    buildAndStartExpandAnimation();
                }
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }

            @Override public void onAnimationStart(Animation animation) {
            }

        });
        this.progressBar.startAnimation(animation);
        animationHasCompleted = false;
    }

    /**
     * Picks the default amount from saved preferences and the loaded donation list; when no entry
     * is found the amount is 0 and the placeholder text is shown.
     */
    private void setDefaultDonationAmountText() {
        DonationData donationData = DonationUtils
                .getDefaultAmountDonationData(WburSharedPreferences.getInstance(this),
                        this.donationData);
        setDefaultDonationAmountText(donationData != null ? donationData.getAmount() : 0);
    }

    /**
     * Any amount of 0 or below shows the empty-amount string instead of a formatted value.
     */
    private void setDefaultDonationAmountText(int donationAmount) {
        if (donationAmount > 0) {
            defaultDonationAmountTextSwitcher
                    .setText(getString(R.string.donation_amount, donationAmount));
        } else {
            defaultDonationAmountTextSwitcher.setText(getString(R.string.donation_amount_empty));
        }
    }

    private void setDonationViewsVisibility(int visibility) {
        donationButtonIcon.setVisibility(visibility);
        donationButtonPrompt.setVisibility(visibility);
        defaultDonationAmountTextSwitcher.setVisibility(visibility);
    }

    /**
     * Requires the program to be a `ScheduledProgram`, since it is cast to one to read its end
     * time. A blank title falls back to the default live stream title. The rounded end time is
     * shown as lowercase "h:mm a", and on-demand-only controls are hidden.
     */
    private void setLiveStreamingView() {
        if (program != null) {
            programTitleTextView.setText(getString(R.string.live_stream));
            String programTitle = program.getTitle();
            setNameText(isEmpty(programTitle) ? getString(R.string.default_live_stream_program_title)
                    : programTitle);

            long roundedUpHours =
                    roundUpTimeMillis(((ScheduledProgram) program).getEndTimeMillis());
            Date roundedUpDate = new Date(roundedUpHours);
            episodeDateTextView.setText(getResources().getString(R.string.on_air,
                    formatDate(roundedUpDate, "h:mm a").toLowerCase()));

            saveView.setVisibility(GONE);
            shareView.setVisibility(GONE);
            skipBackwardIcon.setVisibility(GONE);
            skipForwardIcon.setVisibility(GONE);
        }
    }

    private void setNameText(String title) {
        // The title is rendered as HTML, but the size is computed from the raw string, markup
        // included, between the max and min size resources for the given maximum width.
        episodeTitleTextView.setText(Html.fromHtml(title));
        final float textSize = WburUtils
                .getSuitableTextSizePx(this, title, R.dimen.streaming_episode_title_text_size_max,
                        R.dimen.streaming_episode_title_text_size_min,
                        R.dimen.max_text_width_stream);
        episodeTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * With no episode the views are left unchanged. Otherwise the air date is reformatted from
     * "yyyy-MM-dd" to "MMM d, yyyy", and save, share and skip controls are shown.
     */
    private void setOnDemandProgramView() {
        if (episode != null) {
            programTitleTextView.setText(episode.getProgramTitle());
            setNameText(episode.getHeadline());
            episodeDateTextView.setText(
                    formatDateString(episode.getAirDate(), "yyyy-MM-dd", "MMM d, yyyy"));

            saveView.setVisibility(VISIBLE);
            shareView.setVisibility(VISIBLE);
            skipBackwardIcon.setVisibility(VISIBLE);
            skipForwardIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Requires a non-null program for its theme color; the icon comes from
     * `getPlayButtonImgResId`, and the new drawable is tinted again.
     */
    private void togglePlayPause(boolean isPlaying) {
        playPauseView
                .setImageResource(getPlayButtonImgResId(isPlaying, isOnDemandProgram));

        applyAppThemeIconColor(
                getColorWithAlpha(program.getAppTheme().getPlaybackControlButtonColor()),
                playPauseView);
    }

    private void configureListeningProgressViews(boolean isAlive, boolean isNetworkRecoveryActive,
            boolean isPreparing, boolean isPlaying, int currentPositionMillis,
            int durationMillis, int bufferingPct) {
        if (isOnDemandProgram) {
            configureOnDemandProgressBar(currentPositionMillis, durationMillis, bufferingPct);
        } else {
            configureLiveStreamProgressBar(isAlive, isPlaying);
        }

        configureListeningProgressTextViews(isAlive, isNetworkRecoveryActive, isPreparing,
                isPlaying, currentPositionMillis);
    }

    /**
     * Integer percentage of the duration, e.g. 90000 ms of 360000 ms gives 25; a zero or negative
     * duration shows 0. The buffering percentage is used directly as secondary progress.
     */
    private void configureOnDemandProgressBar(int currentPositionMillis, int durationMillis,
            int bufferingPct) {
        //configure the progress bars
        int progressPct;
        if (durationMillis > 0) {
            progressPct = currentPositionMillis * 100 / durationMillis;
        } else {
            progressPct = 0;
        }
        progressBar.setProgress(progressPct);
        progressBar.setSecondaryProgress(bufferingPct);
    }

    /**
     * A live stream has no position: when not alive the bar shows full secondary progress,
     * otherwise full primary progress while playing and empty while paused.
     */
    private void configureLiveStreamProgressBar(boolean isAlive, boolean isPlaying) {
        if (!isAlive) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(100);
        } else {
            progressBar.setProgress(isPlaying ? 100 : 0);
            progressBar.setSecondaryProgress(0);
        }
    }

    /**
     * Four cases: player not alive, on-demand playing or paused, live playing, and live paused.
     * Only the first also checks the network and may show the buffering animation.
     */
    private void configureListeningProgressTextViews(boolean isAlive,
            boolean isNetworkRecoveryActive, boolean isPreparing, boolean isPlaying,
            int currentPositionMillis) {
        if (!isAlive) {
            progressBarTextStart.setVisibility(View.GONE);
            progressBarTextEnd.setVisibility(View.VISIBLE);

            // Connected means the player only needs a play press or is still preparing. Offline
            // with network recovery active still reads as loading; offline without recovery
            // reports no connection.
            if (networkConnectionManager.isConnectedToActiveNetwork(this)) {
                progressBarTextEnd
                        .setText(isPreparing ? R.string.loading : R.string.press_play_to_resume);
                streamingAnimationView.setVisibility(isPreparing ? View.VISIBLE : View.GONE);
            } else if (isNetworkRecoveryActive) {
                progressBarTextEnd.setText(R.string.loading);
                streamingAnimationView.setVisibility(View.VISIBLE);
            } else {
                progressBarTextEnd.setText(R.string.no_internet_connection);
                streamingAnimationView.setVisibility(View.GONE);
            }
        } else if (isOnDemandProgram) {
            progressBarTextStart.setVisibility(View.VISIBLE);
            progressBarTextEnd.setVisibility(View.GONE);
            streamingAnimationView.setVisibility(View.GONE);
            progressBarTextStart.setText(getAudioProgressText(this, currentPositionMillis));
        } else if (isPlaying) {
            progressBarTextStart.setVisibility(View.VISIBLE);
            progressBarTextEnd.setVisibility(View.VISIBLE);
            streamingAnimationView.setVisibility(View.GONE);
            progressBarTextStart.setText(getAudioProgressText(this, currentPositionMillis));
            progressBarTextEnd.setText(R.string.streaming_live);
        } else {
            progressBarTextStart.setVisibility(View.GONE);
            progressBarTextEnd.setVisibility(View.VISIBLE);
            streamingAnimationView.setVisibility(View.GONE);
            progressBarTextEnd.setText(R.string.press_play_to_resume);
        }
    }

    /**
     * A new dialog is created only when none exists under the tag or the existing one is being
     * removed, so repeated error events show a single dialog. It cannot be cancelled, and its
     * single action closes the activity.
     */
    private void showStreamingErrorUi() {
        FragmentManager manager = getSupportFragmentManager();
        ConfirmationDialog dialog =
                (ConfirmationDialog) manager.findFragmentByTag(STREAMING_ERROR_FRAGMENT_TAG);
        if (dialog == null || dialog.isRemoving()) {
            dialog = ConfirmationDialog
                    .newSingleActionInstance(null, R.string.streaming_error_dialog_title,
                            R.string.streaming_error_dialog_body);
            dialog.show(manager, STREAMING_ERROR_FRAGMENT_TAG);
            dialog.setCancelable(false);
            dialog.setHost(new ConfirmationDialog.DialogHost() {
                @Override
                public void onPositiveAction(ConfirmationDialog dialog, String tag) {
                    finish();
                }

                @Override
                public void onNegativeAction(ConfirmationDialog dialog, String tag) {
                }
            });

        }
    }

    /**
     * A live program is sent only when non-null; on-demand playback sends the episode instead of
     * the program.
     */
    private void startPlayerService() {
        if (!isOnDemandProgram) {
            if (program != null) {
                final Intent playerIntent = new Intent(this, AudioPlayerService.class);
                playerIntent.putExtra("program", program);
                startService(playerIntent);
            }
        } else {
            final Intent playerIntent = new Intent(this, AudioPlayerService.class);
            playerIntent.putExtra("episode", episode);
            startService(playerIntent);

        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity, such as the sleep timer opened with the diamond animation,
        // collapses that animation view again.
        closeDiamondAnimation(timerAnimView);
    }

    /**
     * Returns the played episode's id with `RESULT_OK`; requires a non-null episode.
     */
    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra("episodeId", episode.getId());
        setResult(RESULT_OK, intent);
    }

    /**
     * An open donation fragment gets the back press first and, if it handles it, nothing else
     * happens. Otherwise on-demand playback sets the result, and on Lollipop and later the screen
     * closes through the reverse reveal before finishing.
     */
    @Override public void onBackPressed() {
        Fragment donationDialog = getSupportFragmentManager().findFragmentByTag(DONATION_FRAGMENT_TAG);
        if (donationDialog instanceof OnBackPressedListener &&
                ((OnBackPressedListener) donationDialog).onBackPressed()) return;

        if (isOnDemandProgram) {
            setResult();
        }

        if (Build.VERSION.SDK_INT >= LOLLIPOP) {
            animateReveal(false, new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    // Hidden at the end of the shrinking reveal so the full view does not flash
                    // back before the activity finishes.
                    rootView.setVisibility(GONE);
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Toggles the saved state of the on-demand episode. Unsaving content that is not `REMOTE_ONLY`
     * only opens the delete dialog and returns unchanged; `onEpisodeDeleted` refreshes the view
     * later. Other toggles persist the new state, show a toast and refresh.
     */
    @OnClick(R.id.save_view) public void saveEpisode() {
        if (isOnDemandProgram) {
            boolean saved = !episode.isSaved();
            int textResId = 0;
            if (!saved) {
                analyticsLogger.logSaveEpisodeToggled(episode, false);

                if (episode.getDownloadStatus() != DownloadStatus.REMOTE_ONLY) {
                    deleteEpisodeDelegate.showDeleteSavedContentDialog(episode);
                    return;
                } else {
                    textResId = R.string.unsaved_episode_toast;
                }
            } else {
                analyticsLogger.logSaveEpisodeToggled(episode, true);
                textResId = R.string.saved_episode_toast;
            }

            episode.setSaved(saved, this);
            episode.update(this);

            deleteEpisodeDelegate.showToast(textResId);
            configureSaveView();
        }
    }

    /**
     * Called by `DeleteEpisodeDelegate` after saved content is removed, so the save label and icon
     * follow the episode's new state.
     */
    @Override public void onEpisodeDeleted(Episode episode) {
        configureSaveView();
    }

    /**
     * The share text always uses the episode's headline and share URL, so it needs a non-null
     * episode. The analytics position is whole seconds, e.g. 125400 ms gives 125.
     */
    @OnClick(R.id.share_view) public void shareStreaming() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.listen_to_wbur_subject_line));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));

        analyticsLogger.logStreamShared(program, episode, (int) MILLISECONDS.toSeconds(currentPositionMillis));
    }

    private String getShareText() {
        return getString(R.string.share_string_on_demand, episode.getHeadline(),
                episode.getShareUrl());
    }

    @OnClick(R.id.close_button) public void closeActivity() {
        onBackPressed();
    }

    /**
     * Playback is not controlled directly; these taps post bus events and the views update when
     * status events come back.
     */
    @OnClick(R.id.play_pause) public void playOrPauseStream() {
        WburApplication.BUS.post(new OttoEvent.PlayPauseEvent());
    }

    @OnClick(R.id.skip_backward) public void skipBackward() {
        WburApplication.BUS.post(new OttoEvent.MoveAheadInTrackEvent(false));
    }

    @OnClick(R.id.skip_forward) public void skipForward() {
        WburApplication.BUS.post(new OttoEvent.MoveAheadInTrackEvent(true));
    }

    /**
     * Opens the sleep timer behind the diamond animation on `timerAnimView`; `onActivityResult`
     * closes it on return.
     */
    @OnClick(R.id.sleep_timer_button) public void goToSleepTimer() {
        Intent intent = new Intent(this, SleepTimerActivity.class);
        openDiamondAnimation(this, timerAnimView, intent);
    }

    @OnClick(R.id.donate_button) public void onDonateButtonClicked() {
        showDonationUi();
    }

    /**
     * Results arrive asynchronously in `onLoadFinished` through the loader manager.
     */
    private void loadDonationData() {
        new LoadDonationDataDelegate(this, getSupportLoaderManager(), this).loadDonationData();
    }

    /**
     * Refills the same list in place, so the list object stays the same; null data empties it and
     * shows the empty default amount.
     */
    private void updateDonationData(List<DonationData> data) {
        donationData.clear();
        if (data != null) {
            donationData.addAll(data);
        }
        setDefaultDonationAmountText();
    }

    /**
     * Any previous donation fragment is removed in the same transaction before the new one is
     * added. The new fragment goes on the back stack, so Back or `hideDonationUi` pops it. It
     * receives positions from the first layout pass, or zero before that pass.
     */
    private void showDonationUi() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        Fragment prevDlg = getSupportFragmentManager().findFragmentByTag(DONATION_FRAGMENT_TAG);
        if (prevDlg != null) {
            trans.remove(prevDlg);
        }

        DonationHistoryEntry donationEntry = isOnDemandProgram ?
                new DonationHistoryEntry(episode) : new DonationHistoryEntry(program);
        DonationFragment newFragment = DonationFragment.newInstance((ArrayList) donationData,
                donationEntry, program, episode, currentPositionMillis, donationDialogVerticalCenter,
                donateIconTop);
        trans.add(R.id.container, newFragment, DONATION_FRAGMENT_TAG)
             .addToBackStack(null)
             .commit();
    }

    /**
     * Pops only when the donation fragment exists, removing the top back stack entry.
     */
    private void hideDonationUi() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(DONATION_FRAGMENT_TAG);
        if (fragment != null) {
            fm.popBackStack();
        }
    }

    /**
     * Otto delivers on the posting thread, so view updates are moved to the UI thread. The
     * position is stored first for later share and donation use.
     */
    @Subscribe public void updateListeningProgressEvent(
            final UpdateListeningProgressEvent event) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                currentPositionMillis = event.getCurrentPositionMillis();
                configureListeningProgressViews(event.isAlive(), event.isNetworkRecoveryActive(),
                        event.isPreparing(), event.isPlaying(), event.getCurrentPositionMillis(),
                        event.getDurationMillis(), event.getBufferingPct());
            }
        });
    }

    /**
     * A program update always switches the screen to live mode and redraws it with the new
     * program.
     */
    @Subscribe public void updateProgramEvent(final UpdateProgramEvent event) {
        runOnUiThread(() -> {
            program = event.getCurrentProgram();
            isOnDemandProgram = false;
            configureProgramViews();
        });
    }

    /**
     * The first event after `onCreate` starts the service is dropped. An episode takes priority
     * and selects on-demand mode, a live stream selects live mode, and with neither the current
     * program and mode stay. During network recovery the control shows the playing icon.
     */
    @Subscribe public void playbackStatusEvent(final PlaybackStatusEvent event) {
        if (ignorePlaybackStatusEvent) {
            ignorePlaybackStatusEvent = false;
            return;
        }

        if (event.getCurrentEpisode() != null) {
            episode = event.getCurrentEpisode();
            program = episode.getProgram();
            isOnDemandProgram = true;
        } else if (event.getCurrentLiveStream() != null) {
            program = event.getCurrentLiveStream();
            isOnDemandProgram = false;
        }

        configureProgramViews();
        configureListeningProgressViews(event.isAlive(), event.isNetworkRecoveryActive(),
                event.isPreparing(), event.isPlaying(), event.getCurrentPositionMillis(),
                event.getDurationMillis(), event.getBufferingPct());
        configureSaveView();
        togglePlayPause(event.isPlaying() || event.isNetworkRecoveryActive());
    }

    /**
     * Marks the error so a later service disconnect leaves the dialog up; the dialog's button ends
     * the activity.
     */
    @Subscribe public void streamingErrorEvent(StreamingErrorEvent event) {
        streamingErrorOccurred = true;
        showStreamingErrorUi();
    }

    @Subscribe public void streamingClose(StopPlaybackEvent ev) {
        finish();
    }

    @Subscribe public void timerStatusEvent(TimerStatusEvent event) {
        runOnUiThread(() -> configureTimerView(event.isTimerRunning(), event.getTimerCountdownSecs()));
    }

    /**
     * Splits the seconds into minutes and remainder, e.g. 125 gives "2" and
     * `formatDigitString(5)`. `INVISIBLE` keeps the countdown's layout space while hidden.
     */
    private void configureTimerView(boolean timerRunning, int secondsRemaining) {
        if (timerRunning) {
            timerCountdown.setVisibility(View.VISIBLE);
            timerCountdown.setText(getString(R.string.formatted_time,
                    String.valueOf((secondsRemaining / 60)),
                    formatDigitString(secondsRemaining % 60)));
        } else {
            timerCountdown.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * While the donation fragment's entry animation runs, this screen's own donation button views
     * are hidden.
     */
    @Override public void entryAnimationStarted() {
        setDonationViewsVisibility(View.GONE);
    }

    /**
     * After the fragment's exit animation the button views return and the fragment is popped from
     * the back stack.
     */
    @Override public void exitAnimationEnded() {
        setDonationViewsVisibility(View.VISIBLE);
        hideDonationUi();
    }

    /**
     * Shows the default amount chosen in the donation fragment without reloading donation data.
     */
    @Override public void defaultDonationAmountReset(int defaultDonationAmount) {
        setDefaultDonationAmountText(defaultDonationAmount);
    }

    @Override public void onLoadFinished(List<DonationData> data) {
        updateDonationData(data);
    }

    /**
     * Losing the player service closes the screen unless a streaming error was reported, in which
     * case the error dialog stays open.
     */
    @Override public void onServiceDisconnected(ComponentName name) {
        super.onServiceDisconnected(name);

        if (!streamingErrorOccurred) {
            finish();
        }
    }

    @Override public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
        return AnalyticsKeys.ScreenName.STREAM;
    }

    /**
     * While playing, on-demand content shows a pause icon and live streams a stop icon; when not
     * playing, both show play.
     */
    private int getPlayButtonImgResId(boolean isPlaying, boolean onDemandContent) {
        if (isPlaying) {
            return onDemandContent ? R.drawable.btn_player_pause : R.drawable.btn_player_stop;
        }
        else {
            return R.drawable.btn_player_play;
        }
    }
}
