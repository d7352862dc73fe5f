package com.obnevex.vizmato_framework.util;

import android.content.Context;

import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.io.File;

/**
 * The on-demand resource files (sound effects, music downloads): where each file goes, and which
 * downloads are complete (kept in the app's preferences under their tag). Folders are made only
 * once storage is enabled (the welcome screen enables it).
 */
public class FileHelper {
    private static final String PREFS = "downloaded_files";
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        FileHelper.enabled = enabled;
    }

    /**
     * The path of name in dir; the folder is created when storage is enabled.
     */
    public static String getFilePath(String dir, String name) {
        File folder = new File(dir);
        if (enabled && !folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, name).getPath();
    }

    public static void setDownloaded(String tag, boolean downloaded) {
        DZDazzleApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(tag, downloaded).apply();
    }

    public static boolean isDownloaded(String tag) {
        return DZDazzleApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(tag, false);
    }
}
