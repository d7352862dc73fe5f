package com.obnevex.vizmato.activity;

import android.animation.Animator;
import android.view.View;

/**
 * Listener for the fade that hides the landscape filter panel.
 */
class DZVideoEditingActivity$12 implements Animator.AnimatorListener {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$12(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The active nob appears at alpha 0 at the start, ready to fade in.
        this.activity.mNobActiveLandscape.setVisibility(View.VISIBLE);
        this.activity.mNobActiveLandscape.setAlpha(0.0f);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Panel and hidden nob go invisible only at the end, after the fade-out.
        this.activity.mFilterLandscapeParent.setVisibility(View.INVISIBLE);
        this.activity.mNobHiddenLandscape.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
