/*
 * Runs the open and close animations for a menu dialog: a root view that scales to cover the
 * screen, a cancel view that fades, and a list of navigation rows that slide in or out. Opening
 * waits for the next pre-draw pass and scales rootView up. It then fades cancelView in while the
 * rows bounce in one after another. Closing runs the steps the other way: the rows slide off to
 * the left during the fade-out, and when the fade ends the root view shrinks to zero and the
 * dialog is dismissed. Both methods keep their pre-draw listener in one static field so the
 * listener can unregister itself.
 */
package org.cylelio.android.animations;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.cylelio.android.adapters.WburMenuAdapter;

public class MenuAnimation {

    /**
     * Duration in milliseconds of the root view's scale, in both directions.
     */
    private final static int OPEN_CLOSE_MENU_DURATION = 500;
    /**
     * Static rather than local so the anonymous listener can refer to itself when it unregisters;
     * each open or close call overwrites it.
     */
    private static ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * Only registers a pre-draw listener. The work starts on the next draw, when rootView has been
     * measured, because the scale depends on getMeasuredWidth. The adapter is attached only when
     * the fade begins, so the list has no rows until then.
     */
    public static void openMenuAnimation(final Activity activity, final View rootView, final ListView navItemListView, final RelativeLayout cancelView, final WburMenuAdapter adapter) {
        preDrawListener =
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed first so the listener runs once; left in place, it would fire on
                        // every frame and restart the scale each time.
                        rootView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        // Retrieve the display size.
                        Display display = activity.getWindowManager().getDefaultDisplay();
                        Point displaySize = new Point();
                        // The scale is five times the longer screen side divided by the root
                        // view's measured width. For example, a 1920-pixel side and a
                        // 96-pixel-wide root view give 100, so the scaled view covers the display
                        // in either orientation.
                        display.getSize(displaySize);
                        // Calculate the scale ratio.
                        float scale = (5 * Math.max(displaySize.x, displaySize.y))
                                / (float) rootView.getMeasuredWidth();
                        // Scale the view.
                        rootView.animate()
                                .scaleX(scale)
                                .scaleY(scale)
                                .setDuration(OPEN_CLOSE_MENU_DURATION)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Once the scale has finished, cancelView fades from 30%
                                        // to full opacity over 300 ms, and the fade's start
                                        // callback launches the row animation.
                                        ObjectAnimator alpha = ObjectAnimator.ofFloat(cancelView, "alpha", 0.3f, 1f);
                                        alpha.setDuration(300);
                                        alpha.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {
                                                // The list is made visible and given its adapter
                                                // here, so the layout animation set up below applies
                                                // to the rows as they are laid out.
                                                navItemListView.setVisibility(View.VISIBLE);
                                                navItemListView.setAdapter(adapter);
                                                // The four steps cancel out: rows overshoot to 0.4
                                                // of their width by 200 ms, then move by -0.4, +0.1
                                                // and -0.1, so at 500 ms the offsets add up to zero
                                                // and each row rests at its laid-out place.
                                                // setFillAfter keeps that end state.
                                                AnimationSet set = new AnimationSet(true);
                                                set.setFillAfter(true);
                                                // Slide in from the left, past the final position
                                                Animation animation = new TranslateAnimation(
                                                        Animation.RELATIVE_TO_SELF, -1f,
                                                        Animation.RELATIVE_TO_SELF, .4f,
                                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                                        Animation.RELATIVE_TO_SELF, 0.0f);
                                                animation.setDuration(200);
                                                set.addAnimation(animation);
                                                // Bounce back to the left
                                                Animation bounceLeft = new TranslateAnimation(
                                                        Animation.RELATIVE_TO_SELF, 0f,
                                                        Animation.RELATIVE_TO_SELF, -.4f,
                                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                                        Animation.RELATIVE_TO_SELF, 0.0f);
                                                bounceLeft.setDuration(100);
                                                bounceLeft.setStartOffset(200);
                                                set.addAnimation(bounceLeft);
                                                // Small bounce to the right
                                                Animation bounceRight = new TranslateAnimation(
                                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                                        Animation.RELATIVE_TO_SELF, 0.1f,
                                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                                        Animation.RELATIVE_TO_SELF, 0.0f);
                                                bounceRight.setDuration(100);
                                                bounceRight.setStartOffset(300);
                                                set.addAnimation(bounceRight);
                                                // Small bounce back to the left
                                                Animation bounceLeft2 = new TranslateAnimation(
                                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                                        Animation.RELATIVE_TO_SELF, -.1f,
                                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                                        Animation.RELATIVE_TO_SELF, 0.0f);
                                                bounceLeft2.setDuration(100);
                                                bounceLeft2.setStartOffset(400);
                                                set.addAnimation(bounceLeft2);
                                                // Rows start one after another, each delayed from
                                                // the previous one by 0.3 times the animation's
                                                // duration, so the bounce ripples down the list.
                                                LayoutAnimationController controller = new LayoutAnimationController(set, 0.3f);
                                                navItemListView.setLayoutAnimation(controller);
                                                navItemListView.startLayoutAnimation();
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {
                                                // cancelView becomes visible only after the fade has
                                                // reached full opacity.
                                                cancelView.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {

                                            }
                                        });
                                        alpha.start();
                                    }
                                });

                        // Returning false cancels this drawing pass; the animation redraws the view.
                        return false;
                    }
                };
        rootView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Reverses the opening: cancelView fades out while the rows slide off, then rootView shrinks
     * to nothing. The dialog is dismissed only from the shrink's end action, so it stays on screen
     * until every step has played.
     */
    public static void closeMenuAnimation(final Dialog dialog, final View rootView, final ListView navItemListView, final View cancelView) {

        ObjectAnimator alpha = ObjectAnimator.ofFloat(cancelView, "alpha", 1f, 0.3f);
        alpha.setDuration(300);
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Each row slides left by its own width over 300 ms. ORDER_REVERSE starts with the
                // last row, so the list empties from the bottom up.
                Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -1f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f);
                animation.setDuration(300);
                LayoutAnimationController controller = new LayoutAnimationController(animation, 0.3f);
                controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
                navItemListView.setLayoutAnimation(controller);
                navItemListView.startLayoutAnimation();
                // When the slide ends the list is hidden; the translation has no fill-after, so
                // without this the rows would jump back into place.
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        navItemListView.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After the fade, cancelView is hidden, and the shrink is again deferred to the
                // next pre-draw pass through the shared static listener field.
                cancelView.setVisibility(View.INVISIBLE);
                preDrawListener =
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // Removed before animating so the shrink starts only once.
                                rootView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                                rootView.animate()
                                        .scaleX(0)
                                        .scaleY(0)
                                        .setDuration(OPEN_CLOSE_MENU_DURATION)
                                        .withEndAction(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Dismissed only once the scale reaches zero, so the
                                                // dialog's window stays until the menu has shrunk
                                                // away.
                                                dialog.dismiss();
                                            }
                                        });
                                // Returning false cancels this drawing pass; the animation redraws the view.
                                return false;
                            }
                        };
                rootView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        alpha.start();
    }
}
