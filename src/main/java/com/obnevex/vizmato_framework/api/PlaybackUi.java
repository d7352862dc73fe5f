package com.obnevex.vizmato_framework.api;

/**
 * The playback controls object a player hands out through createPlaybackUi.
 */
public interface PlaybackUi {
}
