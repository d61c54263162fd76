package com.dravemex.estimator.adapters;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the grid's cards: half the spacing on every side of each card, so neighbouring cards
 * are the whole spacing apart.
 */
public class GridSpacingDecorator extends RecyclerView.ItemDecoration {

    private int mSpacing;

    public GridSpacingDecorator(int spacingPx) {
        mSpacing = spacingPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = mSpacing / 2;
        outRect.set(half, half, mSpacing - half, mSpacing - half);
    }
}
