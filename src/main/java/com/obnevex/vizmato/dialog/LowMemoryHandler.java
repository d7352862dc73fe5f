package com.obnevex.vizmato.dialog;

import android.app.Activity;

import com.obnevex.vizmatp.R;

/**
 * Tells the user that the device ran low on memory and the recording was stopped.
 */
public final class LowMemoryHandler {

    private LowMemoryHandler() {
    }

    public static void handleLowMemory(Activity activity) {
        if (activity.isFinishing()) return;
        DialogUtils.showAlert(activity, activity.getString(R.string.low_memory_title),
                activity.getString(R.string.low_memory_message));
    }
}
