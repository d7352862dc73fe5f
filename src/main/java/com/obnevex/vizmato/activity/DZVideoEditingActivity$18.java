package com.obnevex.vizmato.activity;

/**
 * Runnable that prepares the root view and then refreshes it, in that order.
 */
class DZVideoEditingActivity$18 implements Runnable {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$18(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mRootView.prepare();
        this.activity.mRootView.refresh();
    }
}
