package com.obnevex.vizmato.activity;

import android.view.View;

class DZVideoEditingActivity$1 implements Runnable {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$1(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mFilterPortraitParent.setVisibility(View.INVISIBLE);
    }
}
