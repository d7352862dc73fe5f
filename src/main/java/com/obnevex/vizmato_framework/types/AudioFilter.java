package com.obnevex.vizmato_framework.types;

/**
 * Audio filters of the player. No filter is offered yet; the type is part of the player API.
 */
public enum AudioFilter {
}
