/*
 * Names twelve audio clips followed by VZNoAudioClip; values() returns them in this order, so
 * inserting or moving a constant shifts later ordinals.
 */
package com.obnevex.vizmato_framework.types;

public enum AudioClip {
    VZApplauseAudioClip,
    VZBoingAudioClip,
    VZBooAudioClip,
    VZClapsAudioClip,
    VZFailAudioClip,
    VZGiggleAudioClip,
    VZLaughAudioClip,
    VZTwangAudioClip,
    VZChristmasWishAudioClip,
    VZChristmasSantaAudioClip,
    VZKissAudioClip,
    VZLoveyouAudioClip,
    VZNoAudioClip
}
