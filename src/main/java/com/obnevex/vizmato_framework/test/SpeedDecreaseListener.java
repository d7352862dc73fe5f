/*
 * Lowers the activity's speed by one, never below -1, then applies it; for example 1 becomes 0,
 * normal, and -1 stays -1.
 */
package com.obnevex.vizmato_framework.test;

import android.view.View;

class SpeedDecreaseListener implements View.OnClickListener {

    final VZTestEditActivity activity;

    SpeedDecreaseListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.speed--;
        if (activity.speed < -1) {
            activity.speed = -1;
        }
        activity.updateSpeedLabel();
    }
}
