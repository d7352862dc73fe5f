package com.obnevex.vizmato_framework.types;

/**
 * Themes of the player and the camera. EffectMapper gives each its flavour id.
 */
public enum Theme {
    VZOriginalTheme,
    VZChaplinTheme,
    VZSciFiTheme,
    VZ8MMTheme,
    VZHauntedTheme,
    VZFunnyTalkTheme
}
