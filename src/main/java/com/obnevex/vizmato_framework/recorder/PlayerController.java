package com.obnevex.vizmato_framework.recorder;

import com.obnevex.vizmato_framework.catalog.DefaultParams;

import java.util.HashMap;

/**
 * The effect state of a player: the settings (FLAVOUR_ID, FILTER_VIDEO_EFFECT, EXTERNAL_MUSIC,
 * SEEK_VALUE), the instant effect (a FILTER_ID: voice, sound clip or speed; 100 = none), the audio
 * index (0 = normal), the visual effect and sticker (FILTER_ID, -1 = none) and reverse. Every
 * change raises the version, so the playback thread knows to apply it.
 */
class PlayerController {
    static final int NONE = -1;
    private final HashMap<String, Object> settings = DefaultParams.getDefaults();
    private int effectIndex = 100;
    private int audioIndex = 0;
    private int visualIndex = NONE;
    private int stickerIndex = NONE;
    private boolean reversed;
    private boolean active;
    private int version;

    synchronized HashMap<String, Object> getSettings() {
        return settings;
    }

    synchronized int getThemeIndex() {
        return (Integer) settings.get("FLAVOUR_ID");
    }

    synchronized int getVideoIndex() {
        Object id = settings.get("FILTER_VIDEO_EFFECT");
        return id == null ? 500 : (Integer) id;
    }

    synchronized int getAudioIndex() {
        return audioIndex;
    }

    synchronized int getEffectIndex() {
        return effectIndex;
    }

    synchronized int getVisualIndex() {
        return visualIndex;
    }

    synchronized int getStickerIndex() {
        return stickerIndex;
    }

    /**
     * The source effect the frames are drawn with: the sticker over the visual effect, 0 for none.
     */
    synchronized int getSourceEffect() {
        return stickerIndex != NONE ? stickerIndex : visualIndex != NONE ? visualIndex : 0;
    }

    synchronized boolean isReversed() {
        return reversed;
    }

    synchronized boolean isMuted() {
        return audioIndex != 0;
    }

    synchronized boolean isActive() {
        return active;
    }

    synchronized int getVersion() {
        return version;
    }

    synchronized void setActive(boolean active) {
        this.active = active;
        version++;
    }

    synchronized void applyIndex(int index) {
        audioIndex = index;
        version++;
    }

    /**
     * A catalogue entry (it has FILTER_ID) becomes the instant effect; any other map is merged
     * into the settings.
     */
    synchronized void applySettings(HashMap<String, Object> map) {
        if (map.get("FILTER_ID") != null) {
            effectIndex = (Integer) map.get("FILTER_ID");
        } else if (map != settings) {
            settings.putAll(map);
        }
        version++;
    }

    synchronized void setVisual(int filterId) {
        visualIndex = filterId;
        version++;
    }

    synchronized void setSticker(int filterId) {
        stickerIndex = filterId;
        version++;
    }

    synchronized void setReversed(boolean reversed) {
        this.reversed = reversed;
        version++;
    }

    /**
     * Ends an instant effect: slot 0 the audio/speed effect, 1 the visual effect, 2 the sticker.
     */
    synchronized void endEffect(int slot) {
        if (slot == 0) {
            effectIndex = 100;
        } else if (slot == 1) {
            visualIndex = NONE;
        } else {
            stickerIndex = NONE;
        }
        version++;
    }

    /**
     * Ends the sticker when it is still the one given: its animation has played to the end.
     */
    synchronized void endSticker(int filterId) {
        if (stickerIndex == filterId) {
            endEffect(2);
        }
    }

    /**
     * Back to no theme, effect, music or reverse; the audio index to normal.
     */
    synchronized void reset() {
        settings.clear();
        settings.putAll(DefaultParams.getDefaults());
        effectIndex = 100;
        audioIndex = 0;
        visualIndex = NONE;
        stickerIndex = NONE;
        reversed = false;
        version++;
    }
}
