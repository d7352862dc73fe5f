package com.obnevex.vizmato_framework.ui;

import com.obnevex.multimedia.timeline.ClipTimeline;
import com.obnevex.vizmato_framework.api.PlaybackUi;
import com.obnevex.vizmato_framework.recorder.MoviePlayerFragment;

import java.util.HashMap;

/**
 * The playback controls of a player: its timeline, its settings at creation and the player the
 * controls act on.
 */
public class PlayerUiController implements PlaybackUi {
    private final ClipTimeline timeline;
    private HashMap<String, Object> settings;
    private MoviePlayerFragment player;

    public PlayerUiController(ClipTimeline timeline) {
        this.timeline = timeline;
    }

    public void setSettings(HashMap<String, Object> settings) {
        this.settings = new HashMap<>(settings);
    }

    public void setPlayer(MoviePlayerFragment player) {
        this.player = player;
    }
}
