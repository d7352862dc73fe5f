package com.obnevex.vizmato.fragments;

import com.obnevex.vizmato.adapters.AudioPlayerCallback;
import com.obnevex.vizmato.track.AudioTrack2;

/**
 * A track list the music gallery shows and steers: the picker's list or a genre's store list.
 */
public interface DZMusicAbstractList {
    void requestLayout();

    void setAudioSelectionCallback(AudioPlayerCallback callback);

    void setMusicSelectionCallback(DZMusicGallery.MusicSelectionCallback callback);

    void update();

    void updateActiveMusic();

    void scrollToActivePosition();

    void scrollList(int position);

    boolean hasPreviousTrack();

    boolean hasNextTrack();

    void setPreviousTrackAsActive();

    void setNextTrackAsActive();

    String getActiveTrackPath();

    void disableActiveTrack();

    AudioTrack2 getActiveTrack();

    void onTogglePlayPause(boolean shouldPlay);
}
