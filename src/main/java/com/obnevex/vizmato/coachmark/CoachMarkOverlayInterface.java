package com.obnevex.vizmato.coachmark;

/**
 * Told when the overlay's skip button is pressed.
 */
public interface CoachMarkOverlayInterface {
    void skipCoachMarkOverlay();
}
