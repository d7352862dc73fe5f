/*
 * Same gesture mapping as the other detector in this activity: up shows and down hides the instant
 * effect layout. Single taps and horizontal swipes are deliberately left empty here.
 */
package com.obnevex.vizmato.activity;

import android.content.Context;

import com.obnevex.vizmato.customui.SwipeGestureDetector;

class DZVideoEditingActivity$23 extends SwipeGestureDetector {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$23(DZVideoEditingActivity activity, Context context) {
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
    }
}
