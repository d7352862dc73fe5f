/*
 * Speeds a clip can play at: normal, fast forward, or slow motion.
 */
package com.obnevex.vizmato_framework.types;

public enum SpeedEffect {
    VZNormal,
    VZFastForward,
    VZSlowMotion
}
