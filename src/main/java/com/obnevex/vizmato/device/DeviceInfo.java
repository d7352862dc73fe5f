/*
 * Builds a block of text with the device maker and model, the Android release and API level, and
 * the app's version name, each on its own line after a leading newline.
 */
package com.obnevex.vizmato.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The device and app details appended to a feedback mail.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getSummary(Context context) {
        String version = "?";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The version stays "?" when the package is not found.
            e.printStackTrace();
        }
        return "\nDevice : " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid : " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nApp version : " + version;
    }
}
