package com.obnevex.vizmato.activity;

import android.animation.Animator;
import android.view.View;

import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmatp.R;

/**
 * Listener for the fade that closes the portrait filter panel.
 */
class DZVideoEditingActivity$14 implements Animator.AnimatorListener {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$14(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The flag clears at the start, while the panel is still fading out.
        this.activity.mInstantActionOpen = false;
        this.activity.nobActive.setVisibility(View.VISIBLE);
        this.activity.nobActive.setAlpha(0.0f);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Panel, border colour and hidden nob are restored only after the fade finishes.
        this.activity.mFilterPortraitParent.setVisibility(View.INVISIBLE);
        this.activity.findViewById(R.id.border2).setBackgroundColor(AppUtils.getColor(this.activity.getBaseContext(), R.color.color_drawer_record));
        this.activity.nobHidden.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
