/*
 * Shows one HomeItem as a two-sided card and keeps its progress ring and deadline text ticking
 * while the task runs. update fills the views and posts this holder as a Runnable on the progress
 * view. run refreshes progress and countdown and posts itself again at the item's interval until
 * progress reaches 100. It then stamps a finish date and persists it through DataManager. Taps on
 * either face flip the card, and the back buttons report to the shared listener with the adapter
 * position.
 */
package com.dravemex.estimator.adapters.vh;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dravemex.estimator.R;
import com.dravemex.estimator.data.HomeItem;
import com.dravemex.estimator.interfaces.OnCardSubViewClickListener;
import com.dravemex.estimator.managers.DataManager;
import com.dravemex.estimator.ui.CustomView;
import com.dravemex.estimator.ui.animations.FlipAnimation;
import com.dravemex.estimator.utils.Actions;
import com.dravemex.estimator.utils.Utils;

import java.util.Date;

public class HomeItemVh extends RecyclerView.ViewHolder implements Runnable, View.OnClickListener {

    private long mUpdateInterval;
    private HomeItem mItem;
    private CardView mCardFront, mCardBack;
    public TextView mTxtTitle, mTxtEstimation, mTxtEstimationValue,
            mTxtDeadline, mTxtDeadlineValue;
    private CustomView mProgress;
    private Button mBtnDelete, mBtnFinish;
    private OnCardSubViewClickListener mOnCardSubViewClickListener;


    public HomeItemVh(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_item, parent, false));
        // This default tick delay, in milliseconds, is replaced with the item's own interval by
        // update before any tick is posted.
        mUpdateInterval = 1000;
        mCardFront = (CardView) itemView.findViewById(R.id.card_item_front);
        mCardBack = (CardView) itemView.findViewById(R.id.card_item_back);
        mTxtTitle = (TextView) itemView.findViewById(R.id.home_item_title);
        mProgress = (CustomView) itemView.findViewById(R.id.home_item_progress);
        mTxtEstimation = (TextView) itemView.findViewById(R.id.home_item_estimation);
        mTxtEstimationValue = (TextView) itemView.findViewById(R.id.home_item_estimation_value);
        mTxtDeadline = (TextView) itemView.findViewById(R.id.home_item_deadline);
        mTxtDeadlineValue= (TextView) itemView.findViewById(R.id.home_item_deadline_value);

        // The delete and finish buttons sit on the back face, so they can only be tapped after the
        // card is flipped.
        mBtnDelete = (Button) mCardBack.findViewById(R.id.card_item_delete);
        mBtnFinish = (Button) mCardBack.findViewById(R.id.card_item_finish);

        mCardFront.setOnClickListener(this);
        mCardBack.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        mBtnFinish.setOnClickListener(this);
    }

    public void update(HomeItem homeItem) {
        // if the back of the card was visible, show the front instead
        if (mCardBack.getVisibility() == View.VISIBLE) {
            mCardBack.setVisibility(View.GONE);
            mCardFront.setVisibility(View.VISIBLE);
        }

        // Clears any finished label a recycled holder may still show; it is set again below only
        // if this item is done.
        mProgress.setFinishText(null);

        mItem = homeItem;
        mTxtTitle.setText(homeItem.getTask().getName());
        int progress = homeItem.getProgress();
        mProgress.setProgress(progress);
        // Drops any tick still pending from an earlier bind, so a recycled holder does not run two
        // loops or keep updating for its old item.
        mProgress.removeCallbacks(this);
        mProgress.setColor(homeItem.getTask().getColor());
        mUpdateInterval = homeItem.getUpdateInterval();
        if(progress < 100 && !homeItem.getTask().getEstimation().isFinished()) {
            // Ticks continue only while progress is under 100 and no finished date exists;
            // otherwise the ring is pinned at 100 with the finished label.
            mProgress.postDelayed(this, mUpdateInterval);
        } else {
            mProgress.setFinishText(itemView.getContext().getString(R.string.finished));
            mProgress.setProgress(100);
        }

        mTxtEstimation.setTextColor(homeItem.getTask().getColor());
        mTxtDeadline.setTextColor(homeItem.getTask().getColor());


        // estimation
        mTxtEstimationValue.setText(Utils.formatEstimation(mItem.getTask().getEstimation()));

        // deadline
        if(homeItem.getTask().getEstimation().isFinished() && progress != 100) {
            // This branch runs when a finished date exists but time has not run out, meaning the
            // task was finished early, so the finish date replaces the countdown. The date is
            // stored in seconds and scaled by 1000 for Date.
            mTxtDeadline.setText(itemView.getResources().getString(R.string.label_finished_on));
            mTxtDeadlineValue.setText(Utils.formatDate(new Date(mItem.getTask().getEstimation().getFinishedDate() * 1000)));
        } else {
            mTxtDeadline.setText(itemView.getResources().getString(R.string.label_deadline));
            mTxtDeadlineValue.setText(mItem.getTask().getDeadlineFormatted());
        }
    }

    @Override
    public void run() {

        if(!mItem.getTask().getEstimation().isFinished()) {
            if(mItem != null) {
                mProgress.setProgress(mItem.getProgress());
                mTxtDeadlineValue.setText(mItem.getTask().getDeadlineFormatted());
            }
            // The first tick that sees 100 ends the loop and records the finish.
            if(mProgress.getProgress() < 100) {
                mProgress.postDelayed(this, mUpdateInterval);
            } else {
                mTxtDeadline.setText(itemView.getResources().getString(R.string.label_finished_on));

                mProgress.setFinishText(itemView.getContext().getString(R.string.finished));
                mTxtDeadlineValue.setText(mItem.getTask().getDeadlineFormatted());
                // Setting the finished date makes isFinished true, so later runs and binds treat
                // this item as done.
                mItem.getTask().getEstimation().setFinishedDate(System.currentTimeMillis() / 1000);

                new DataManager(itemView.getContext()).markTaskAsFinished(Actions.TASKS_FINISHED, mItem.getTask().getLocalId());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_item_front:
            case R.id.card_item_back:
                FlipAnimation flipAnimation = new FlipAnimation(mCardFront, mCardBack);
                // A gone front face means the back is showing, so the flip runs in reverse to turn
                // the front up again.
                if (mCardFront.getVisibility() == View.GONE) {
                    flipAnimation.reverse();
                }
                itemView.startAnimation(flipAnimation);
                break;
            default:
                if(mOnCardSubViewClickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION while the item is being
                    // removed or the list awaits layout.
                    mOnCardSubViewClickListener.onCardSubViewClick(v, getAdapterPosition());
                }
                break;
        }
    }

    public void setOnCardSubViewClickListener(OnCardSubViewClickListener onCardSubViewClickListener) {
        mOnCardSubViewClickListener = onCardSubViewClickListener;
    }
}
