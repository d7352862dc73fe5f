package com.obnevex.vizmato.coachmark;

/**
 * Which arrow image points at the target, and from where.
 */
public enum ArrowPosition {
    TOP_LEFT, BOTTOM_RIGHT, BOTTOM_LEFT, BOTTOM_TEXT_LEFT, DOWN_STRAIGHT, TOP_STRAIGHT, BOTTOM_STRAIGHT,
    BOTTOM_LEFT1, BOTTOM_LEFT2, BOTTOM_DOWN
}
