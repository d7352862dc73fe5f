/*
 * Posted runnable that restores the purchase call-to-action to its saved Y position and then shows
 * it.
 */
package com.obnevex.vizmato.activity;

class DZVideoEditingActivity$25 implements Runnable {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$25(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mPurchaseCTA.setY(this.activity.mPurchaseY);
        this.activity.mPurchaseCTA.setVisibility(0);
    }
}
