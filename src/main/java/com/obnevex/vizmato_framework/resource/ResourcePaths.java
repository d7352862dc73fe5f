package com.obnevex.vizmato_framework.resource;

import com.obnevex.vizmato.dialog.FilePaths;

/**
 * Folders of the on-demand audio: the sound effects (beside the bundled ones) and the theme audio.
 */
public final class ResourcePaths {

    private static final String THEME_AUDIO_FOLDER = "/ThemeAudio/";

    private ResourcePaths() {
    }

    public static String getSoundEffectsDir() {
        return FilePaths.getBaseDir() + FilePaths.SOUND_EFFECTS_FOLDER;
    }

    public static String getThemeAudioDir() {
        return FilePaths.getBaseDir() + THEME_AUDIO_FOLDER;
    }
}
