/*
 * Show listener that applies the positive-button text colour resource to the dialog's positive
 * button at display time, using the context given at construction.
 */
package com.obnevex.vizmato.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.obnevex.vizmatp.R;

final class PositiveButtonTintListener implements DialogInterface.OnShowListener {

    final Context context;

    PositiveButtonTintListener(Context context) {
        this.context = context;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Only a support-library AlertDialog works here; another DialogInterface type fails the
        // cast with ClassCastException.
        AlertDialog alertDialog = (AlertDialog) dialog;
        // getButton returns the button only once the dialog has been created, so the colour is
        // applied in onShow rather than up front.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(context, R.color.save_changes_dialog_button_text_positive_color));
    }
}
