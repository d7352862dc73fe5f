/*
 * Listener for the activity's circular reveal animation. When direction is true, the reveal is an
 * entry: it notifies the live capture fragment when the animation ends. When direction is false,
 * it is an exit: the fragment is told when the animation starts, and at the end the root view is
 * hidden and the activity finishes.
 */
package com.obnevex.vizmato.activity;

import android.animation.Animator;
import android.view.View;

class DZVideoEditingActivity$31 implements Animator.AnimatorListener {
    final DZVideoEditingActivity activity;
    final boolean direction;

    DZVideoEditingActivity$31(DZVideoEditingActivity activity, boolean direction) {
        this.activity = activity;
        this.direction = direction;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (!this.direction) {
            this.activity.mLiveVideoCaptureFragment.onExitStarted();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Listeners are removed and the shared reference is cleared, so a later reveal can be
        // created and this one is not reused.
        if (this.activity.circularReveal != null) {
            this.activity.circularReveal.removeAllListeners();
            this.activity.circularReveal = null;
        }
        if (this.direction) {
            this.activity.mLiveVideoCaptureFragment.onEnterAnimationEnd();
            return;
        }
        this.activity.mRootView.setVisibility(View.INVISIBLE);
        this.activity.finish();
        // Zero for both animations suppresses the window transition, because the reveal has
        // already animated the exit.
        this.activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancelled reveal only clears the reference; neither the entry notification nor the
        // finish runs.
        if (this.activity.circularReveal != null) {
            this.activity.circularReveal.removeAllListeners();
            this.activity.circularReveal = null;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
