package com.obnevex.vizmato.coachmark;

/**
 * Where the hint text sits relative to the highlighted target.
 */
public enum CoachMarkPosition {
    CENTER, TOP, BOTTOM
}
