/*
 * Turns a mostly horizontal fling into a swipe-left or swipe-right call on the registered
 * OnSwipeListener. onDown returns true, so a view that returns the detector's result keeps
 * receiving the rest of the gesture.
 */
package com.dravemex.estimator.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {
    private static final int SWIPE_MAX_OFF_PATH = 400;
    private static final int SWIPE_MIN_DISTANCE = 80;
    private static final int SWIPE_THRESHOLD_VELOCITY = 70;
    private OnSwipeListener mListener;

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        try {
            // Thresholds are in pixels and pixels per second; more than 400 px of vertical travel
            // rules the gesture out as a swipe.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }

            // right to left swipe
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Example: start x 300, end x 150, velocityX -900; the distance 150 > 80 and the
                // speed 900 > 70, so this counts as a left swipe.
                onHorizonTouch(true);
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                onHorizonTouch(false);
            }
        } catch (Exception e) {
            // ignored
        }
        // false is returned even after a swipe, so the fling is never reported as consumed.
        return false;
    }

    void onHorizonTouch(Boolean toLeft) {

        if (mListener != null) {
            if (toLeft) {
                mListener.onSwipeLeft();
            } else {
                mListener.onSwipeRight();
            }
        }
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.mListener = listener;
    }

    public interface OnSwipeListener {
        void onSwipeLeft();

        void onSwipeRight();
    }
}
