/*
 * Tests the two task lists on the main screen together with DbManager beneath them. Tasks are
 * stored with AppStart.store before launch or passed to onTaskAdded. The tests then read the grid
 * cards' views, flip them, answer the finish and delete dialogs, and check both what the cards
 * show and what the database holds. Timing matters throughout: the personal list loads 2 s after
 * it opens, card flips need about 1 s of idling, and countdowns follow real elapsed seconds, so
 * some tests sleep as well as idle. The last test reaches the database's semaphore by reflection
 * to check that a load and a save which both wait do not deadlock.
 */
package com.dravemex.estimator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.dravemex.estimator.data.Task;
import com.dravemex.estimator.database.DbManager;
import com.dravemex.estimator.ui.CustomView;
import com.dravemex.estimator.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

    /**
     * Obtained after the singleton reset; the tests read and change tasks through it directly to
     * check what the screens stored.
     */
    private DbManager mDb;

    @Before
    public void database() {
        // Clears any instance left by an earlier test before the first getInstance.
        AppStart.resetDatabaseInstance();
        mDb = DbManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static MainActivity start() {
        MainActivity activity = AppStart.launch(new UnpaidBillingService()).get();
        // The 2.5 s covers the 2 s delay before the personal list loads.
        AppStart.idle(2500);
        return activity;
    }

    private static View emptyText(MainActivity activity, int tab) {
        return AppStart.tab(activity, tab).findViewById(R.id.txt_empty_list_info);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Finish and delete are tapped on the card's back, so a card that shows its front is flipped
     * first. The 1 s idle outlasts FlipAnimation's 500 ms, by which time the front is gone and the
     * back shows. Returns the dialog that the tap opened.
     */
    private static AlertDialog ask(View card, int button) {
        if (card.findViewById(R.id.card_item_front).getVisibility() == View.VISIBLE) {
            card.findViewById(R.id.card_item_front).performClick();
            AppStart.idle(1000);
        }
        card.findViewById(button).performClick();
        AppStart.idle(0);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void answer(AlertDialog dialog, int which) {
        // Idles so that the dialog's action and any list update run before the caller checks.
        dialog.getButton(which).performClick();
        AppStart.idle(500);
    }

    @Test
    public void listsShowTheirOwnTypeInATwoColumnGrid() {
        AppStart.store("Site audit", Task.TYPE_PROJECT, 0, 3600);
        AppStart.store("Launch", Task.TYPE_PROJECT, 0, 3600);
        AppStart.store("Dentist", Task.TYPE_PERSONAL, 0, 3600);
        // Launched without start's idle so the personal list can be caught before it loads; the
        // project list has its cards at once.
        MainActivity activity = AppStart.launch(new UnpaidBillingService()).get();
        RecyclerView projects = AppStart.list(activity, 0);
        RecyclerView personal = AppStart.list(activity, 1);
        assertEquals(2, ((GridLayoutManager) projects.getLayoutManager()).getSpanCount());
        assertEquals(2, projects.getChildCount());
        assertEquals(View.GONE, emptyText(activity, 0).getVisibility());

        // the personal list loads 2 s after it opens
        AppStart.idle(1000);
        // 1 s after launch the personal list is still empty, and by 2.5 s its one card is there.
        assertEquals(0, personal.getChildCount());
        AppStart.idle(1500);
        assertEquals(1, personal.getChildCount());
        assertEquals("Dentist", text(personal.getChildAt(0), R.id.home_item_title));
    }

    @Test
    public void emptyListTextHidesOnceACardIsAdded() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, emptyText(activity, 0).getVisibility());
        assertEquals(View.VISIBLE, emptyText(activity, 1).getVisibility());

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // With page 1 current, onTaskAdded puts the personal task into that tab only: its empty
        // text hides, while the project tab keeps its own.
        activity.onTaskAdded(AppStart.store("Dentist", Task.TYPE_PERSONAL, 0, 3600));
        AppStart.idle(0);
        assertEquals(View.GONE, emptyText(activity, 1).getVisibility());
        assertEquals(1, AppStart.list(activity, 1).getChildCount());
        assertEquals(View.VISIBLE, emptyText(activity, 0).getVisibility());
    }

    @Test
    public void cardShowsProgressEstimateAndCountdownAndFlips() {
        // 5 hours, started 59.5 minutes ago
        AppStart.store("Site audit", Task.TYPE_PROJECT, 3570, 18000);
        // Progress is 3570 / 18000 = 19.8 %, shown as 20. The 18000 s read as 5 hours, and the
        // 14430 s left, just over 4 hours, read as IN 4 hours.
        View card = AppStart.list(start(), 0).getChildAt(0);
        assertEquals("Site audit", text(card, R.id.home_item_title));
        assertEquals(20, ((CustomView) card.findViewById(R.id.home_item_progress)).getProgress());
        assertEquals("5 hours", text(card, R.id.home_item_estimation_value));
        assertEquals("deadline", text(card, R.id.home_item_deadline));
        assertEquals("IN 4 hours", text(card, R.id.home_item_deadline_value));

        // Each flip needs the idle so the animation passes its halfway point, where it swaps which
        // side is visible.
        card.findViewById(R.id.card_item_front).performClick();
        AppStart.idle(1000);
        assertEquals(View.GONE, card.findViewById(R.id.card_item_front).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_item_back).getVisibility());
        card.findViewById(R.id.card_item_back).performClick();
        AppStart.idle(1000);
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_item_front).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.card_item_back).getVisibility());
    }

    @Test
    public void finishAsksThenMarksTheCardAndStoresIt() {
        Task task = AppStart.store("Site audit", Task.TYPE_PROJECT, 60, 18000);
        View card = AppStart.list(start(), 0).getChildAt(0);

        AlertDialog dialog = ask(card, R.id.card_item_finish);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Site audit"));
        // Declining leaves the finished date unset.
        answer(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertNull(mDb.getTasks(Task.TYPE_PROJECT).get(0).getEstimation().getFinishedDate());

        answer(ask(card, R.id.card_item_finish), DialogInterface.BUTTON_POSITIVE);
        // The first card is fetched again from the list after the positive answer and checked as
        // it is bound now.
        card = AppStart.list((MainActivity) card.getContext(), 0).getChildAt(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_item_front).getVisibility());
        assertEquals(100, ((CustomView) card.findViewById(R.id.home_item_progress)).getProgress());
        assertEquals("finished on", text(card, R.id.home_item_deadline));
        Long finished = mDb.getTasks(Task.TYPE_PROJECT).get(0).getEstimation().getFinishedDate();
        assertNotNull(finished);
        // The finished date is stored in seconds, hence the × 1000 before formatting.
        assertEquals(Utils.formatDate(new Date(finished * 1000)), text(card, R.id.home_item_deadline_value));

        // After a relaunch the card still reads finished, and the row keeps its local id, so
        // finishing updated the task rather than adding a new one.
        card = AppStart.list(start(), 0).getChildAt(0);
        assertEquals("finished on", text(card, R.id.home_item_deadline));
        assertEquals(task.getLocalId(), mDb.getTasks(Task.TYPE_PROJECT).get(0).getLocalId());
    }

    @Test
    public void deleteAsksThenRemovesTheCardAndSoftDeletesTheRow() {
        Task task = AppStart.store("Site audit", Task.TYPE_PROJECT, 60, 18000);
        MainActivity activity = start();
        View card = AppStart.list(activity, 0).getChildAt(0);

        // Declining leaves the card in place.
        answer(ask(card, R.id.card_item_delete), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, AppStart.list(activity, 0).getChildCount());

        answer(ask(card, R.id.card_item_delete), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, AppStart.list(activity, 0).getChildCount());
        assertEquals(View.VISIBLE, emptyText(activity, 0).getVisibility());
        assertTrue(mDb.getTasks(Task.TYPE_PROJECT).isEmpty());
        // The row still exists with deleted set to 1, while getTasks no longer returns it.
        Cursor row = mDb.getReadableDatabase().rawQuery("SELECT deleted FROM est_tasks WHERE local_id = ?",
                new String[]{Long.toString(task.getLocalId())});
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0));
        row.close();
        // A relaunch shows no card either.
        assertEquals(0, AppStart.list(start(), 0).getChildCount());
    }

    @Test
    public void cardWhoseTimeRunsOutTurnsFinishedAndIsStored() throws InterruptedException {
        // 60 s, 5 s left: the card counts the seconds down every second
        AppStart.store("Tea", Task.TYPE_PROJECT, 55, 60);
        View card = AppStart.list(start(), 0).getChildAt(0);
        String countdown = text(card, R.id.home_item_deadline_value);
        // Any value from 1 to 5 is accepted, since some time passes between storing and reading;
        // the optional s covers "second".
        assertTrue(countdown, countdown.matches("IN [1-5] seconds?"));
        // Sleeps in real time so that a whole second passes, then idles so that the per-second
        // update runs.
        Thread.sleep(1100);
        AppStart.idle(1000);
        assertFalse(countdown.equals(text(card, R.id.home_item_deadline_value)));

        // Polls for up to 50 rounds of a 200 ms sleep plus idling, about 10 s of real time, until
        // the card reads finished on; the few seconds left run out well within that.
        for (int i = 0; i < 50 && !"finished on".equals(text(card, R.id.home_item_deadline)); i++) {
            Thread.sleep(200);
            AppStart.idle(1000);
        }
        AppStart.idle(0);
        assertEquals("finished on", text(card, R.id.home_item_deadline));
        assertEquals(100, ((CustomView) card.findViewById(R.id.home_item_progress)).getProgress());
        // Running out of time stores a finished date, just as finishing by hand does.
        assertNotNull(mDb.getTasks(Task.TYPE_PROJECT).get(0).getEstimation().getFinishedDate());
    }

    @Test
    public void databaseKeepsTypesApartAndDeletesSoftly() {
        Task project = AppStart.store("Site audit", Task.TYPE_PROJECT, 0, 60);
        AppStart.store("Dentist", Task.TYPE_PERSONAL, 0, 60);
        // Each type's query returns only its own task.
        List<Task> projects = mDb.getTasks(Task.TYPE_PROJECT);
        assertEquals(1, projects.size());
        assertEquals("Site audit", projects.get(0).getName());
        assertNull(projects.get(0).getEstimation().getFinishedDate());

        // Both calls report true for an existing id.
        assertTrue(mDb.markTaskAsFinished(project.getLocalId()));
        assertNotNull(mDb.getTasks(Task.TYPE_PROJECT).get(0).getEstimation().getFinishedDate());
        assertTrue(mDb.deleteTask(project.getLocalId()));
        assertTrue(mDb.getTasks(Task.TYPE_PROJECT).isEmpty());
        assertEquals(1, mDb.getTasks(Task.TYPE_PERSONAL).size());

        // An id with no row makes both calls report false.
        assertFalse(mDb.deleteTask(999));
        assertFalse(mDb.markTaskAsFinished(999));
    }

    /** Starts the call on its own thread and returns once it waits for the database. */
    private static Thread waiting(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        // WAITING is the state of a thread parked with no timeout, as in an untimed
        // Semaphore.acquire.
        while (thread.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        return thread;
    }

    @Test
    public void loadingWhileASaveWaitsDoesNotDeadlock() throws Exception {
        // Opening the writable database takes the semaphore's permit and keeps it, so the next two
        // calls block.
        mDb.getWritableDatabase();
        // The load starts waiting first, then the save; each thread is started only after the one
        // before it is parked.
        Thread load = waiting(() -> mDb.getTasks(Task.TYPE_PROJECT));
        Thread save = waiting(() -> AppStart.store("Site audit", Task.TYPE_PROJECT, 0, 60));
        // give back the permit taken above: the load gets it first and closes while the save waits
        Field permit = DbManager.class.getDeclaredField("mSemaphore");
        // mSemaphore is private, hence the reflection.
        permit.setAccessible(true);
        ((Semaphore) permit.get(mDb)).release();
        // join returns after 5 s even while the thread still runs, so the isAlive check below is
        // what detects a stuck thread.
        load.join(5000);
        save.join(5000);
        assertFalse(load.isAlive() || save.isAlive());
        // The save went through once both threads had finished.
        assertEquals(1, mDb.getTasks(Task.TYPE_PROJECT).size());
    }
}
