package com.obnevex.vizmato.coachmark;

/**
 * How the hint text is aligned to the arrow or the screen.
 */
public enum CoachMarkAlignment {
    ARROW_START, ARROW_CENTER, ARROW_END, CENTER, ABOVE_ARROW, SCREEN_RIGHT_ALIGNED
}
