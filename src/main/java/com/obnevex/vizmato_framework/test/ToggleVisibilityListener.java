/*
 * Shows or hides one view on each click.
 */
package com.obnevex.vizmato_framework.test;

import android.view.View;

class ToggleVisibilityListener implements View.OnClickListener {

    final VZTestEditActivity activity;
    final View toggledView;

    ToggleVisibilityListener(VZTestEditActivity activity, View toggledView) {
        this.activity = activity;
        this.toggledView = toggledView;
    }

    @Override
    public void onClick(View v) {
        // Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE; hiding uses GONE, so
        // the view also gives up its layout space.
        if (toggledView.getVisibility() == View.VISIBLE) {
            toggledView.setVisibility(View.GONE);
        } else {
            toggledView.setVisibility(View.VISIBLE);
        }
    }
}
