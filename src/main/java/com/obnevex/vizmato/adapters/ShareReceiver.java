/*
 * Receives the broadcast sent after the user picks a target in a share chooser. It reads the
 * chosen component from the extras and resolves its package to that app's display label.
 */
package com.obnevex.vizmato.adapters;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ShareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName targetedShareApp = (ComponentName)intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);
        String targeted_share_app_name = targetedShareApp.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(targetedShareApp.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A package the package manager can't find leaves appInfo null, so the label becomes
        // "(unknown)" instead of an exception escaping.
        String appName = String.valueOf(appInfo != null ? packageManager.getApplicationLabel(appInfo) : "(unknown)");
    }
}
