/*
 * Runnable that removes the activity's coach-mark overlay view from the parent layout.
 */
package com.obnevex.vizmato.activity;

class RemoveCoachMarkRunnable implements Runnable {
final DZEditActivity activity;

RemoveCoachMarkRunnable(DZEditActivity activity) {
    this.activity = activity;
}

public void run() {
    activity.mParentLayout.removeView(activity.coachMarkOverlay);
}
}
