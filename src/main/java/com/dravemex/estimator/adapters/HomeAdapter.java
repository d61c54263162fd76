/*
 * Holds an ordered in-memory list of HomeItem entries and binds each one into a HomeItemVh card.
 * The click listener is handed to each holder as it is created, so it must be set before the first
 * layout, and holders made earlier keep the old listener. None of the list mutators call the
 * adapter's notify methods, so callers must report changes to the RecyclerView themselves.
 */
package com.dravemex.estimator.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dravemex.estimator.adapters.vh.HomeItemVh;
import com.dravemex.estimator.data.HomeItem;
import com.dravemex.estimator.interfaces.OnCardSubViewClickListener;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<HomeItemVh> {

    private ArrayList<HomeItem> mItems;
    private OnCardSubViewClickListener mOnCardSubViewClickListener;

    public HomeAdapter() {
        mItems = new ArrayList<>();
    }

    public void addItem(HomeItem item) {
        mItems.add(item);
    }

    @Override
    public HomeItemVh onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        HomeItemVh homeItemVh = new HomeItemVh(viewGroup);
        homeItemVh.setOnCardSubViewClickListener(mOnCardSubViewClickListener);
        return homeItemVh;
    }

    @Override
    public void onBindViewHolder(HomeItemVh homeItemVh, int position) {
        homeItemVh.update(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void addItem(int position, HomeItem homeItem) {
        mItems.add(position, homeItem);
    }

    public void setOnCardSubViewClickListener(OnCardSubViewClickListener onCardSubViewClickListener) {
        mOnCardSubViewClickListener = onCardSubViewClickListener;
    }

    public HomeItem getItem(int position) {
        return mItems.get(position);
    }

    public void removeItem(int position) {
        mItems.remove(position);
    }

    public void markAsFinished(int position) {
        HomeItem item = mItems.get(position);
        // Stamps the finish time in seconds, and a non-null finished date makes isFinished true,
        // so the next bind shows the card as finished.
        item.getTask().getEstimation().setFinishedDate(System.currentTimeMillis() / 1000);
    }
}
