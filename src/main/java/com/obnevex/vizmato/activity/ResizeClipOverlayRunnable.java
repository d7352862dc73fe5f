/*
 * Runnable that sizes the clip-cut overlay to the activity's current player width and height by
 * rewriting its FrameLayout layout params.
 */
package com.obnevex.vizmato.activity;

import android.widget.FrameLayout;

class ResizeClipOverlayRunnable implements Runnable {
final DZEditActivity activity;

ResizeClipOverlayRunnable(DZEditActivity activity) {
    this.activity = activity;
}

public void run() {
    // The cast only succeeds if the overlay's layout params are FrameLayout.LayoutParams.
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.mClipCutOverlay.getLayoutParams();
    params.width = activity.mPlayerWidth;
    params.height = activity.mPlayerHeight;
    activity.mClipCutOverlay.setLayoutParams(params);
}
}
