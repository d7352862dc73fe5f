package com.obnevex.vizmato.activity;

/**
 * Runnable that fades the top bar to fully opaque over 150 ms.
 */
class DZVideoEditingActivity$20 implements Runnable {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$20(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mTopRootLayout.animate().alpha(1.0f).setDuration(150).start();
    }
}
