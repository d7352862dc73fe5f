package com.obnevex.vizmato_framework.validation;

import com.obnevex.vizmato_framework.types.AudioClip;
import com.obnevex.vizmato_framework.types.AudioEffect;
import com.obnevex.vizmato_framework.types.AudioFilter;
import com.obnevex.vizmato_framework.types.AudioMode;
import com.obnevex.vizmato_framework.types.SpeedEffect;
import com.obnevex.vizmato_framework.types.Theme;
import com.obnevex.vizmato_framework.types.VideoEffect;

/**
 * Decides whether an effect may replace the one in use. A change needs a value the mapper knows
 * (id not -1). Themes, speed, voice and video effects, filters and modes are applied only when
 * they differ from the one in use, unless that one was committed (ended) since; a sound clip may
 * always be played again.
 */
public class EffectValidator {
    private Object committedSpeed;
    private Object committedAudioEffect;
    private Object committedAudioFilter;
    private Object committedAudioMode;

    private static boolean canChange(Object next, Object previous, int id, Object committed) {
        return next != null && id != -1 && (next != previous || previous == committed);
    }

    public boolean canChangeTheme(Theme next, Theme previous, int flavourId) {
        return canChange(next, previous, flavourId, null);
    }

    public boolean canChangeAudioClip(AudioClip next, AudioClip previous, int filterId) {
        return next != null && filterId != -1;
    }

    public boolean canChangeAudioEffect(AudioEffect next, AudioEffect previous, int filterId) {
        return canChange(next, previous, filterId, committedAudioEffect);
    }

    public boolean canChangeVideoEffect(VideoEffect next, VideoEffect previous, int effectId) {
        return canChange(next, previous, effectId, null);
    }

    public boolean canChangeSpeedEffect(SpeedEffect next, SpeedEffect previous, int filterId) {
        return canChange(next, previous, filterId, committedSpeed);
    }

    public boolean canChangeAudioFilter(AudioFilter next, AudioFilter previous, int index) {
        return canChange(next, previous, index, committedAudioFilter);
    }

    public boolean canChangeAudioMode(AudioMode next, AudioMode previous, int index) {
        return canChange(next, previous, index, committedAudioMode);
    }

    public void commitSpeedEffect(SpeedEffect effect) {
        committedSpeed = effect;
    }

    public void commitAudioEffect(AudioEffect effect) {
        committedAudioEffect = effect;
    }

    public void commitAudioFilter(AudioFilter filter) {
        committedAudioFilter = filter;
    }

    public void commitAudioMode(AudioMode mode) {
        committedAudioMode = mode;
    }
}
