package com.dravemex.estimator;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.dravemex.estimator.adapters.TabsViewAdapter;
import com.dravemex.estimator.data.Task;
import com.dravemex.estimator.database.DbManager;
import com.dravemex.estimator.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the host does and prints what the main screen shows. Not a test:
 * run it by name, mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Registers the billing stand-in for the intent MainActivity binds, then starts MainActivity. */
    public static ActivityController<MainActivity> launch(UnpaidBillingService billing) {
        resetDatabaseInstance();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), billing);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        return controller;
    }

    /** A new process starts without the singleton, which else keeps an earlier test's context. */
    static void resetDatabaseInstance() {
        try {
            Field instance = DbManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the worker threads finish and the main looper run, ms milliseconds on. */
    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Stores a task of the given type, started secondsAgo seconds ago, that takes resultSeconds. */
    static Task store(String name, int type, long secondsAgo, long resultSeconds) {
        Task task = new Task();
        task.setName(name);
        task.setType(type);
        task.setColor(0xFF1976D2);
        task.getEstimation().setResult(resultSeconds);
        task.getEstimation().setStartDate(Utils.nowInSeconds() - secondsAgo);
        return DbManager.getInstance(RuntimeEnvironment.getApplication()).createTask(task);
    }

    /** The title the tab strip shows for a page. */
    public static String tabTitle(MainActivity activity, int page) {
        ViewGroup titles = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        return ((TextView) titles.getChildAt(page)).getText().toString();
    }

    /** The view of a page's fragment: 0 for projects, 1 for personal tasks. */
    public static View tab(MainActivity activity, int page) {
        return ((TabsViewAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter()).getItem(page).getView();
    }

    public static RecyclerView list(MainActivity activity, int page) {
        return tab(activity, page).findViewById(R.id.list_home);
    }

    @Test
    public void start() {
        MainActivity activity = launch(new UnpaidBillingService()).get();
        idle(2500);
        for (int page = 0; page < 2; page++) {
            System.out.println("Tab " + tabTitle(activity, page));
            TextView empty = tab(activity, page).findViewById(R.id.txt_empty_list_info);
            if (empty.getVisibility() == View.VISIBLE) {
                System.out.println("  " + empty.getText());
            }
            RecyclerView list = list(activity, page);
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  card:" + texts(list.getChildAt(i)));
            }
        }
        View ad = activity.findViewById(R.id.adView);
        System.out.println("Ad banner " + (ad.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.isShown() ? " " + ((TextView) view).getText() : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
