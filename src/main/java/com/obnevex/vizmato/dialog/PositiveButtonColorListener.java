/*
 * Show listener that sets the positive button's text colour from a colour resource once the dialog
 * is on screen, resolving the colour through the stored context.
 */
package com.obnevex.vizmato.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.obnevex.vizmatp.R;

final class PositiveButtonColorListener implements DialogInterface.OnShowListener {

    final Context context;

    PositiveButtonColorListener(Context context) {
        this.context = context;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The cast requires a support-library AlertDialog; any other DialogInterface throws
        // ClassCastException.
        AlertDialog alertDialog = (AlertDialog) dialog;
        // AlertDialog buttons exist only after the dialog is created, which is why this is done in
        // onShow rather than while building it.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(context, R.color.save_changes_dialog_button_text_positive_color));
    }
}
