package com.obnevex.vizmato.activity;

/**
 * Exit sequence: the fragment is prepared and told exit began, then the reveal plays out.
 */
class DZVideoEditingActivity$28 implements Runnable {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$28(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mLiveVideoCaptureFragment.prepareForExit();
        this.activity.mLiveVideoCaptureFragment.onExitStarted();
        this.activity.circularRevealActivity(false);
    }
}
