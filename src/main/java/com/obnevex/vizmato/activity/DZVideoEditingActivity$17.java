package com.obnevex.vizmato.activity;

/**
 * Runnable that refreshes the instant action list when posted.
 */
class DZVideoEditingActivity$17 implements Runnable {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$17(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mIAAdapter.notifyDataSetChanged();
    }
}
