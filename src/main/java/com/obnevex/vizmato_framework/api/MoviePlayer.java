/*
 * Declares what a host can ask of a movie player. It covers loading a source, controlling and
 * watching playback, setting theme, video, speed and audio options, and starting timed effects
 * that each have a matching end call. It also hands out playback controls and an exporter.
 */
package com.obnevex.vizmato_framework.api;

import android.support.v4.app.Fragment;

import com.obnevex.vizmato_framework.player.Exporter;
import com.obnevex.vizmato_framework.types.AudioClip;
import com.obnevex.vizmato_framework.types.AudioEffect;
import com.obnevex.vizmato_framework.types.AudioFilter;
import com.obnevex.vizmato_framework.types.AudioMode;
import com.obnevex.vizmato_framework.types.SpeedEffect;
import com.obnevex.vizmato_framework.types.Theme;
import com.obnevex.vizmato_framework.types.VideoEffect;

/**
 * The framework movie player (made by MoviePlayerFactory.create()). Calls after release throw
 * CameraException(0).
 */
public interface MoviePlayer {
    Fragment asFragment();

    void setSource(String filePath);

    void setPlayerListener(PlayerEventListener listener);

    void setProgressListener(ProgressListener listener);

    void detachProgressListener();

    void play();

    void pausePlayback();

    void notifyPlaybackStarted();

    /**
     * The position comes in milliseconds but the duration in whole seconds, so convert before
     * comparing them.
     */
    long getPositionMillis();

    long getDurationSeconds();

    boolean isMuted();

    void releasePlayer();

    PlaybackUi createPlaybackUi();

    void setTheme(Theme theme);

    void setVideoEffect(VideoEffect effect);

    void setSpeedEffect(SpeedEffect effect);

    SpeedEffect getSpeedEffect();

    /**
     * The refresh calls sit beside the setters of the same setting: speed, audio effect, audio
     * filter and audio mode.
     */
    void refreshSpeedEffect();

    void setAudioEffect(AudioEffect effect);

    void refreshAudioEffect();

    void setAudioClip(AudioClip clip);

    AudioClip getAudioClip();

    void setAudioFilter(AudioFilter filter);

    void refreshAudioFilter();

    void setAudioMode(AudioMode mode);

    void refreshAudioMode();

    /**
     * Starts a visual instant action or a sticker: a FILTER_TYPE 1 entry of the filter catalogue.
     */
    void setVisualEffect(int filterId);

    /**
     * setVisualEffect, setSticker and reverse are each paired with an end call below: endVisual,
     * endSticker and endReverse.
     */
    void setSticker(int filterId);

    void reverse();

    void endAudio();

    void endVisual();

    void endSticker();

    void endReverse();

    void loadMedia(String filePath);

    void removeMusic();

    Exporter createExporter();
}
