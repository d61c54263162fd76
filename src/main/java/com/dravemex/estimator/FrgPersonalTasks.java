package com.dravemex.estimator;

import android.os.Handler;
import android.widget.RelativeLayout;

public class FrgPersonalTasks extends FrgProjects {

    private RelativeLayout mHolder;

	@Override
	public String getTitle() {
		return "PERSONAL";
	}

    @Override
    public void loadTasks() {

        // Loading starts two seconds after the call, using the data manager inherited from
        // FrgProjects.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDataMan.loadTasks(2, 2);
            }
        }, 2000);
    }
}
