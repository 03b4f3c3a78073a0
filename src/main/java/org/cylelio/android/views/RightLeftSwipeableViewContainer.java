/*
 * Turns a row into a horizontally swipeable item: an under view sits behind a touch container that
 * holds the over view, and dragging right slides the container to show what is behind it. The
 * container's intercept and touch handlers feed every event to a gesture detector and move the
 * container with translate() while the finger drags. On release or fling, animateSnap() settles
 * the row back to zero or sends it to the full swipe range. Reaching the range collapses the row's
 * height and reports the item through the listener. Subclasses supply the two views, the item and
 * the layout params, and init() builds them in a fixed order.
 */
package org.cylelio.android.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * T is the item type that delete and collapse callbacks receive from getItem(), so each subclass
 * decides what a row stands for.
 */
public abstract class RightLeftSwipeableViewContainer<T> extends RelativeLayout {

  /**
   * Index 0 puts the under view first among the children, so the touch container added later draws
   * above it and covers it until dragged.
   */
  private static final int UNDER_VIEW_CHILD_POSITION = 0;

  /**
   * Drags released at or past this fraction of the swipe range snap away; with a range of 1080 the
   * cut-off is 540.
   */
  private static final float SNAP_ANIMATION_THRESHOLD_FACTOR = .5f;
  private static final int SNAP_ANIMATION_DURATION_SETTLE = 275;
  private static final int SNAP_ANIMATION_DURATION_AWAY = 150;

  private static final int COLLAPSE_ANIMATION_DURATION = 250;

  private FrameLayout touchContainer;
  protected View overView;

  private RelativeLayout.LayoutParams underViewParams;
  protected View underView;
  /**
   * Read back from the under view's layout width in onMeasure; it is the swipe range and the
   * translation that counts as swiped away.
   */
  private int maxUnderViewWidth;

  private OnHorizontalSwipeListener<T> listener;

  private int touchSlop;
  private GestureDetector gestureDetector;
  /**
   * Set and cleared by the snap animator's listener; while true, a finger lift does not start a
   * second snap.
   */
  private boolean swipeAnimationInProgress;
  /**
   * Holds the down position minus the container's translation at that moment, so rawX minus this
   * value gives the new translation with the finger's offset kept.
   */
  private float lastTouchPositionX;
  /**
   * True after a snap ends away from zero, and reset by resetViews; while false, the touch slop is
   * added back to drag deltas.
   */
  private boolean underViewRevealed;

  /**
   * Last translation applied by translate(), rounded up; ACTION_UP snaps from this value.
   */
  private float displacement;

  private int windowWidth;

  private LayoutInflater inflater;

  /**
   * Optional ancestor that is told to stop intercepting while a drag is under way; when null, no
   * request is made.
   */
  private ViewGroup parentEventInterceptor;

  public RightLeftSwipeableViewContainer(Context context) {
    this(context, null);
  }

  public RightLeftSwipeableViewContainer(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The window width must be known before init(), because setUnderView() sizes the under view
    // from it.
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);

    windowWidth = size.x;

    init();
  }

  /**
   * The order matters: the touch container must exist before setOverView() adds to it, and the
   * under view must be added first so it stays at child index 0 below the container.
   */
  protected void init() {

    this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    this.gestureDetector = new GestureDetector(getContext(), new SwipeGestureDetector());

    this.inflater = (LayoutInflater)getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    setLayoutParams();

    // A no-op listener means the swipe, delete and collapse callbacks never hit a null listener
    // before a caller installs its own.
    this.setOnHorizontalSwipeListener(new OnHorizontalSwipeListener<T>() {
      @Override public void onSwipe(int displacement) {
      }

      @Override public void onSwipeAnimated(int displacement) {
      }

      @Override public void onSwipeDelete(T item) {
      }

      @Override public void onCollapseAnimEnded(T item) {
      }
    });

    initTouchContainer();
    setUnderView();
    setOverView();
  }

  private void initTouchContainer() {

    this.touchContainer = new FrameLayout(getContext()) {

      // Intercepts a move only when it passes the slop and either goes right or the row is already
      // translated; from then on the container gets the events itself and a vertical scroll is
      // left to the parent.
      @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        // Check the gesture that is coming in.

        @SuppressWarnings("deprecation")
        int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
          case MotionEvent.ACTION_DOWN:

            // Example: with a translation of 200 and a touch down at rawX 500, 300 is stored, and
            // a move to 550 yields a delta of 250.
            float tX = touchContainer.getTranslationX();
            lastTouchPositionX = event.getRawX() - tX;

            break;

          case MotionEvent.ACTION_MOVE:

            float deltaX = event.getRawX() - lastTouchPositionX;

            // If we're at all in the swipe gesture
            if (Math.abs(deltaX) > touchSlop) {
              // A leftward move from rest is ignored, so the row only opens to the right.
              if (deltaX > 0 || touchContainer.getTranslationX() > 0) {
                /*
                 * The touch slop allows you to ignore small movements. This
                 * means that if I scroll around, it doesn't redraw at every
                 * pixel change. But, we need to add this touch slop back so
                 * that it doesn't appear off from where my finger actually is
                 */
                if (!underViewRevealed) {
                  deltaX = deltaX + touchSlop;
                }
                translate(deltaX);
                // Stops the ancestor from taking the rest of the gesture while the row is being
                // dragged.
                setParentInterceptorPrivilege(true);
                return true;
              }
            }
        }

        return false;
      }

      @Override public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        // Check the gesture that is coming in.

        @SuppressWarnings("deprecation")
        int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
          case MotionEvent.ACTION_MOVE:

            float deltaX = event.getRawX() - lastTouchPositionX;
            // Unlike the intercept path, a leftward move is also followed inside the slop when the
            // row is already translated, so dragging back toward zero tracks the finger closely.
            float tX = touchContainer.getTranslationX();

            // If we're at all in the swipe gesture
            if (Math.abs(deltaX) > touchSlop || (tX > 0 && deltaX < 0)) {
              if (deltaX > 0 || tX > 0) {
                /*
                 * The touch slop allows you to ignore small movements. This
                 * means that if I scroll around, it doesn't redraw at every
                 * pixel change. But, we need to add this touch slop back so
                 * that it doesn't appear off from where my finger actually is
                 */
                if (!underViewRevealed) {
                  deltaX = deltaX + touchSlop;
                }
                translate(deltaX);
                setParentInterceptorPrivilege(true);
                return true;
              }
            }

            break;
          case MotionEvent.ACTION_UP:

            // A fling may already have started a snap through the gesture detector, and this check
            // keeps the lift from starting a second one.
            if (!swipeAnimationInProgress) {
              animateSnapFromDrag(displacement);
            }

            setParentInterceptorPrivilege(false);

            break;
          // On cancel the ancestor gets its interception back, but no snap is started, so the row
          // stays where it was dragged.
          case MotionEvent.ACTION_CANCEL:
            setParentInterceptorPrivilege(false);
        }

        return super.onTouchEvent(event);
      }
    };

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    touchContainer.setLayoutParams(params);
  }

  private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
    @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
        float velocityY) {
      // Only a mostly rightward fling snaps the row away. Any other fling, including a vertical
      // one, resets.
      boolean snapToReset =
          e1.getRawX() > e2.getRawX() || Math.abs(velocityY) > Math.abs(velocityX);
      // A fling snaps regardless of how far the row was dragged, which overrides the halfway rule
      // used on a plain lift.
      animateSnapFromFling(snapToReset);
      return super.onFling(e1, e2, velocityX, velocityY);
    }
  }

  private void translate(float x) {
    // Rounding up keeps the translation whole; a drag of 12.3 becomes 13 both on screen and in the
    // onSwipe callback.
    this.displacement = (float)Math.ceil(x);

    touchContainer.setTranslationX(displacement);

    int displacement = (int)this.displacement;

    // Each drag step resets the under view to the full window width.
    setUnderViewWidth(windowWidth);

    this.listener.onSwipe(displacement);
  }

  private void setParentInterceptorPrivilege(boolean wantsExclusivity) {
    if (this.parentEventInterceptor != null) {
      parentEventInterceptor.requestDisallowInterceptTouchEvent(wantsExclusivity);
    }
  }

  private int getSwipeRange() {
    return this.maxUnderViewWidth;
  }

  private void animateSnapFromDrag(float currentPosition) {
    // With a range of 1080, a release at 600 snaps away to 1080, while a release at 300 settles
    // back to 0.
    animateSnap(currentPosition <
        getSwipeRange() * SNAP_ANIMATION_THRESHOLD_FACTOR ? 0 : getSwipeRange());
  }

  private void animateSnapFromFling(boolean snapToReset) {
    int destX = snapToReset ? 0 : getSwipeRange();
    animateSnap(destX);
  }

  private void animateSnap(int destX) {
    // Going away takes 150 ms with an accelerating interpolator; settling back to 0 takes 275 ms
    // with the default interpolator.
    ObjectAnimator snapAnim =
        ObjectAnimator.ofFloat(touchContainer, "translationX", destX).setDuration(
            destX == getSwipeRange() ? SNAP_ANIMATION_DURATION_AWAY :
                SNAP_ANIMATION_DURATION_SETTLE);

    // Accelerate toward the swiped-away position
    if (destX == getSwipeRange()) {
      snapAnim.setInterpolator(new AccelerateInterpolator(0.4f));
    }

    snapAnim.addListener(new Animator.AnimatorListener() {

      @Override public void onAnimationStart(Animator animation) {
        swipeAnimationInProgress = true;
      }

      @Override public void onAnimationRepeat(Animator animation) {

      }

      @Override public void onAnimationEnd(Animator animation) {
        swipeAnimationInProgress = false;
        // Any snap that ends at a non-zero target marks the under view as revealed, which turns
        // off the slop add-back on later drags.
        underViewRevealed = Math.abs(destX) > 0;
        if (destX > 0) {
          // A row snapped fully right is treated as deleted: its height starts collapsing and the
          // listener gets the item at the same moment.
          collapseCell();
          listener.onSwipeDelete(getItem());
        }
      }

      @Override public void onAnimationCancel(Animator animation) {}
    });

    snapAnim.start();
  }

  private void collapseCell() {
    // The height is captured once, so each frame scales from the starting size; at 0.5 of the way
    // through, a 120 px row is 60 px high.
    final int originalHeight = getMeasuredHeight();
    Animation a = new Animation() {

      @Override protected void applyTransformation(float interpolatedTime, Transformation t) {
        getLayoutParams().height = originalHeight - (int)(originalHeight * interpolatedTime);
        requestLayout();
      }

      @Override public boolean willChangeBounds() {
        return true;
      }
    };

    a.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
        // Transient state asks the containing list not to recycle this view while the collapse
        // runs; it is cleared when the animation ends.
        setHasTransientState(true);
      }

      @Override public void onAnimationEnd(Animation animation) {
        setHasTransientState(false);
        listener.onCollapseAnimEnded(getItem());
      }

      @Override public void onAnimationRepeat(Animation animation) {

      }
    });

    a.setDuration(COLLAPSE_ANIMATION_DURATION);

    this.startAnimation(a);
  }

  /**
   * Takes the swipe range from the under view's current layout width and forces the under view to
   * the over view's measured height, then sizes this layout to that content height within the
   * parent's spec.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Set the maximum width of the under view from its layout width
    maxUnderViewWidth = this.underViewParams.width;

    int contentHeight = this.overView.getMeasuredHeight();
    this.underViewParams.height = contentHeight;
    this.underView.setLayoutParams(underViewParams);

    int responsiveWidth = resolveSize(getMeasuredWidth(), widthMeasureSpec);
    int responsiveHeight = resolveSize(contentHeight, heightMeasureSpec);

    setMeasuredDimension(responsiveWidth, responsiveHeight);
  }

  private void setUnderViewWidth(int width) {
    underViewParams.width = width;
    underView.setLayoutParams(underViewParams);
  }

  /**
   * Animates the under view's width from its current value to toSize over the settle duration,
   * setting the layout params on each frame.
   */
  private void animateUnderViewResizing(final int toSize) {
    ValueAnimator resizeAnim = ValueAnimator.ofInt(underViewParams.width, toSize);
    resizeAnim.setDuration(SNAP_ANIMATION_DURATION_SETTLE);
    resizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override public void onAnimationUpdate(ValueAnimator animation) {
        setUnderViewWidth((Integer)animation.getAnimatedValue());
      }
    });
    resizeAnim.start();

    // The listener hears the target size when the animation starts, not when it finishes.
    listener.onSwipeAnimated(toSize);
  }

  // Call this if you're extending the class.
  public abstract View getOverView(LayoutInflater inflater, ViewGroup container);

  /**
   * Must return a view whose layout params are RelativeLayout.LayoutParams, because setUnderView
   * casts them.
   */
  public abstract View getUnderView(LayoutInflater inflater, ViewGroup container);

  /**
   * Supplies the value passed to onSwipeDelete and onCollapseAnimEnded.
   */
  public abstract T getItem();

  /**
   * Places the under view top-right at full window width; it is added only while the layout has no
   * children, so a second call updates params but does not add a duplicate.
   */
  public void setUnderView() {
    underView = getUnderView(this.inflater, this);

    underViewParams = (RelativeLayout.LayoutParams) underView.getLayoutParams();

    // We start off with the underview occupying the full view
    underViewParams.width = windowWidth;

    underViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    underViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    underView.setLayoutParams(underViewParams);

    if (this.getChildCount() == 0) {
      this.addView(underView, UNDER_VIEW_CHILD_POSITION);
    }
  }

  /**
   * Each call inflates a new over view and adds the touch container to this layout again.
   */
  public void setOverView() {

    overView = getOverView(this.inflater, touchContainer);
    overView.setClickable(true);

    touchContainer.addView(overView);

    this.addView(touchContainer);
  }

  /**
   * Returns the row to rest: translate(0) also reports onSwipe(0), and the subclass hook then
   * reapplies its layout params.
   */
  public void resetViews() {
    this.translate(0);
    this.underViewRevealed = false;
    this.setLayoutParams();
    this.requestLayout();
  }

  /**
   * Called from init() during construction, before the views exist, as well as from resetViews().
   */
  public abstract void setLayoutParams();

  /**
   * onSwipe reports each drag step, onSwipeDelete fires when a snap reaches the full range, and
   * onCollapseAnimEnded fires once the row's height has shrunk to zero.
   */
  public interface OnHorizontalSwipeListener<T> {
    void onSwipe(int displacement);
    void onSwipeAnimated(int displacement);

    void onSwipeDelete(T val);

    void onCollapseAnimEnded(T val);
  }

  public void setOnHorizontalSwipeListener(OnHorizontalSwipeListener<T> listener) {
    this.listener = listener;
  }

  /**
   * Usually the scrolling ancestor that should not take horizontal drags away from this row.
   */
  public void setParentEventInterceptor(ViewGroup v) {
    this.parentEventInterceptor = v;
  }
}
