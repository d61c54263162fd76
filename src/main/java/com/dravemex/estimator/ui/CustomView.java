/*
 * Fills the whole view with a background rectangle, paints a left part proportional to mProgress
 * out of 100 in the progress color, and writes a label on top. Until setColor is called the fill
 * is dark gray over black; after that the background is a darker shade of the given color.
 * calculateDimensions rebuilds both rectangles and measures the label whenever the size, progress
 * or finish text changes, and onDraw only reads those cached values. A finish text, when set,
 * replaces the percentage label.
 */
package com.dravemex.estimator.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dravemex.estimator.utils.Constants;
import com.dravemex.estimator.utils.Utils;

/**
 * horizontal progress bar with a percentage or finish label
 */

public class CustomView extends View {
    private Paint mTextPaint, mPaintFull, mPaintProgress;
    private int mProgress = 0;
    private Rect mRectFull, mRectProgress, mTextBounds;
    private int mWidthCached;
    private int mProgressColor, mBackgroundColor;

    /**
     * Given in dp; the constructor replaces this value and mTextPadding with pixel values.
     */
    private int mTextSize = 10; // dp
    private int mTextPadding = 5;

    private String mProgressText;
    private String mFinishText;


    public CustomView(Context context) {
        this(context, null);
    }

    public CustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The shorter constructors all chain here, so the paints and pixel sizes are set up in one
     * place.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mProgressColor = Color.DKGRAY;
        mBackgroundColor = Color.BLACK;

        mPaintFull = new Paint();
        mPaintFull.setAntiAlias(true);
        mPaintFull.setStyle(Paint.Style.FILL);
        mPaintFull.setColor(mBackgroundColor);

        mPaintProgress = new Paint();
        mPaintProgress.setAntiAlias(true);
        mPaintProgress.setStyle(Paint.Style.FILL);
        mPaintProgress.setColor(mProgressColor);

        final float _scale = this.getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounded to the nearest: at density 2.0, 10 dp gives (int)(20 +
        // 0.5) = 20 px, and 5 dp of padding gives 10 px.
        mTextSize = (int) ((mTextSize * _scale) + 0.5f);
        mTextPadding = (int) ((mTextPadding * _scale) + 0.5f);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        mTextPaint.setColor(Color.parseColor("#e8e8e8"));
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

    }

    /**
     * mRectFull stays null until calculateDimensions has run, and nothing is drawn before that.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        /**
         * Draw background rectangle
         */

        if (mRectFull != null) {
            canvas.drawRect(mRectFull, mPaintFull);
            /**
             * Draw percentage completed rectangle
             */
            canvas.drawRect(mRectProgress, mPaintProgress);

            // The text is centered on its x. When the filled part is wider than the label plus
            // padding, the label ends one padding left of the fill's right edge; otherwise it
            // starts one padding from the left. Example: fill right 100, text width 30, padding
            // 10; 100 >= 40, so x = 100 - 15 - 10 = 75. The y puts the middle of the text bounds
            // on the view's vertical middle.
            if (mRectProgress.right >= (mTextBounds.width() + mTextPadding))
                canvas.drawText(mProgressText, mRectProgress.right - mTextBounds.exactCenterX() - mTextPadding, getHeight() / 2 - mTextBounds.exactCenterY(), mTextPaint);
            else
                canvas.drawText(mProgressText, mTextBounds.exactCenterX() + mTextPadding, getHeight() / 2 - mTextBounds.exactCenterY(), mTextPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The rectangles hold pixel sizes, so they are rebuilt for the new width and height.
        calculateDimensions();
    }

    public void setProgress(int progress) {
        // An unchanged value skips the rebuild and redraw. The value is used as given, with no
        // clamp to 0–100.
        if (mProgress != progress) {
            this.mProgress = progress;

            calculateDimensions();
            invalidate();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    private void calculateDimensions() {
        mRectFull = new Rect(0, 0, getWidth(), getHeight());
        mWidthCached = getWidth();
        // Width times progress is integer math, then it is divided by 100f and truncated. Example:
        // width 333 at 33 gives 10989 / 100 = 109.89, so 109 px. Before layout the width is 0, so
        // the rect is empty until onSizeChanged rebuilds it.
        mRectProgress = new Rect(0, 0, (int) (mWidthCached * mProgress / 100f), getHeight());
        if (mFinishText != null) {
            mProgressText = mFinishText;
        } else {
            mProgressText = Integer.toString(mProgress) + "%";
        }
        mTextBounds = new Rect();
        mTextPaint.getTextBounds(mProgressText, 0, mProgressText.length(), mTextBounds);
    }

    public void setColor(int pColor) {
        this.mProgressColor = pColor;
        // The background shade comes from the new progress color via Utils.darkerColor, so callers
        // set only one color.
        this.mBackgroundColor = Utils.darkerColor(pColor, Constants.COLOR_DARK_FACTOR);
        this.mPaintProgress.setColor(mProgressColor);
        this.mPaintFull.setColor(mBackgroundColor);
        invalidate();
    }

    public int getColor() {
        return this.mProgressColor;
    }

    public void setFinishText(String pFinishText) {
        this.mFinishText = pFinishText;

        // A new finish text only needs the label measured again, since the rectangles do not
        // change. Clearing it runs calculateDimensions, which brings back the percentage label.
        if (mFinishText != null) {
            mProgressText = mFinishText;
            mTextBounds = new Rect();
            mTextPaint.getTextBounds(mProgressText, 0, mProgressText.length(), mTextBounds);
            invalidate();
        } else {
            calculateDimensions();
        }
    }
}
