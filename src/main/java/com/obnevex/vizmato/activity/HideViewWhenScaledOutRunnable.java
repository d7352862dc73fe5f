/*
 * Runnable that sets the given view to GONE when the end scale is exactly zero, and otherwise
 * leaves the view untouched.
 */
package com.obnevex.vizmato.activity;

import android.view.View;

class HideViewWhenScaledOutRunnable implements Runnable {
final float endScale;
final DZEditActivity activity;
final View animView;

HideViewWhenScaledOutRunnable(DZEditActivity activity, float endScale, View animView) {
    this.activity = activity;
    this.endScale = endScale;
    this.animView = animView;
}

public void run() {
    // This is an exact float comparison, so 0.0f hides the view while 0.01f does not.
    if(endScale==0) {
        animView.setVisibility(View.GONE);
    }
}
}
