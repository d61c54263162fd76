package com.dravemex.estimator;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator run its own code under Robolectric. Robolectric's default shadow keeps the
 * displayed child in a field of its own, which ViewSwitcher.getNextView never sees, so every
 * TextSwitcher.setText wrote into the same child and getCurrentView read an empty one every other
 * time. Registered in robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
