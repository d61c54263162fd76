/*
 * Statistics tab fragment that only inflates its layout and supplies its title to the host.
 */
package com.dravemex.estimator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravemex.estimator.ui.EsFragment;

/**
 * Displays statistics.
 */
public class FrgStats extends EsFragment
{
    private RelativeLayout mHolder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The framework attaches this view, so attachToRoot is false.
        mHolder = (RelativeLayout) inflater.inflate(R.layout.frg_stats, container, false);

        return mHolder;
    }

    @Override
    public String getTitle()
    {
        return "STATS";
    }
}
