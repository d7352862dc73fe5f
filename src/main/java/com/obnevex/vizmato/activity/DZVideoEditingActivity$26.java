/*
 * Touch listener that lets the user drag the portrait filter panel up and down by changing its
 * FrameLayout top margin. The panel is clamped so it stays inside its parent's height.
 */
package com.obnevex.vizmato.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

// Drags the portrait filter panel vertically, kept inside its parent.
class DZVideoEditingActivity$26 implements View.OnTouchListener {
    /**
     * Distance between the finger's raw Y and the panel's top margin, captured on ACTION_DOWN.
     * Without it, the panel's top would jump to the finger position.
     */
    private int mYDelta;
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$26(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        FrameLayout.LayoutParams lParams;
        // Read on every event, so a parent resize takes effect on the next move.
        int maxYPos = ((View) this.activity.mFilterPortraitParent.getParent()).getHeight();
        int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lParams = (FrameLayout.LayoutParams) this.activity.mFilterPortraitParent.getLayoutParams();
                this.mYDelta = Y - lParams.topMargin;
                view.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setPressed(false);
                break;
            case MotionEvent.ACTION_MOVE:
                lParams = (FrameLayout.LayoutParams) this.activity.mFilterPortraitParent.getLayoutParams();
                int newPos = Y - this.mYDelta;
                // Clamping example: with a parent 1000 high and a panel 200 high, a raw position
                // of 900 becomes 800, and -30 becomes 0. If the panel is taller than the parent,
                // the upper clamp runs last and leaves a negative margin.
                if (newPos < 0) {
                    newPos = 0;
                }
                if (newPos > maxYPos - this.activity.mFilterPortraitParent.getHeight()) {
                    newPos = maxYPos - this.activity.mFilterPortraitParent.getHeight();
                }
                lParams.topMargin = newPos;
                this.activity.mFilterPortraitParent.setLayoutParams(lParams);
                break;
        }
        this.activity.mFilterPortraitParent.invalidate();
        // Returning true consumes every event, including ACTION_DOWN, which is what keeps the MOVE
        // and UP events coming to this listener.
        return true;
    }
}
