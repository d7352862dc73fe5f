package com.obnevex.vizmato.activity;

/**
 * Runnable that runs the activity's back handling when posted.
 */
class DZVideoEditingActivity$16 implements Runnable {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$16(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.handleBackPressed();
    }
}
