/*
 * Button handler that first dismisses the dialog and then calls the callback's onPositiveClicked,
 * if a callback was supplied; a null callback only dismisses.
 */
package com.obnevex.vizmato.dialog;

import android.content.DialogInterface;

final class ConfirmAndDismissListener implements DialogInterface.OnClickListener {

    final ConfirmCallback callback;

    ConfirmAndDismissListener(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if(callback != null)
            callback.onPositiveClicked();
    }

}
