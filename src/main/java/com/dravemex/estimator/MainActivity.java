/*
 * Hosts the main screen: a toolbar, a pager with the projects and personal-task fragments, an ad
 * banner, and a button that opens the task-creation fragment for the current tab. onCreate binds
 * to the Play in-app billing service. Once connected, the stored flag or the owned purchases
 * decide whether the full version is present, and that hides or shows ads. A menu item starts the
 * purchase flow, whose result returns through onActivityResult and stores the flag. New tasks are
 * routed to the fragment of the current page, and the service is unbound when the activity is
 * destroyed.
 */
package com.dravemex.estimator;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.dravemex.estimator.adapters.TabsViewAdapter;
import com.dravemex.estimator.data.Task;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main activity with project & personal task views handled by a pager.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener
{
    private ViewPager mPager;
    private FloatingActionButton mFab;
    private FrgProjects mFrgProjects;
    private FrgPersonalTasks mFrgPersonalTasks;
    private FrgCreate mFrgCreate;
    /**
     * Set true from the stored preference, an owned purchase, or a finished purchase; its negation
     * decides whether ads show.
     */
    private boolean mFullVersionAvailable = false;
    /**
     * Null until onServiceConnected and again after a disconnect; purchaseFullVersion does nothing
     * while it is null.
     */
    private IInAppBillingService mBillingService;
    private ServiceConnection mBillingServiceConn;
    /**
     * Tags the purchase flow so onActivityResult can recognise its result.
     */
    private final static int BILLING_REQUEST_CODE = 1005;
    private SharedPreferences mPrefs;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setLogo(R.drawable.ic_logo);
        }

        // Mode 0 is private mode; this file holds the key_full_version flag.
        mPrefs = getSharedPreferences("prefs", 0);

        mPager = (ViewPager) findViewById(R.id.viewpager);
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        // The fragments are created once and kept in fields so onTaskAdded and the button handler
        // can reach them directly.
        mFrgProjects = new FrgProjects();
        mFrgPersonalTasks = new FrgPersonalTasks();
        mFrgCreate = new FrgCreate();

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        // Insertion order sets page indexes: 0 is projects and 1 is personal tasks, which onClick
        // and onTaskAdded rely on.
        TabsViewAdapter pagerAdapter = new TabsViewAdapter(getSupportFragmentManager());
        pagerAdapter.addItem(mFrgProjects);
        pagerAdapter.addItem(mFrgPersonalTasks);

        mPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        tabs.setViewPager(mPager);
        mFab.setOnClickListener(this);

        mBillingServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mBillingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Turns the raw binder into the billing AIDL interface.
                mBillingService = IInAppBillingService.Stub.asInterface(iBinder);

                // The purchase check runs only here, because it calls into the service.
                checkIfUseBoughtFullVersion();
            }
        };

        // setPackage makes the intent explicit, which bindService requires on Android 5.0 and
        // later.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mBillingServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Checks if user bought full version of the app.
     */
    private void checkIfUseBoughtFullVersion()
    {
        // A stored true flag skips the service query entirely.
        boolean didUserBoughtFullVersion = mPrefs.getBoolean("key_full_version", false);

        if(!didUserBoughtFullVersion)
        {
            try
            {
                // Billing API version 3, in-app items, and a null continuation token, so only the
                // first page of owned items is read.
                Bundle ownedItems = mBillingService.getPurchases(3, getPackageName(), "inapp", null);
                int response = ownedItems.getInt("RESPONSE_CODE");

                // A response code of 0 means success in this billing API.
                if(response == 0)
                {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    // The SKU list and the purchase data list are parallel, matched by index.
                    for (int i = 0; i < purchaseDataList.size(); ++i)
                    {
                        String sku = ownedSkus.get(i);

                        if("com.dravemex.estimator.products.paid_version".equals(sku))
                        {
                            // On a match, commit writes the flag synchronously, and the loop
                            // stops.
                            SharedPreferences.Editor ed = mPrefs.edit();
                            ed.putBoolean("key_full_version", true);
                            ed.commit();
                            mFullVersionAvailable = true;
                            break;
                        }
                    }
                }
            }
            catch (RemoteException e)
            {
                // If the remote call fails, the flag stays false, so ads are shown.
                e.printStackTrace();
            }
        }
        else
        {
            mFullVersionAvailable = true;
        }

        showAds(!mFullVersionAvailable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;

        switch(item.getItemId())
        {
            case R.id.action_buy_full_version: {
                // Same product id that checkIfUseBoughtFullVersion looks for among owned items.
                purchaseFullVersion("com.dravemex.estimator.products.paid_version");
                handled = true;
                break;
            }
            default: {
                // Any other item falls back to the default handling.
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }


    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.fab: {
                Bundle args = new Bundle();
                // Page 0 is the projects tab, so it gives TYPE_PROJECT; any other page gives
                // TYPE_PERSONAL.
                args.putInt(FrgCreate.ARG_TASK_TYPE,
                        mPager.getCurrentItem() == 0
                                ? Task.TYPE_PROJECT
                                : Task.TYPE_PERSONAL
                        );
                mFrgCreate.setArguments(args);
                // Added over the container and pushed onto the back stack, so Back removes it.
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFrgCreate).addToBackStack(null).commit();
                break;
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // While the create fragment is visible, a Back key release goes to it, and its return
        // value decides whether the event is consumed.
        return keyCode == KeyEvent.KEYCODE_BACK
                && mFrgCreate!=null
                && mFrgCreate.isVisible()
                ? mFrgCreate.onBackPressed()
                : super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Called when new task has been added.
     *
     * @param task Which has been added.
     */
    public void onTaskAdded(Task task)
    {
        // The current page picks the target, the same way onClick picked the task type.
        if(mPager.getCurrentItem()==0) mFrgProjects.onTaskAdded(task);
        else mFrgPersonalTasks.onTaskAdded(task);
    }

    /**
     * Shows or hides AdMob view.
     *
     * @param show Whether to show or hide AdMob view.
     */
    private void showAds(boolean show)
    {
        AdView adView = (AdView) findViewById(R.id.adView);

        if(show)
        {
            adView.setVisibility(View.VISIBLE);
            // A default request with no extra targeting.
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            AdRequest adRequest = adBuilder.build();
            adView.loadAd(adRequest);
        }
        else adView.setVisibility(View.GONE);
    }

    private void purchaseFullVersion(String product)
    {
        // Before the service connects, or after it disconnects, the purchase request is silently
        // skipped.
        if (mBillingService == null)
        {
            return;
        }

        try
        {
            // Asks for a purchase intent using API version 3 and the in-app type; the last
            // argument is a fixed string sent as the developer payload.
            Bundle buyIntentBundle = mBillingService.getBuyIntent(3, getPackageName(),
                    product, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");

            if (response == 0)
            {
                PendingIntent pendingIntent =
                        buyIntentBundle.getParcelable("BUY_INTENT");
                // Launches the Play purchase screen; its outcome returns to onActivityResult under
                // BILLING_REQUEST_CODE, and the zeros add no intent flags.
                startIntentSenderForResult(pendingIntent.getIntentSender(), BILLING_REQUEST_CODE, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        catch (IntentSender.SendIntentException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            case BILLING_REQUEST_CODE: {
                // Without data there are no purchase extras to read.
                if (data == null)
                {
                    break;
                }

                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                // Only RESULT_OK counts; the full version is granted once the purchase data parses
                // as JSON with a productId, and a JSONException leaves everything unchanged.
                if (resultCode == Activity.RESULT_OK)
                {
                    try
                    {
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");

                        onFullVersionBought();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                break;
            }
        }
    }

    /**
     * Called when full version has been bought successfully.
     */
    private void onFullVersionBought()
    {
        mFullVersionAvailable = true;
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putBoolean("key_full_version", true);
        // apply writes in the background, unlike the commit used in the purchase check.
        ed.apply();

        showAds(false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Unbinds only while the service is connected, since mBillingService is nulled on
        // disconnect.
        if(mBillingService!=null)
        {
            unbindService(mBillingServiceConn);
        }
    }
}
