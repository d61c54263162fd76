/*
 * Stand-in for Google Mobile Ads' AdView, which no served package holds. There is no ad network
 * here: it is a plain View that takes the ad request and shows the layout's placeholder.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // no ad network to ask: the placeholder stays as it is
    }
}
