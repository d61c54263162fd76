/*
 * Shows the selected State's text centered on a rounded rectangle filled with that State's color,
 * and moves to the next state on each touch-down, wrapping after the last. States come from a
 * StateAdapter. setState checks the position, measures the text and sets the fill color, while
 * onSizeChanged builds the rectangle and applies the selection again. onDraw draws nothing until a
 * position is selected, which setAdapter does for a non-empty adapter.
 */
package com.dravemex.estimator.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * custom ui element with visual states
 */
public class MultiStateView extends View {
    /**
     * Marks that no state is selected; onDraw skips drawing while the position holds this value.
     */
    public static int INVALID_STATE_POSITION = -1;
    private int mCurrentPosition = INVALID_STATE_POSITION;
    private StateAdapter mAdapter;
    private Paint mPaint;
    private Paint mTextPaint;
    private RectF mRect;
    private int mTextSize;
    private static int DEFAULT_TEXT_SIZE = 10;
    private static float DEFAULT_CORNERS_RADIUS = 2f;
    private float mCornerRadius;
    private Rect mTextBounds;


    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The default adapter is empty, so no state is selected and a touch is not consumed.
        this.mAdapter = new StateAdapter();
        this.mPaint = new Paint();
        this.mTextPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        final float _scale = this.getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels: at density 3.0 the text size is (int)(30 + 0.5) = 30 px, and the
        // corner radius is 2 * 3 + 0.5 = 6.5 px, kept as a float.
        this.mTextSize = (int) ((DEFAULT_TEXT_SIZE * _scale) + 0.5f);
        this.mCornerRadius = (DEFAULT_CORNERS_RADIUS * _scale) + 0.5f;

        this.mTextPaint.setAntiAlias(true);
        this.mTextPaint.setStyle(Paint.Style.STROKE);
        this.mTextPaint.setColor(Color.WHITE);
        this.mTextPaint.setTextSize(this.mTextSize);

    }

    public void setAdapter(StateAdapter pAdapter) {
        this.mAdapter = pAdapter;
        // The selection is cleared before the new adapter is checked, so a null or empty adapter
        // leaves the view blank.
        this.mCurrentPosition = INVALID_STATE_POSITION;
        if (mAdapter != null) {
            if (mAdapter.getStates().size() > 0) {
                setState(0);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // nothing to draw until a state is selected
        if (mAdapter == null || mCurrentPosition == INVALID_STATE_POSITION) {
            return;
        }
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        // The text paint keeps its default left alignment, so subtracting the text bounds' center
        // from the view's center puts the text in the middle both ways.
        canvas.drawText(mAdapter.getState(mCurrentPosition).getText(), getWidth() / 2 - mTextBounds.exactCenterX(), (getHeight() / 2 - mTextBounds.exactCenterY()), this.mTextPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rectangle that onDraw fills takes the measured size.
        this.mRect = new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());

        //if a state is selected force the selection
        if (INVALID_STATE_POSITION != mCurrentPosition) {
            setState(mCurrentPosition);
        }
    }

    public void setState(int pPos) {
        if (this.mAdapter != null) {
            // A position outside the adapter throws; with a null adapter the call does nothing.
            if (pPos < 0 || pPos >= this.mAdapter.getCount()) {
                throw new IndexOutOfBoundsException();
            }
            this.mCurrentPosition = pPos;
            // measure the state text
            mTextBounds = new Rect();
            mTextPaint.getTextBounds(this.mAdapter.getState(mCurrentPosition).getText(), 0, this.mAdapter.getState(mCurrentPosition).getText().length(), mTextBounds);

            this.mPaint.setColor(this.mAdapter.getState(this.mCurrentPosition).getColor());
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean processed = true;
        if (mAdapter != null) {
            // With a null adapter every event is reported as handled. Otherwise only ACTION_DOWN,
            // with at least one state present, is handled and advances the state.
            if (event.getAction() == MotionEvent.ACTION_DOWN && mAdapter.getCount() > 0) {
                // cycle to the next state, wrapping around to the first
                if (mCurrentPosition + 1 < mAdapter.getCount()) {
                    setState(mCurrentPosition + 1);
                } else {
                    setState(0);
                }
            } else {
                processed = false;
            }
        }
        return processed;
    }

    public int getSelectedPosition() {
        return this.mCurrentPosition;
    }
}
