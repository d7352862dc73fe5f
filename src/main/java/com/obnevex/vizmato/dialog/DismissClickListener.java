package com.obnevex.vizmato.dialog;

import android.content.DialogInterface;

/**
 * Button handler that dismisses the dialog directly, bypassing any cancel listener.
 */
final class DismissClickListener implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
