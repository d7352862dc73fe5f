package com.obnevex.vizmato_framework.mapping;

import com.obnevex.vizmato_framework.types.AudioClip;
import com.obnevex.vizmato_framework.types.AudioEffect;
import com.obnevex.vizmato_framework.types.AudioFilter;
import com.obnevex.vizmato_framework.types.AudioMode;
import com.obnevex.vizmato_framework.types.SpeedEffect;
import com.obnevex.vizmato_framework.types.Theme;
import com.obnevex.vizmato_framework.types.VideoEffect;

/**
 * Maps the framework enums to the ids of the filter catalogue (FilterRepository) and back:
 * themes to FLAVOUR_ID, speed/voice effects and sound clips to FILTER_ID (100 = none), video
 * effects to FILTER_VIDEO_EFFECT (500 = none), audio modes to the audio index. A null value maps
 * to -1 and an unknown id to null.
 */
public class EffectMapper {
    // Indexed by ordinal, in the order the enums declare their constants.
    private static final int[] THEME_IDS = {0, 401, 406, 403, 402, 404};
    private static final int[] SPEED_IDS = {100, 49, 50};
    private static final int[] AUDIO_EFFECT_IDS = {101, 102, 105, 106, 100};
    private static final int[] AUDIO_CLIP_IDS = {107, 108, 111, 110, 109, 112, 113, 114, 117, 118, 115, 116, 100};
    private static final int[] AUDIO_MODE_IDS = {0};
    private static final int[] VIDEO_EFFECT_IDS = {506, 515, 502, 516, 503, 514, 509, 510, 511, 512, 513, 500};

    private static int idOf(Enum<?> value, int[] ids) {
        return value == null ? -1 : ids[value.ordinal()];
    }

    private static <T> T valueOf(int id, T[] values, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return values[i];
            }
        }
        return null;
    }

    public int getThemeId(Theme theme) {
        return idOf(theme, THEME_IDS);
    }

    public Theme getTheme(int flavourId) {
        return valueOf(flavourId, Theme.values(), THEME_IDS);
    }

    public int getSpeedEffectId(SpeedEffect effect) {
        return idOf(effect, SPEED_IDS);
    }

    public SpeedEffect getSpeedEffect(int filterId) {
        return valueOf(filterId, SpeedEffect.values(), SPEED_IDS);
    }

    public int getAudioEffectId(AudioEffect effect) {
        return idOf(effect, AUDIO_EFFECT_IDS);
    }

    public AudioEffect getAudioEffect(int filterId) {
        return valueOf(filterId, AudioEffect.values(), AUDIO_EFFECT_IDS);
    }

    public int getAudioClipId(AudioClip clip) {
        return idOf(clip, AUDIO_CLIP_IDS);
    }

    public AudioClip getAudioClip(int filterId) {
        return valueOf(filterId, AudioClip.values(), AUDIO_CLIP_IDS);
    }

    /**
     * No audio filter is offered, so every filter maps to -1 and every index to null.
     */
    public int getAudioFilterId(AudioFilter filter) {
        return -1;
    }

    public AudioFilter getAudioFilter(int index) {
        return null;
    }

    public int getAudioModeId(AudioMode mode) {
        return idOf(mode, AUDIO_MODE_IDS);
    }

    public AudioMode getAudioMode(int index) {
        return valueOf(index, AudioMode.values(), AUDIO_MODE_IDS);
    }

    public int getVideoEffectId(VideoEffect effect) {
        return idOf(effect, VIDEO_EFFECT_IDS);
    }

    public VideoEffect getVideoEffect(int effectId) {
        return valueOf(effectId, VideoEffect.values(), VIDEO_EFFECT_IDS);
    }
}
