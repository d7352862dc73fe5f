/*
 * Click handler that forwards a press of any button to onPositiveClicked, leaving the dialog's own
 * state alone; it does nothing when constructed with a null callback.
 */
package com.obnevex.vizmato.dialog;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {

    final ConfirmCallback callback;

    ConfirmDialogListener(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(callback != null)
            callback.onPositiveClicked();
    }

}
