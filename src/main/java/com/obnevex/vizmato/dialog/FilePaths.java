package com.obnevex.vizmato.dialog;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders. getBaseDir() is the app folder on shared storage (no trailing separator);
 * the *_FOLDER names are appended to it or to the app's files dir.
 */
public final class FilePaths {

    public static final String APP_FOLDER = "Vizmato";
    public static final String SOUND_EFFECTS_FOLDER = "/SoundEffects/";
    public static final String MUSIC_FOLDER = "/Music/";
    public static final String FLAVOUR_FOLDER = "/Flavours/";
    public static final String SUB_DIRECTORY = "/Temp";
    /** The recorded movies, under getBaseDir(). */
    public static final String VIDEO_FOLDER = "/Videos/";
    /** Movies exported from the edit screen, listed by my videos. */
    public static final String EXPORT_FOLDER = "/Videos/Exported/";

    private FilePaths() {
    }

    public static String getBaseDir() {
        return new File(Environment.getExternalStorageDirectory(), APP_FOLDER).getPath();
    }
}
