package com.dravemex.estimator.ui;

import android.support.v4.app.Fragment;

/**
 * Every fragment of this type must supply a title string.
 */
public abstract class EsFragment extends Fragment {

    public abstract String getTitle();
}
