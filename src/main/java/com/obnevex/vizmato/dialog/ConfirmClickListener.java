/*
 * Click handler that passes any button press on to the callback's onPositiveClicked, ignoring
 * which button it was; with a null callback the click does nothing here.
 */
package com.obnevex.vizmato.dialog;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener{

    final ConfirmCallback callback;

    ConfirmClickListener(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(callback != null)
            callback.onPositiveClicked();
    }
}
