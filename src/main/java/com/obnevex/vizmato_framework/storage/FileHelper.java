/*
 * Keeps one boolean per tag in the application's private preferences file downloaded_files.
 * setDownloaded writes it with apply, which saves in the background, and isDownloaded reads it
 * back, giving false for a tag never set.
 */
package com.obnevex.vizmato_framework.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnevex.vizmato.activity.DZDazzleApplication;

/**
 * Remembers which downloadable files are complete, by tag, across runs.
 */
public class FileHelper {

    private static SharedPreferences preferences() {
        return DZDazzleApplication.getAppContext().getSharedPreferences("downloaded_files", Context.MODE_PRIVATE);
    }

    public static void setDownloaded(String tag, boolean downloaded) {
        preferences().edit().putBoolean(tag, downloaded).apply();
    }

    public static boolean isDownloaded(String tag) {
        return preferences().getBoolean(tag, false);
    }
}
