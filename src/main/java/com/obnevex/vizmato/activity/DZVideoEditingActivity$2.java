package com.obnevex.vizmato.activity;

/**
 * Runnable that removes the filter root from layout entirely, freeing its space.
 */
class DZVideoEditingActivity$2 implements Runnable {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$2(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mFilterRootLayout.setVisibility(8);
    }
}
