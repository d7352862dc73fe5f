package com.obnevex.vizmato.effects;

/**
 * Enum for types of draw phase.
 */
public enum DrawPhase {
    /** to process pre draw overlay */
    PRE_DRAW,
    /** to process post draw overlay */
    POST_DRAW
}
