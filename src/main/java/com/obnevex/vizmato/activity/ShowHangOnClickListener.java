/*
 * Click handler that only shows a short "Hang on..." toast, using the edit activity's base
 * context.
 */
package com.obnevex.vizmato.activity;

import android.view.View;
import android.widget.Toast;

class ShowHangOnClickListener implements View.OnClickListener {
final DZEditActivity activity;

ShowHangOnClickListener(DZEditActivity activity) {
    this.activity = activity;
}

public void onClick(View v) {
    Toast.makeText(activity.getBaseContext(),
            "Hang on...", Toast.LENGTH_SHORT).show();
}
}
