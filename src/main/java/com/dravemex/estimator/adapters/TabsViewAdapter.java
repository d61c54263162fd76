package com.dravemex.estimator.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dravemex.estimator.ui.EsFragment;

import java.util.ArrayList;

/**
 * Pages over the added fragments in the order they were added. Each page's title is its
 * fragment's getTitle().
 */
public class TabsViewAdapter extends FragmentPagerAdapter {

    private ArrayList<EsFragment> mItems;

    public TabsViewAdapter(FragmentManager fm) {
        super(fm);
        mItems = new ArrayList<>();
    }

    public void addItem(EsFragment fragment) {
        mItems.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mItems.get(position).getTitle();
    }
}
