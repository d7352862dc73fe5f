/*
 * Click handler for the player surface that shows a short "Hang on..." toast, using the activity
 * it reaches through the coach-mark runnable that installs it.
 */
package com.obnevex.vizmato.activity;

import android.view.View;
import android.widget.Toast;

class PlayerSurfaceHangOnClickListener implements View.OnClickListener {
final ShowPlayerCoachMarkRunnable runnable;

PlayerSurfaceHangOnClickListener(ShowPlayerCoachMarkRunnable runnable) {
    this.runnable = runnable;
}

public void onClick(View v) {
    Toast.makeText(runnable.activity.getBaseContext(),
            "Hang on...", Toast.LENGTH_SHORT).show();
}
}
