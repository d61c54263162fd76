/*
 * Integer codes for task actions, numbered one to four: create, load, deleted and finished.
 */
package com.dravemex.estimator.utils;

public class Actions {

    public static final int TASKS_CREATE = 1;
    public static final int TASKS_LOAD = 2;
    public static final int TASKS_DELETED = 3;
    public static final int TASKS_FINISHED = 4;

}
