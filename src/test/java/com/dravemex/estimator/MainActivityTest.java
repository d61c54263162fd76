package com.dravemex.estimator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTabsFabAndAdBanner() {
        MainActivity activity = AppStart.launch(new UnpaidBillingService()).get();

        ViewGroup tabTitles = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(2, tabTitles.getChildCount());
        assertEquals("PROJECTS", ((TextView) tabTitles.getChildAt(0)).getText().toString());
        assertEquals("PERSONAL", ((TextView) tabTitles.getChildAt(1)).getText().toString());
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }
}
