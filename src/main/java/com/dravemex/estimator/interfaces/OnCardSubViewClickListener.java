/*
 * Callback for a click on a view inside a card, with the card's position.
 */
package com.dravemex.estimator.interfaces;

import android.view.View;

public interface OnCardSubViewClickListener {
    void onCardSubViewClick(View pView, int pPosition);
}
