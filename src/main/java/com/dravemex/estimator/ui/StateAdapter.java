/*
 * Ordered list of State items that MultiStateView selects by position. getState and getItem read
 * the same index, and getStates returns the list itself rather than a copy.
 */
package com.dravemex.estimator.ui;

import java.util.ArrayList;

public class StateAdapter {
    public ArrayList<State> mItems;

    public StateAdapter() {
        mItems = new ArrayList<>();
    }

    public void add(State obj) {
        mItems.add(obj);
    }

    public ArrayList<State> getStates() {
        return mItems;
    }

    public State getState(int pPos) {
        return mItems.get(pPos);
    }

    public int getCount() {
        return mItems.size();
    }

    public State getItem(int position) {
        return mItems.get(position);
    }
}
