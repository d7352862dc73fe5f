/*
 * Runnable that clears the activity's handler field, toggles the player, and shows a coach mark
 * with the pulse-effects onboarding text. The mark is centered on the player fragment's view at
 * the given index and has a downward bottom arrow.
 */
package com.obnevex.vizmato.activity;

import com.obnevex.vizmato.coachmark.ArrowPosition;
import com.obnevex.vizmato.coachmark.CoachMarkAlignment;
import com.obnevex.vizmatp.R;

class ShowPulseEffectsCoachMarkRunnable implements Runnable {
final DZEditActivity activity;
final int position;

ShowPulseEffectsCoachMarkRunnable(DZEditActivity activity, int position) {
    this.activity = activity;
    this.position = position;
}

public void run() {
    activity.handler = null;
    activity.togglePlayer();
    activity.coachMarkOverlay.showAligned(300L, activity.mPlayerFragment.getViewAtIndex(position), true,
            activity.getString(R.string.onboarding_edit_add_pulse_effects_text),
            ArrowPosition.BOTTOM_DOWN,
            1.2f, CoachMarkAlignment.CENTER);
}
}
