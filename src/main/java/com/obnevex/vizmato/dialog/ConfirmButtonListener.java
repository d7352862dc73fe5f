/*
 * Button handler that only forwards the click to the callback's onPositiveClicked, without
 * dismissing or cancelling the dialog itself; a null callback makes it do nothing.
 */
package com.obnevex.vizmato.dialog;

import android.content.DialogInterface;

final class ConfirmButtonListener implements DialogInterface.OnClickListener{

    final ConfirmCallback callback;

    ConfirmButtonListener(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(callback != null)
            callback.onPositiveClicked();
    }
}
