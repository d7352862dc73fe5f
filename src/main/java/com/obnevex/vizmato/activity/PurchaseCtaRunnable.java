/*
 * Runnable that shows or hides the activity's purchase call-to-action view. Showing sets its text
 * and vertical position, makes it visible and requests a layout; hiding only sets it to GONE.
 */
package com.obnevex.vizmato.activity;

import android.view.View;

class PurchaseCtaRunnable implements Runnable {
final boolean show;
final DZEditActivity activity;
final String text;
final float yPosition;

PurchaseCtaRunnable(DZEditActivity activity, boolean show, String text, float y) {
    this.activity = activity;
    this.show = show;
    this.text = text;
    this.yPosition = y;
}

public void run() {
    if(show) {
        activity.mPurchaseCTA.setText(text);
        activity.mPurchaseCTA.setY(yPosition);
        activity.mPurchaseCTA.setVisibility(View.VISIBLE);
        // Asks for a layout pass after the new text and Y position are set.
        activity.mPurchaseCTA.requestLayout();
    }
    else
        activity.mPurchaseCTA.setVisibility(View.GONE);
}
}
