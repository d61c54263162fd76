/*
 * Checks MainActivity's main screen and its paid-version handling under Robolectric. Each test
 * launches through AppStart with a billing service bound. The outcome shows in two places: the ad
 * banner's visibility and the boolean key_full_version in the "prefs" shared preferences. A stored
 * flag hides the banner. So does a product that billing reports as owned, or a purchase result
 * that names the product, and those two also store the flag.
 */
package com.dravemex.estimator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.UnpaidBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The product id that the buy menu asks for, and the id that an owned product or purchase data
     * must carry to unlock the paid version.
     */
    private static final String PRODUCT = "com.dravemex.estimator.products.paid_version";

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    private static int adVisibility(Activity activity) {
        return activity.findViewById(R.id.adView).getVisibility();
    }

    @Test
    public void startShowsTabsFabAndAdBanner() {
        MainActivity activity = AppStart.launch(new UnpaidBillingService()).get();

        // The tab strip's first child holds one view per tab.
        assertEquals(2, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildCount());
        assertEquals("PROJECTS", AppStart.tabTitle(activity, 0));
        assertEquals("PERSONAL", AppStart.tabTitle(activity, 1));
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, adVisibility(activity));
        // Without a purchase no flag is written at all, not even false.
        assertFalse(prefs().contains("key_full_version"));
    }

    @Test
    public void storedFullVersionHidesAds() {
        // commit writes the flag synchronously, so it is in place before launch reads it.
        prefs().edit().putBoolean("key_full_version", true).commit();
        assertEquals(View.GONE, adVisibility(AppStart.launch(new UnpaidBillingService()).get()));
    }

    @Test
    public void ownedProductIsStoredAndHidesAds() {
        UnpaidBillingService billing = new UnpaidBillingService();
        billing.setOwned(PRODUCT);
        assertEquals(View.GONE, adVisibility(AppStart.launch(billing).get()));
        assertTrue(prefs().getBoolean("key_full_version", false));
    }

    @Test
    public void buyMenuAsksBillingWhichAnswersUnpaid() {
        final String[] asked = new String[1];
        MainActivity activity = AppStart.launch(new UnpaidBillingService() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                // Records the requested product id, then returns the superclass's reply unchanged.
                asked[0] = sku;
                return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
            }
        }).get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_buy_full_version));
        assertEquals(PRODUCT, asked[0]);
        // Asking for the buy intent alone changes nothing: the ads stay and no flag is stored.
        assertEquals(View.VISIBLE, adVisibility(activity));
        assertFalse(prefs().contains("key_full_version"));
    }

    @Test
    public void purchaseResultStoresFullVersionAndHidesAds() {
        MainActivity activity = AppStart.launch(new UnpaidBillingService()).get();
        // A result with request code 1005 but no data leaves both the ads and the prefs untouched.
        activity.onActivityResult(1005, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, adVisibility(activity));
        assertFalse(prefs().contains("key_full_version"));

        // A response code of 0 together with purchase data whose productId is PRODUCT counts as a
        // purchase.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + PRODUCT + "\"}");
        activity.onActivityResult(1005, Activity.RESULT_OK, data);
        assertEquals(View.GONE, adVisibility(activity));
        assertTrue(prefs().getBoolean("key_full_version", false));
    }

    @Test
    public void closingUnbindsBilling() {
        ActivityController<MainActivity> controller = AppStart.launch(new UnpaidBillingService());
        // No connection is unbound while the activity is alive; destroying it unbinds exactly one.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
        controller.pause().stop().destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
