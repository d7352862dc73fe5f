/*
 * Touch listener that lets the user drag the landscape filter panel sideways by changing its
 * FrameLayout left margin. The panel is clamped so it stays inside its parent's width.
 */
package com.obnevex.vizmato.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

// Drags the landscape filter panel horizontally, kept inside its parent.
class DZVideoEditingActivity$27 implements View.OnTouchListener {
    /**
     * Distance between the finger's raw X and the panel's left margin, captured on ACTION_DOWN. It
     * keeps the grab point under the finger instead of snapping the panel's edge to it.
     */
    private int mXDelta;
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$27(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        FrameLayout.LayoutParams lParams;
        // Parent width is re-read on each event, so the bound follows layout changes.
        int maxXPos = ((View) this.activity.mFilterLandscapeParent.getParent()).getWidth();
        int X = (int) event.getRawX();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lParams = (FrameLayout.LayoutParams) this.activity.mFilterLandscapeParent.getLayoutParams();
                this.mXDelta = X - lParams.leftMargin;
                view.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setPressed(false);
                break;
            case MotionEvent.ACTION_MOVE:
                lParams = (FrameLayout.LayoutParams) this.activity.mFilterLandscapeParent.getLayoutParams();
                int newPos = X - this.mXDelta;
                // Clamping example: with a parent 1200 wide and a panel 300 wide, a raw position
                // of 1000 becomes 900, and -50 becomes 0. A panel wider than its parent ends with
                // a negative margin, because the upper clamp is applied last.
                if (newPos < 0) {
                    newPos = 0;
                }
                if (newPos > maxXPos - this.activity.mFilterLandscapeParent.getWidth()) {
                    newPos = maxXPos - this.activity.mFilterLandscapeParent.getWidth();
                }
                lParams.leftMargin = newPos;
                this.activity.mFilterLandscapeParent.setLayoutParams(lParams);
                break;
        }
        this.activity.mFilterLandscapeParent.invalidate();
        // Consuming all events, ACTION_DOWN included, is required to keep receiving the drag's
        // MOVE and UP events.
        return true;
    }
}
