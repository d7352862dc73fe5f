package com.obnevex.vizmato.activity;

import android.animation.Animator;
import android.view.View;

import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmatp.R;

/**
 * Listener for the fade that opens the portrait filter panel.
 */
class DZVideoEditingActivity$13 implements Animator.AnimatorListener {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$13(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Panel and hidden nob start visible at alpha 0 so the fade runs from transparent.
        this.activity.mFilterPortraitParent.setVisibility(View.VISIBLE);
        this.activity.mFilterPortraitParent.setAlpha(0.0f);
        this.activity.nobHidden.setVisibility(View.VISIBLE);
        this.activity.nobHidden.setAlpha(0.0f);
        // The flag and border colour change at the start, not when the fade ends.
        this.activity.mInstantActionOpen = true;
        this.activity.findViewById(R.id.border2).setBackgroundColor(AppUtils.getColor(this.activity.getBaseContext(), R.color.color_background_nob));
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The active nob hides only once the panel has faded in.
        this.activity.nobActive.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
