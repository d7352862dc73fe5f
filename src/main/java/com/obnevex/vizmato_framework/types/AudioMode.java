/*
 * Playback modes for the player's sound; only normal playback exists.
 */
package com.obnevex.vizmato_framework.types;

public enum AudioMode {
    VZNormalPlayback
}
