package com.obnevex.vizmato.activity;

import com.obnevex.vizmato.coachmark.CoachMarkKeys;
import com.obnevex.vizmato.coachmark.CoachMarkManager;

/**
 * Runnable that advances the story coach marks from the step just shown.
 */
class DZVideoEditingActivity$32 implements Runnable {
    final DZVideoEditingActivity activity;
    final String coachMarkStory;

    DZVideoEditingActivity$32(DZVideoEditingActivity activity, String step) {
        this.activity = activity;
        this.coachMarkStory = step;
    }

    @Override
    public void run() {
        // Acts only on page 1, with a step given, and while not recording; otherwise nothing is
        // shown.
        if (this.activity.currentPage == 1 && this.coachMarkStory != null && !this.activity.isRecording) {
            // Step one leads to step two, and step two to step three; any other value stops the
            // chain.
            if (this.coachMarkStory.equals(CoachMarkKeys.STORY_STEP_ONE)) {
                CoachMarkManager.getInstance().showCoachMark(CoachMarkKeys.STORY_STEP_TWO, this.activity);
            } else if (this.coachMarkStory.equals(CoachMarkKeys.STORY_STEP_TWO) && !this.activity.isRecording) {
                CoachMarkManager.getInstance().showCoachMark(CoachMarkKeys.STORY_STEP_THREE, this.activity);
            }
        }
    }
}
