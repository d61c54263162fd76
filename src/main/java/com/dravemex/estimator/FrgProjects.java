/*
 * Shows the project tasks as cards in a two-column grid and keeps that list in step with the
 * stored data. Creating the view wires up the adapter and the DataManager, then asks for the
 * project tasks. The DataManager passes them back through onDataAction, which appends them to the
 * adapter. The host activity pushes new tasks in through onTaskAdded. The finish and delete
 * buttons on each card ask for confirmation, then change the adapter at once and pass the change
 * to the DataManager by the task's local id. After each change, the empty-list text is shown or
 * hidden from the adapter's item count.
 */
package com.dravemex.estimator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravemex.estimator.adapters.GridSpacingDecorator;
import com.dravemex.estimator.adapters.HomeAdapter;
import com.dravemex.estimator.data.HomeItem;
import com.dravemex.estimator.data.Task;
import com.dravemex.estimator.interfaces.OnCardSubViewClickListener;
import com.dravemex.estimator.managers.DataManager;
import com.dravemex.estimator.ui.EsFragment;
import com.dravemex.estimator.utils.Actions;
import com.dravemex.estimator.utils.Confirm;

import java.util.ArrayList;

/**
 * Fragment responsible for displaying all project tasks.
 */
public class FrgProjects extends EsFragment implements View.OnClickListener,
        DataManager.DataListener,
        OnCardSubViewClickListener
{
    /**
     * Holds HomeItem wrappers around tasks; every list change below goes through it and is
     * followed by a notify call so the grid redraws.
     */
    private HomeAdapter mAdapter;
    /**
     * Built fresh in each onCreateView from the application context, not the activity, and used
     * for loading, finishing and deleting tasks.
     */
    protected DataManager mDataMan;
    private RelativeLayout mHolder;
    private RecyclerView mRecyclerView;
    private TextView mTxtEmptyListInfo;
    /**
     * Adds the gap between grid cells, sized in pixels from the grid_spacing dimension.
     */
    private GridSpacingDecorator mSpacingDecorator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mHolder = (RelativeLayout) inflater.inflate(R.layout.frg_projects, container, false);
        mRecyclerView = (RecyclerView) mHolder.findViewById(R.id.list_home);
        mAdapter = new HomeAdapter();
        mSpacingDecorator = new GridSpacingDecorator(getResources().getDimensionPixelSize(R.dimen.grid_spacing));
        // Two columns, scrolling vertically, not reversed.
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);

        mDataMan = new DataManager(getActivity().getApplicationContext());

        mTxtEmptyListInfo = (TextView) mHolder.findViewById(R.id.txt_empty_list_info);

        glm.setOrientation(GridLayoutManager.VERTICAL);

        mRecyclerView.setNestedScrollingEnabled(true);
        mRecyclerView.setLayoutManager(glm);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(mSpacingDecorator);
        mRecyclerView.setAdapter(mAdapter);

        // The listener is set before loadTasks so the TASKS_LOAD result has somewhere to go.
        mDataMan.setDataListener(this);
        mAdapter.setOnCardSubViewClickListener(this);

        // Each onCreateView makes a new, empty adapter, so the loaded tasks are not appended to an
        // old list.
        loadTasks();

        return mHolder;
    }

    /**
     * Loads project task items.
     */
    public void loadTasks()
    {
        // The TASKS_LOAD code travels with the request and is what onDataAction switches on when
        // the tasks come back.
        mDataMan.loadTasks(
                Actions.TASKS_LOAD,
                Task.TYPE_PROJECT
        );
    }

    @Override
    public String getTitle()
    {
        return "PROJECTS";
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View view)
    {

    }

    @Override
    public void onDataAction(int action, boolean success, Object result)
    {
        // Only TASKS_LOAD is handled; any other action code passes through with no effect.
        switch(action)
        {
            case Actions.TASKS_LOAD: {
                // The result is cast unchecked to a list of Task.
                ArrayList<Task> tasks = (ArrayList<Task>) result;
                for(int i = 0; i < tasks.size(); i++)
                {
                    // Loaded tasks are appended after any items already in the adapter, in the
                    // order the list holds them.
                    mAdapter.addItem(new HomeItem(tasks.get(i)));
                }
                // One full refresh covers the whole batch instead of a notify per item.
                mAdapter.notifyDataSetChanged();
                // With zero tasks loaded into an empty adapter, the count is 0 and the text shows;
                // with three tasks it is hidden.
                mTxtEmptyListInfo.setVisibility(
                        mAdapter.getItemCount() == 0
                        ? View.VISIBLE
                        : View.GONE
                );
                break;
            }
        }
    }

    /**
     * Called when task has been added. Inserts it at the top of the list.
     */
    public void onTaskAdded(Task task)
    {
        // Index 0 puts the newest task first; the empty text can be hidden outright because the
        // list now holds at least one item.
        mAdapter.addItem(0, new HomeItem(task));
        mAdapter.notifyDataSetChanged();
        mTxtEmptyListInfo.setVisibility(View.GONE);
    }

    /**
     * Handles card's delete & finish buttons.
     */
    @Override
    public void onCardSubViewClick(final View v, final int position)
    {
        // The id of the tapped child view inside the card picks the action; other ids do nothing.
        switch(v.getId())
        {
            case R.id.card_item_finish: {
                // The item is read now, so its name fills the question and its local id is at hand
                // if the user approves.
                final HomeItem itemToMarkAsFinished = mAdapter.getItem(position);

                Confirm.with(getActivity())
                   .ask(
                           getString(R.string.question_finish_task, itemToMarkAsFinished.getTask().getName())
                   )
                   .onApprove(
                           new Runnable() {
                               @Override
                               public void run() {
                                   // The adapter is updated first for an immediate visual change,
                                   // then the change is persisted under TASKS_FINISHED.
                                   mAdapter.markAsFinished(position);
                                   mAdapter.notifyItemChanged(position);
                                   mDataMan.markTaskAsFinished(
                                           Actions.TASKS_FINISHED,
                                           itemToMarkAsFinished.getTask().getLocalId()
                                   );
                               }
                           }
                   )
                   .show();
                break;
            }
            case R.id.card_item_delete: {
                final HomeItem itemToDelete = mAdapter.getItem(position);

                Confirm.with(getActivity())
                    .ask(
                            getString(R.string.question_delete_task, itemToDelete.getTask().getName())
                    )
                    .onApprove(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the position from the time of the tap;
                                    // notifyItemRemoved lets the item animator animate the
                                    // removal.
                                    mAdapter.removeItem(position);
                                    mAdapter.notifyItemRemoved(position);
                                    mDataMan.deleteTask(
                                            Actions.TASKS_DELETED,
                                            itemToDelete.getTask().getLocalId()
                                    );
                                    // Deleting the last card shows the empty text again, e.g. one
                                    // item becomes zero, so the text turns VISIBLE.
                                    mTxtEmptyListInfo.setVisibility(
                                            mAdapter.getItemCount() == 0
                                                    ? View.VISIBLE
                                                    : View.GONE
                                    );
                                }
                            }
                    )
                    .show();
                break;
            }
        }
    }


}
