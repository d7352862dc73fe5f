/*
 * Two draw phases; RandomShimmerFilter passes PRE_DRAW to its Effect constructor.
 */
package com.obnevex.vizmato_framework.effect.overlay;

public enum DrawPhase {
    PRE_DRAW,
    POST_DRAW
}
