/*
 * Stores estimation tasks in one SQLite table, then reads them back, soft-deletes them and marks
 * them finished, sharing one instance through getInstance. Every data method follows the same
 * order. getWritableDatabase takes the single permit of a one-permit semaphore and opens the
 * database, the work runs inside try, and closeDb in finally closes the helper and gives the
 * permit back. Operations from different threads therefore run one after another, and each one
 * reopens the database. Deleting only sets a flag, so getTasks filters on it and returns rows
 * newest first by last_modified.
 */
package com.dravemex.estimator.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravemex.estimator.data.Task;
import com.dravemex.estimator.utils.Constants;
import com.dravemex.estimator.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DbManager extends SQLiteOpenHelper {

    public static final int DB_VERSION = 1;
    public static final String TABLE_TASKS = "est_tasks";
    public static final String KEY_TYPE = "type";
    public static final String KEY_NAME = "name";
    /**
     * Soft-delete flag: 0 for visible rows (the column default) and 1 once deleteTask has run;
     * getTasks only returns rows with 0.
     */
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_REMOTE_ID = "remote_id";
    public static final String KEY_LOCAL_ID = "local_id";
    public static final String KEY_COLOR = "color";
    public static final String KEY_START_DATE = "start_date";
    public static final String KEY_RESULT = "result";
    private static final String KEY_LAST_MODIFIED = "last_modified";
    private static final String KEY_OP_TIME = "op_time";
    private static final String KEY_OP_TIME_METRIC = "op_time_metric";
    private static final String KEY_LIKELY_TIME = "likely_time";
    private static final String KEY_LIKELY_TIME_METRIC = "likely_time_metric";
    private static final String KEY_MAX_TIME = "max_time";
    private static final String KEY_MAX_TIME_METRIC = "max_time_metric";
    private static final String KEY_FINISHED_DATE = "finished_date";
    private static final String TAG = "DbManager";
    /**
     * Created lazily by getInstance and then shared by every caller in the process.
     */
    private static DbManager mInstance;

    private Context mContext;
    private SharedPreferences mPrefs;

    /**
     * Holds one permit. getWritableDatabase takes it, and closeDb (or a failed open) gives it
     * back, so only one database operation is in progress at a time.
     */
    private Semaphore mSemaphore;

    /**
     * local_id is the autoincrement key that createTask copies into the Task. remote_id and
     * finished_date may be NULL, and getTasks reads a NULL finished_date as not finished. deleted
     * defaults to 0, and last_modified defaults to the insert time, which sets the listing order.
     */
    private static final String CREATE_TABLE_ESTIMATIONS = "CREATE TABLE IF NOT EXISTS " +
            TABLE_TASKS + " (" +
            KEY_LOCAL_ID + " integer not null PRIMARY KEY autoincrement, " +
            KEY_REMOTE_ID + " integer, " +
            KEY_NAME + " text not null," +
            KEY_TYPE + " integer not null," +
            KEY_OP_TIME + " integer not null," +
            KEY_OP_TIME_METRIC + " integer not null," +
            KEY_LIKELY_TIME + " integer not null," +
            KEY_LIKELY_TIME_METRIC + " integer not null," +
            KEY_MAX_TIME + " integer not null," +
            KEY_MAX_TIME_METRIC + " integer not null," +
            KEY_START_DATE + " integer not null," +
            KEY_FINISHED_DATE + " integer," +
            KEY_COLOR + " integer not null, " +
            KEY_RESULT + " integer not null, " +
            KEY_DELETED + " integer default '0', " +
            KEY_LAST_MODIFIED + " timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP)";


    /**
     * Statements that onCreate runs, in array order, when the database file is first created.
     */
    private static final String[] INITIAL_QUERIES = {
            CREATE_TABLE_ESTIMATIONS
    };

    /**
     * Synchronized so that two threads cannot both see null and build two helpers. The context
     * from the first call is the one kept; contexts passed later are ignored.
     */
    public static synchronized DbManager getInstance(Context pContext) {
        if (mInstance == null) {
            mInstance = new DbManager(pContext);
        }
        return mInstance;
    }

    private DbManager(Context pContext) {
        super(pContext, Constants.DB_NAME, null, DB_VERSION);
        this.mContext = pContext;
        this.mSemaphore = new Semaphore(1);
        mPrefs = this.mContext.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private DbManager(Context pContext, String pName, SQLiteDatabase.CursorFactory pFactory, int pVersion) {
        super(pContext, pName, pFactory, pVersion);
        this.mContext = pContext;
        this.mSemaphore = new Semaphore(1);

    }

    private DbManager(Context pContext, String pName, SQLiteDatabase.CursorFactory pFactory, int pVersion, DatabaseErrorHandler pErrorHandler) {
        super(pContext, pName, pFactory, pVersion, pErrorHandler);
        this.mContext = pContext;
        this.mSemaphore = new Semaphore(1);
    }


    /**
     * Blocks until the permit is free, then opens the database while still holding it. A caller
     * that gets a database back owns the permit and must call closeDb afterwards, or every later
     * call waits forever.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // closeDb gives one permit back, so the call still waits for one.
            mSemaphore.acquireUninterruptibly();
        }
        SQLiteDatabase _db;
        // If opening fails, the helper is closed and opened once more. A second failure gives the
        // permit back, as no caller reaches closeDb then, and is thrown to the caller.
        try {
            _db = super.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            super.close();
            try {
                _db = super.getWritableDatabase();
            } catch (RuntimeException e2) {
                mSemaphore.release();
                throw e2;
            }
        }
        return _db;
    }

    /**
     * Closes the helper, which closes the database opened by getWritableDatabase, then frees the
     * permit for the next waiting operation. It must run once per successful getWritableDatabase.
     */
    private synchronized void closeDb() {
        this.close();
        mSemaphore.release();
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase pDb) {
        // The creation statements run in one transaction so that they commit together.
        pDb.beginTransaction();
        for (String _query : INITIAL_QUERIES) {
            pDb.execSQL(_query);
        }
        pDb.setTransactionSuccessful();
        pDb.endTransaction();
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase pDb, int oldVersion, int newVersion) {

    }

    /**
     * inserts a new task into the tasks table and stores the generated local id in it
     *
     * @param pTask : the task to create
     * @return the task object created or null on fail
     */
    public Task createTask(Task pTask) {
        boolean success = false;
        ContentValues _cv = new ContentValues();
        // Called before try on purpose: if opening fails, getWritableDatabase has already freed
        // the permit and throws, so closeDb in finally must not run.
        SQLiteDatabase _db = this.getWritableDatabase();
        try {


            // Name, type and estimation fields fill NOT NULL columns, so a null name makes the
            // insert fail and return -1. deleted, finished_date and remote_id are left to their
            // default or NULL.
            _cv.put(DbManager.KEY_NAME, pTask.getName());
            _cv.put(DbManager.KEY_COLOR, pTask.getColor());
            _cv.put(DbManager.KEY_TYPE, pTask.getType());
            _cv.put(DbManager.KEY_START_DATE, pTask.getEstimation().getStartDate());
            _cv.put(DbManager.KEY_RESULT, pTask.getEstimation().getResult());
            _cv.put(DbManager.KEY_OP_TIME, pTask.getEstimation().getOptimisticTime());
            _cv.put(DbManager.KEY_OP_TIME_METRIC, pTask.getEstimation().getOptimisticTimeMetric());
            _cv.put(DbManager.KEY_LIKELY_TIME, pTask.getEstimation().getLikelyTime());
            _cv.put(DbManager.KEY_LIKELY_TIME_METRIC, pTask.getEstimation().getLikelyTimeMetric());
            _cv.put(DbManager.KEY_MAX_TIME, pTask.getEstimation().getMaxTime());
            _cv.put(DbManager.KEY_MAX_TIME_METRIC, pTask.getEstimation().getMaxTimeMetric());

            // The row id SQLite returns for the insert becomes the task's local id; -1 means the
            // insert failed.
            long _id = _db.insert(DbManager.TABLE_TASKS, null, _cv);
            pTask.setLocalId(_id);
            success = _id != -1;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        // The caller gets null on a failed insert or an exception. A failed insert still leaves -1
        // as the task's local id.
        return success ? pTask : null;
    }

    /**
     * retrieves all non-deleted tasks with the corresponding type
     *
     * @param pType the type of tasks to load
     * @return an ArrayList of tasks with the type defined in the pType parameter
     */
    public ArrayList<Task> getTasks(int pType) {
        ArrayList<Task> _tasksList = new ArrayList<Task>();
        SQLiteDatabase _db = this.getWritableDatabase();
        // Cursor columns are read by position, so the indexes noted here must match the getters
        // below. type and deleted are filtered on but not read back.
        String[] TABLE_TASKS_COL = new String[]{
                KEY_LOCAL_ID,         //0
                KEY_REMOTE_ID,        //1
                KEY_NAME,             //2
                KEY_COLOR,            //3
                KEY_START_DATE,       //4
                KEY_RESULT,           //5
                KEY_OP_TIME,          //6
                KEY_OP_TIME_METRIC,   //7
                KEY_LIKELY_TIME,      //8
                KEY_LIKELY_TIME_METRIC,   //9
                KEY_MAX_TIME,         //10
                KEY_MAX_TIME_METRIC,      //11
                KEY_FINISHED_DATE     //12
        };


        try {
            // Selects rows whose deleted flag is 0 and whose type equals pType, newest
            // last_modified first. pType is an int, so it goes straight into the WHERE text.
            Cursor c = _db.query(
                    DbManager.TABLE_TASKS,
                    TABLE_TASKS_COL,
                    "deleted=0 AND type = " + pType,
                    null,
                    null,
                    null,
                    "last_modified DESC");


            if (c != null) {
                // With no matching rows the list stays empty. On an exception the list returned
                // holds the tasks read before it.
                if (c.getCount() > 0) {
                    c.moveToFirst();

                    while (!c.isAfterLast()) {
                        Task temp = new Task();
                        temp.setLocalId(c.getLong(0));
                        // setRemoteId is only called when the column is not NULL.
                        if (!c.isNull(1))
                            temp.setRemoteId(c.getLong(1));
                        temp.setName(c.getString(2));
                        temp.setColor(c.getInt(3));
                        temp.getEstimation().setStartDate(c.getLong(4));
                        temp.getEstimation().setResult(c.getLong(5));
                        temp.getEstimation().setOptimisticTime(c.getInt(6));
                        temp.getEstimation().setOptimisticTimeMetric(c.getInt(7));
                        temp.getEstimation().setLikelyTime(c.getInt(8));
                        temp.getEstimation().setLikelyTimeMetric(c.getInt(9));
                        temp.getEstimation().setMaxTime(c.getInt(10));
                        temp.getEstimation().setMaxTimeMetric(c.getInt(11));
                        // A NULL finished_date is passed on as null, since markTaskAsFinished is
                        // what fills the column.
                        temp.getEstimation().setFinishedDate(!c.isNull(12) ? c.getLong(12) : null);
                        _tasksList.add(temp);
                        c.moveToNext();
                    }
                }
                c.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }

        return _tasksList;
    }

    /**
     * marks a task as deleted,
     * hence is deleted from query results but not from dbms
     *
     * @param pTaskLocalId the defined task primary key in the table
     * @return true on success, false otherwise
     */
    public boolean deleteTask(long pTaskLocalId) {
        SQLiteDatabase _db = this.getWritableDatabase();
        boolean success = false;
        try {
            ContentValues _cv = new ContentValues(1);
            _cv.put(DbManager.KEY_DELETED, 1);
            // The row stays in the table with deleted set to 1. The result is true when a row
            // matched, including one already deleted, and false for an unknown id or an exception.
            int rows = _db.update(DbManager.TABLE_TASKS, _cv, DbManager.KEY_LOCAL_ID + "=?", new String[]{Long.toString(pTaskLocalId)});
            success = rows > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return success;
    }

    /**
     * marks a task as finished.
     * column finished_date is set to the current time in seconds
     *
     * @param pTaskLocalId the defined task primary key in the table
     * @return true on success, false otherwise
     */
    public boolean markTaskAsFinished(long pTaskLocalId) {
        SQLiteDatabase _db = this.getWritableDatabase();
        boolean success = false;
        try {
            ContentValues _cv = new ContentValues(1);
            // Calling this again on the same task overwrites the earlier finish time; an unknown
            // id matches no row and yields false.
            _cv.put(DbManager.KEY_FINISHED_DATE, Utils.nowInSeconds());
            int rows = _db.update(DbManager.TABLE_TASKS, _cv, DbManager.KEY_LOCAL_ID + "=?", new String[]{Long.toString(pTaskLocalId)});
            success = rows > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return success;
    }
}
