/*
 * Click handler for any dialog button that cancels the dialog, so its cancel listener also runs.
 */
package com.obnevex.vizmato.dialog;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener{
    CancelClickListener(){
        // DO NOTHING
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
