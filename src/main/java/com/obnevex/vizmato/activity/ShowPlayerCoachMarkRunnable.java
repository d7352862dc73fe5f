/*
 * Runnable that points a coach mark at the player surface. It replaces the surface's click handler
 * with a "Hang on..." toast, toggles the player, and shows the overlay placed at the TOP of the
 * surface.
 */
package com.obnevex.vizmato.activity;

import android.view.View;

import com.obnevex.vizmato.coachmark.CoachMarkPosition;

class ShowPlayerCoachMarkRunnable implements Runnable {
final DZEditActivity activity;

ShowPlayerCoachMarkRunnable(DZEditActivity activity) {
    this.activity = activity;
}

public void run() {
    // The handler field is cleared before the null check, so it is cleared even when the method
    // returns early.
    activity.handler = null;
    if (activity.coachMarkOverlay == null) return;

    View playerSurface = activity.mPlayerFragment.getSurfaceView();
    playerSurface.setOnClickListener(new PlayerSurfaceHangOnClickListener(this));

    activity.togglePlayer();
    activity.coachMarkOverlay.showPlaced(500L, playerSurface, false,
            " ", CoachMarkPosition.TOP,
            null, 1.0f);
}
}
