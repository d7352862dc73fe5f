/*
 * Dismiss listener that calls onPositiveClicked whenever the dialog closes, however it was closed;
 * the callback must not be null, as it is called without a check.
 */
package com.obnevex.vizmato.dialog;

import android.content.DialogInterface;

final class DismissCallbackListener implements DialogInterface.OnDismissListener{

    final ConfirmCallback callback;

    DismissCallbackListener(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        callback.onPositiveClicked();
    }

}
