package com.obnevex.vizmato.coachmark;

/**
 * Told by the music list while its coach mark runs: a track was picked, the seek bar must follow.
 */
public interface CoachMarkSelectionCallback {
    void onMusicSelected();

    void updateSeekBar();
}
