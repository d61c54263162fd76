package com.dravemex.estimator;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities: an AppCompat activity, so they can set a Toolbar as action bar
 * and use the support fragment manager.
 */
public class BaseActivity extends AppCompatActivity
{
}
