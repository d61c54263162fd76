package com.dravemex.estimator.ui.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a card half a turn about its vertical axis. Halfway through, the side that shows is hidden
 * and the other side is shown. reverse() flips from the back to the front.
 */
public class FlipAnimation extends Animation {

    private View mFromView;
    private View mToView;
    private boolean mForward = true;
    private Camera mCamera;
    private float mCenterX;
    private float mCenterY;

    public FlipAnimation(View front, View back) {
        mFromView = front;
        mToView = back;
        setDuration(500);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void reverse() {
        mForward = false;
        View shown = mToView;
        mToView = mFromView;
        mFromView = shown;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCenterX = width / 2f;
        mCenterY = height / 2f;
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180f * interpolatedTime;
        if (interpolatedTime >= 0.5f) {
            // the second half turns the other side in from the edge
            degrees -= 180f;
            if (mToView.getVisibility() != View.VISIBLE) {
                mFromView.setVisibility(View.GONE);
                mToView.setVisibility(View.VISIBLE);
            }
        }
        if (!mForward) {
            degrees = -degrees;
        }

        Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
