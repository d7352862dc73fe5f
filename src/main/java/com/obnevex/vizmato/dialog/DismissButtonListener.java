/*
 * Button handler that dismisses the dialog without cancelling it, so no cancel listener runs.
 */
package com.obnevex.vizmato.dialog;

import android.content.DialogInterface;

final class DismissButtonListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
