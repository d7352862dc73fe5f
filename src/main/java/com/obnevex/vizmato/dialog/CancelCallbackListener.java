/*
 * Cancel listener that calls the ConfirmCallback's onPositiveClicked when the dialog is cancelled;
 * with a null callback, a cancel triggers nothing here.
 */
package com.obnevex.vizmato.dialog;

import android.content.DialogInterface;

final class CancelCallbackListener implements DialogInterface.OnCancelListener{

    final ConfirmCallback callback;

    CancelCallbackListener(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(callback != null)
            callback.onPositiveClicked();
    }

}
