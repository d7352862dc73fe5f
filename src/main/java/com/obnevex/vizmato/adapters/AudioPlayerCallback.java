/*
 * Callback the list adapters use to drive playback: selection changes, pausing, playing state and
 * active path.
 */
package com.obnevex.vizmato.adapters;

import com.obnevex.vizmato.track.AudioTrack2;

public interface AudioPlayerCallback {
    void onAudioSelected(AudioTrack2 track);
    void pausePlayer();
    boolean isPlaying();
    void onAudioDeselected();
    void updateMusicControls();
    String getActivePath();
}
