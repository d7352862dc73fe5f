/*
 * Posted runnable that hides the purchase call-to-action; 8 is View.GONE.
 */
package com.obnevex.vizmato.activity;

class DZVideoEditingActivity$24 implements Runnable {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$24(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mPurchaseCTA.setVisibility(8);
    }
}
