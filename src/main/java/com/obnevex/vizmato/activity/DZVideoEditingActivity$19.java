/*
 * Runnable that unregisters itself from the handler it was created with, but only while the
 * activity's live video capture fragment reference is non-null.
 */
package com.obnevex.vizmato.activity;

import android.os.Handler;

class DZVideoEditingActivity$19 implements Runnable {
    final DZVideoEditingActivity activity;
    final Handler handler;

    DZVideoEditingActivity$19(DZVideoEditingActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        // When the fragment is null, nothing is removed, so any pending post of this runnable
        // stays queued.
        if (this.activity.mLiveVideoCaptureFragment != null) {
            this.handler.removeCallbacks(this);
        }
    }
}
