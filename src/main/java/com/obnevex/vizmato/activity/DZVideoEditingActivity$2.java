package com.obnevex.vizmato.activity;

import android.view.View;

/**
 * Runnable that removes the filter root from layout entirely, freeing its space.
 */
class DZVideoEditingActivity$2 implements Runnable {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$2(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mFilterRootLayout.setVisibility(View.GONE);
    }
}
