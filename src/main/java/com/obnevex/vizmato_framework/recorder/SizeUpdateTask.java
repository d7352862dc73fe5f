/*
 * Posted by applyDisplayOrientation. It passes the preview view's width and height, read when the
 * task runs, together with the portrait flag to the controller, and is skipped once the controller
 * is released.
 */
package com.obnevex.vizmato_framework.recorder;

class SizeUpdateTask implements Runnable {

    final RecorderFragment fragment;
    final boolean portrait;

    SizeUpdateTask(RecorderFragment fragment, boolean portrait) {
        this.fragment = fragment;
        this.portrait = portrait;
    }

    @Override
    public void run() {

        int width = fragment.previewView.getWidth();
        int height = fragment.previewView.getHeight();

        if (fragment.controller != null) {
            fragment.controller.setPreviewSize(width, height, portrait);
        }
    }

}
