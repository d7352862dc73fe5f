package com.obnevex.vizmato_framework.types;

/**
 * Voice effects of the filter list (ids 101, 102, 105, 106); VZNoAudioEffect is the reset (100).
 */
public enum AudioEffect {
    VZChipmunkAudioEffect,
    VZBabyAudioEffect,
    VZScaryAudioEffect,
    VZEchoAudioEffect,
    VZNoAudioEffect
}
