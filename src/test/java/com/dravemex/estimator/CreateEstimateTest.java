/*
 * Drives the create screen through the main activity under Robolectric. Each test starts the app,
 * opens the screen with the floating button, taps its counters and unit selectors, and checks what
 * the screen shows and what it stores. Taps run at once through performClick and dispatched touch
 * events. AppStart.idle advances the main looper so that posted work, fragment transactions and
 * worker-thread results land before the assertions. The helpers read each TextSwitcher through its
 * current child, because the switched-out child holds the earlier text.
 */
package com.dravemex.estimator;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.dravemex.estimator.database.DbManager;
import com.dravemex.estimator.data.Task;
import com.dravemex.estimator.ui.MultiStateView;
import com.dravemex.estimator.utils.Utils;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CreateEstimateTest {

    /**
     * Set anew by start before each test; saveStoresTaskAndShowsItFirstInItsTab replaces it after
     * each relaunch.
     */
    private MainActivity mActivity;

    @Before
    public void start() {
        // launch resets the database singleton, binds an UnpaidBillingService with no product set
        // as owned, and sets up MainActivity, so each test begins on the main screen.
        mActivity = AppStart.launch(new UnpaidBillingService()).get();
    }

    /**
     * The tab chooses the pager page, which decides the task type the create screen gets: page 0
     * gives 1 and page 1 gives 2, as fabOpensCreateWithTheCurrentTabsTaskType checks. The 500 ms
     * idle lets the fragment transaction run on the main looper, so createScreen then finds the
     * fragment and its view.
     */
    private View openCreate(int tab) {
        ((ViewPager) mActivity.findViewById(R.id.viewpager)).setCurrentItem(tab);
        mActivity.findViewById(R.id.fab).performClick();
        AppStart.idle(500);
        return createScreen().getView();
    }

    private FrgCreate createScreen() {
        // Returns null once the create screen has been dismissed, which several tests assert.
        return (FrgCreate) mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View screen, int switcherId) {
        // A TextSwitcher holds two children and shows one of them; the child it currently shows
        // carries the latest setText.
        return ((TextView) ((TextSwitcher) screen.findViewById(switcherId)).getCurrentView()).getText().toString();
    }

    private static void click(View screen, int id, int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(id).performClick();
        }
    }

    /**
     * Builds a one-pointer event at (1, 1) with no meta state and sends it straight to the view.
     * The unit selectors advance on ACTION_DOWN alone, while a plus button steps on down and keeps
     * stepping until ACTION_UP.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /**
     * Fills in the input screen and presses create, which calculates there rather than saves. op,
     * likely and max are taps on each counter's plus button, counting from 0. metricTaps advances
     * all three unit selectors by the same count, so 1 puts every field at position 1 and 3 puts
     * every field at position 3.
     */
    private static void enter(View screen, String name, int op, int likely, int max, int metricTaps) {
        ((EditText) screen.findViewById(R.id.edtx_name)).setText(name);
        click(screen, R.id.btn_plus, op);
        click(screen, R.id.btn_plus_likely, likely);
        click(screen, R.id.btn_plus_max, max);
        for (int id : new int[]{R.id.time_metric_op, R.id.time_metric_likely, R.id.time_metric_max}) {
            for (int i = 0; i < metricTaps; i++) {
                touch(screen.findViewById(id), MotionEvent.ACTION_DOWN);
            }
        }
        screen.findViewById(R.id.btn_create).performClick();
    }

    private static String result(View screen) {
        // Joins the three result values with their unit labels, for example "00 days / 05 hours /
        // 00 minutes".
        return text(screen, R.id.txt_result_1) + " " + ((TextView) screen.findViewById(R.id.txt_result_1_period)).getText()
                + " / " + text(screen, R.id.txt_result_2) + " " + ((TextView) screen.findViewById(R.id.txt_result_2_period)).getText()
                + " / " + text(screen, R.id.txt_result_3) + " " + ((TextView) screen.findViewById(R.id.txt_result_3_period)).getText();
    }

    @Test
    public void fabOpensCreateWithTheCurrentTabsTaskType() {
        openCreate(0);
        assertEquals(1, createScreen().getArguments().getInt(FrgCreate.ARG_TASK_TYPE));
        // Pops the first create screen before the second one opens, so that findFragmentById
        // returns the new fragment and its arguments.
        mActivity.getSupportFragmentManager().popBackStackImmediate();
        openCreate(1);
        assertEquals(2, createScreen().getArguments().getInt(FrgCreate.ARG_TASK_TYPE));
    }

    @Test
    public void countersStepByOneAndNeverBelowZero() {
        View screen = openCreate(0);
        // Counters start at 0: three plus taps and one minus tap give 2, and two minus taps on a
        // counter at zero leave it at 0.
        click(screen, R.id.btn_plus, 3);
        click(screen, R.id.btn_minus, 1);
        assertEquals("2", text(screen, R.id.txt_op_time));
        click(screen, R.id.btn_minus_likely, 2);
        assertEquals("0", text(screen, R.id.txt_likely_time));
    }

    @Test
    public void tapStepsOnceAndHoldingRepeats() {
        View screen = openCreate(0);
        View plus = screen.findViewById(R.id.btn_plus_max);
        touch(plus, MotionEvent.ACTION_DOWN);
        touch(plus, MotionEvent.ACTION_UP);
        // A single tap steps once; 2 s of idling after ACTION_UP shows that no repeat carries on.
        AppStart.idle(2000);
        assertEquals("1", text(screen, R.id.txt_max_time));

        touch(plus, MotionEvent.ACTION_DOWN);
        AppStart.idle(3000);
        touch(plus, MotionEvent.ACTION_UP);
        AppStart.idle(2000);
        // Subtracts the step from the earlier tap, leaving only the steps made while the button
        // was held.
        int held = Integer.parseInt(text(screen, R.id.txt_max_time)) - 1;
        // 3 s at delays of 470, 440, ... ms: more steps than at a steady 500 ms
        assertTrue("held steps " + held, held > 7);
    }

    @Test
    public void unitSelectorCyclesMinutesHoursDaysMonths() {
        View screen = openCreate(0);
        MultiStateView unit = screen.findViewById(R.id.time_metric_op);
        assertEquals(0, unit.getSelectedPosition());
        // Each ACTION_DOWN moves one position, and the fourth wraps from 3 back to 0.
        for (int expected : new int[]{1, 2, 3, 0}) {
            touch(unit, MotionEvent.ACTION_DOWN);
            assertEquals(expected, unit.getSelectedPosition());
        }
    }

    @Test
    public void emptyNameOrZeroTimeShowsNoResult() {
        View screen = openCreate(0);
        // With an empty name and nonzero times, the name field gets the required error and no
        // result shows.
        enter(screen, "", 1, 1, 1, 0);
        assertEquals(mActivity.getString(R.string.errors_required), ((EditText) screen.findViewById(R.id.edtx_name)).getError().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.holder_result).getVisibility());

        ((EditText) screen.findViewById(R.id.edtx_name)).setText("Site audit");
        // Max drops from 1 to 0 while op and likely stay at 1. The name error clears, and the test
        // expects the invalid-time toast in place of a result.
        click(screen, R.id.btn_minus_max, 1);
        screen.findViewById(R.id.btn_create).performClick();
        AppStart.idle(0);
        assertNull(((EditText) screen.findViewById(R.id.edtx_name)).getError());
        assertEquals(mActivity.getString(R.string.errors_invalid_time), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.holder_result).getVisibility());
    }

    @Test
    public void calculateShowsPertResultAndEndDate() {
        View screen = openCreate(0);
        // Uses op 2, likely 4 and max 12, with one unit tap each. The expected 5 hours matches (2
        // + 4 × 4 + 12) / 6 = 30 / 6 = 5.
        enter(screen, "Site audit", 2, 4, 12, 1);
        // Taken after create, so the expected end is now plus the 5 hours, compared in
        // Utils.formatDate's form.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.HOUR, 5);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.holder_result).getVisibility());
        assertEquals("00 days / 05 hours / 00 minutes", result(screen));
        assertEquals(Utils.formatDate(end.getTime()), ((TextView) screen.findViewById(R.id.txt_expected_end_time)).getText().toString());
        // After a calculation, the create button reads save instead of calculate.
        assertEquals(mActivity.getString(R.string.save), ((TextView) screen.findViewById(R.id.btn_create)).getText().toString());
    }

    @Test
    public void monthsShowMonthsDaysHours() {
        View screen = openCreate(0);
        // (1 + 4 * 2 + 4) / 6 months = 2 months, 5 days
        enter(screen, "Rebuild", 1, 2, 4, 3);
        assertEquals("02 months / 05 days / 00 hours", result(screen));
    }

    @Test
    public void backReturnsToInputAndCancelDismisses() {
        View screen = openCreate(0);
        enter(screen, "Site audit", 1, 1, 1, 0);
        // From the result, cancel returns to the input screen, and the create button reads
        // calculate again.
        screen.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.holder_input).getVisibility());
        assertEquals(mActivity.getString(R.string.calculate), ((TextView) screen.findViewById(R.id.btn_create)).getText().toString());

        screen.findViewById(R.id.btn_create).performClick();
        // Back on the result screen acts like cancel there: the input shows, the result hides, and
        // the cancel button reads cancel.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.holder_input).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.holder_result).getVisibility());
        assertEquals(mActivity.getString(R.string.cancel), ((TextView) screen.findViewById(R.id.btn_cancel)).getText().toString());

        screen.findViewById(R.id.btn_cancel).performClick();
        // Cancel on the input screen starts the dismissal, but the back stack entry is still there
        // right after the click; it is gone only after 1 s of idling.
        assertEquals(1, mActivity.getSupportFragmentManager().getBackStackEntryCount());
        AppStart.idle(1000);
        assertEquals(0, mActivity.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(createScreen());

        screen = openCreate(0);
        // Tapping the screen title dismisses the screen the same way.
        screen.findViewById(R.id.frg_create_title).performClick();
        AppStart.idle(1000);
        assertNull(createScreen());
    }

    @Test
    public void saveStoresTaskAndShowsItFirstInItsTab() {
        // One personal task exists before launch, so the new task must appear ahead of it.
        AppStart.store("Dentist", Task.TYPE_PERSONAL, 0, 3600);
        DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        mActivity = AppStart.launch(new UnpaidBillingService()).get();
        AppStart.idle(2500);
        // Page 1 makes the new task a personal one.
        View screen = openCreate(1);
        enter(screen, "Site audit", 2, 4, 12, 1);
        ColorPicker picker = screen.findViewById(R.id.picker);
        // The colour is read back from the picker and used for the comparison; the result texts
        // are expected to take the picker's colour as soon as it is set.
        picker.setColor(0xFF00AA00);
        int color = picker.getColor();
        for (int id : new int[]{R.id.txt_result_1, R.id.txt_result_2, R.id.txt_result_3}) {
            assertEquals(color, ((TextView) ((TextSwitcher) screen.findViewById(id)).getCurrentView()).getCurrentTextColor());
        }
        // On the result screen this button saves.
        screen.findViewById(R.id.btn_create).performClick();
        AppStart.idle(1000);

        assertNull(createScreen());
        List<Task> personal = db.getTasks(Task.TYPE_PERSONAL);
        assertEquals(2, personal.size());
        // The order of the two personal rows is not assumed, so the saved task is picked by its
        // name.
        Task task = personal.get(personal.get(0).getName().equals("Site audit") ? 0 : 1);
        assertEquals("Site audit", task.getName());
        assertEquals(color, task.getColor());
        // 18000 seconds is the 5 hours calculated above. After one selector tap, the likely unit
        // is expected to be stored as 2.
        assertEquals(18000, task.getEstimation().getResult());
        assertTrue(Math.abs(Utils.nowInSeconds() - task.getEstimation().getStartDate()) < 5);
        assertEquals(2, task.getEstimation().getLikelyTimeMetric());
        assertTrue(db.getTasks(Task.TYPE_PROJECT).isEmpty());

        RecyclerView list = AppStart.list(mActivity, 1);
        // The tab's list holds both cards, with the new card first.
        assertEquals(2, list.getChildCount());
        assertEquals("Site audit", ((TextView) list.getChildAt(0).findViewById(R.id.home_item_title)).getText().toString());

        // A relaunch reads the tasks again: none in projects and both in personal.
        mActivity = AppStart.launch(new UnpaidBillingService()).get();
        AppStart.idle(2500);
        assertEquals(0, AppStart.list(mActivity, 0).getChildCount());
        assertEquals(2, AppStart.list(mActivity, 1).getChildCount());
    }
}
