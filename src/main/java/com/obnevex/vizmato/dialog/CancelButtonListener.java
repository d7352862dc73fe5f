/*
 * Button click handler that cancels its dialog, so any registered cancel listener runs before
 * dismissal.
 */
package com.obnevex.vizmato.dialog;

import android.content.DialogInterface;

final class CancelButtonListener implements DialogInterface.OnClickListener {

    CancelButtonListener(){
        // DO NOTHING
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
