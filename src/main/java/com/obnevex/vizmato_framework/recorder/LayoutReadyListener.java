/*
 * Waits for the first global layout in which the preview view has a non-zero width and height. It
 * then applies the display orientation and unregisters itself, so sizing happens once per
 * listener.
 */
package com.obnevex.vizmato_framework.recorder;

import android.view.ViewTreeObserver;

class LayoutReadyListener
        implements ViewTreeObserver.OnGlobalLayoutListener {
    final RecorderFragment fragment;

    LayoutReadyListener(RecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (fragment.previewView != null && fragment.previewView.getWidth() > 0 && fragment.previewView.getHeight() > 0) {
            fragment.applyDisplayOrientation();
            fragment.previewView.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this);
        }
    }
}
