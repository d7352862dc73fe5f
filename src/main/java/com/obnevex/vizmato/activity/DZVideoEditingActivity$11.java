package com.obnevex.vizmato.activity;

import android.animation.Animator;
import android.view.View;

/**
 * Listener for the fade that reveals the landscape filter panel.
 */
class DZVideoEditingActivity$11 implements Animator.AnimatorListener {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$11(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Made visible at alpha 0 first so the fade starts from transparent rather than flashing
        // in.
        this.activity.mFilterLandscapeParent.setVisibility(View.VISIBLE);
        this.activity.mFilterLandscapeParent.setAlpha(0.0f);
        this.activity.mNobHiddenLandscape.setVisibility(View.VISIBLE);
        this.activity.mNobHiddenLandscape.setAlpha(0.0f);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The active nob hides only after the fade, so one nob is always on screen.
        this.activity.mNobActiveLandscape.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
