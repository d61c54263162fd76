/*
 * Shows personal tasks on the FrgProjects screen by overriding its title and loading tasks of the
 * personal type.
 */
package com.dravemex.estimator;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.dravemex.estimator.data.Task;
import com.dravemex.estimator.utils.Actions;

public class FrgPersonalTasks extends FrgProjects {

    private RelativeLayout mHolder;

	@Override
	public String getTitle() {
		return "PERSONAL";
	}

    @Override
    public void loadTasks() {

        // The load request to the data manager is sent two seconds after this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDataMan.loadTasks(Actions.TASKS_LOAD, Task.TYPE_PERSONAL);
            }
        }, 2000);
    }
}
