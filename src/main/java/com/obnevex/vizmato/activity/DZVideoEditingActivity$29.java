package com.obnevex.vizmato.activity;

import android.view.View;

/**
 * Toolbar click that runs the normal back handling.
 */
class DZVideoEditingActivity$29 implements View.OnClickListener {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$29(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
