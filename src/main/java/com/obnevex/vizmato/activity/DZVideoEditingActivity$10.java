package com.obnevex.vizmato.activity;

import com.obnevex.vizmato.coachmark.CoachMarkKeys;
import com.obnevex.vizmato.coachmark.CoachMarkManager;

/**
 * Runnable that shows the first story coach mark once its delayed post fires.
 */
class DZVideoEditingActivity$10 implements Runnable {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$10(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CoachMarkManager.getInstance().showCoachMark(CoachMarkKeys.STORY_STEP_ONE, this.activity);
        // Cleared after showing so the activity keeps no reference to the finished handler.
        this.activity.coachMarkHandler = null;
    }
}
