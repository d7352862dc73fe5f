/*
 * Gesture detector bound to the activity: swiping up pops up the instant effect layout, swiping
 * down hides it, a single tap toggles the filter layout, and left or right swipes are ignored.
 */
package com.obnevex.vizmato.activity;

import android.content.Context;

import com.obnevex.vizmato.customui.SwipeGestureDetector;

class DZVideoEditingActivity$22 extends SwipeGestureDetector {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$22(DZVideoEditingActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSwipeRight() {
    }

    @Override
    public void onSwipeLeft() {
    }

    @Override
    public void onSwipeTop() {
        this.activity.popupInstantEffectLayout();
    }

    @Override
    public void onSwipeBottom() {
        this.activity.hideInstantEffectLayout();
    }

    @Override
    public void singleTap() {
        this.activity.closeOrOpenFilteRLayout();
    }
}
