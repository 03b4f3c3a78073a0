package org.cylelio.android.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * This allows for touch events to occur on two layers at one time. By enlarging the "inner" button beyond the bounds
 * of the top level button parent, this increases the touch area for touch events directly on the
 * inner button, but may overlap slightly with other elements in that area.
 * When the user presses on the edges of the top level button parent, but not directly on the inner button, the
 * events fire for the top level button. When the user presses on the inner button or directly on the larger inner
 * button, the event fires as if the inner button was pressed.
 */
public class DualLayerTouchDelegate extends TouchDelegate {
    /**
     * mBounds grown by the touch slop on every side, so small finger drift after the down still
     * counts as a hit.
     */
    private Rect mSlopBounds;
    private Rect mBounds;
    private int mSlop;
    private boolean mDelegateTargeted;
    private View mDelegateView;

    public DualLayerTouchDelegate(Rect bounds, View delegateView) {
        super(bounds, delegateView);
        mBounds = bounds;
        mSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
        mSlopBounds = new Rect(bounds);
        mSlopBounds.inset(-mSlop, -mSlop);
        mDelegateView = delegateView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean sendToDelegate = false;
        boolean hit = true;
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a down inside mBounds claims the gesture. Later events follow that decision
                // until the up or cancel.
                if (mBounds.contains(x, y)) {
                    mDelegateTargeted = true;
                    sendToDelegate = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                sendToDelegate = mDelegateTargeted;
                if (sendToDelegate) {
                    // A move or up outside the slop bounds still goes to the delegate, but as a
                    // miss.
                    hit = mSlopBounds.contains(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                sendToDelegate = mDelegateTargeted;
                mDelegateTargeted = false;
                break;
        }

        if (sendToDelegate) {
            View delegateView = mDelegateView;

            if (hit) {
                // Offset event coordinates to be inside the target view
                event.setLocation(delegateView.getWidth() / 2, delegateView.getHeight() / 2);
            } else {
                // Offset event coordinates to be outside the target view (in case it does
                // something like tracking pressed state)
                event.setLocation(-(mSlop * 2), -(mSlop * 2));
            }
            handled = delegateView.dispatchTouchEvent(event);
        }
        // Resetting after the up makes the next gesture decide again from its own down.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mDelegateTargeted = false;
        }

        // Returns false for unclaimed gestures so the parent view handles them.
        return handled;
    }
}
