/*
 * Builds confirm and alert dialogs in one dialog style. Every dialog has an OK button and an
 * OnShowListener, and in confirm dialogs OK goes to the caller's ConfirmCallback. The confirm
 * overloads funnel into build, which creates the dialog without showing it, so the overload that
 * takes cancelCallback can attach a cancel listener before show().
 */
package com.obnevex.vizmato.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.obnevex.vizmatp.R;

/**
 * Confirm and alert dialogs, built from the listeners of this package.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    public static AlertDialog showConfirmDialog(Activity activity, int messageRes, ConfirmCallback callback) {
        return showConfirmDialog(activity, activity.getString(messageRes), callback);
    }

    public static AlertDialog showConfirmDialog(Activity activity, String message, ConfirmCallback callback) {
        // Untitled, with a cancel button labelled R.string.cancel.
        return showConfirmDialog(activity, null, message, R.string.cancel, callback);
    }

    /** As showConfirmDialog(Activity, int, ConfirmCallback); cancelCallback runs when it is cancelled. */
    public static AlertDialog showConfirmDialog(Activity activity, int messageRes, ConfirmCallback callback,
                                                ConfirmCallback cancelCallback) {
        AlertDialog dialog = build(activity, null, activity.getString(messageRes), R.string.cancel, callback);
        // Set before show(), so the listener is in place for the whole time the dialog is visible.
        dialog.setOnCancelListener(new CancelCallbackListener(cancelCallback));
        dialog.show();
        return dialog;
    }

    /**
     * OK runs the callback. negativeRes labels a cancel button; -1 leaves it out.
     */
    public static AlertDialog showConfirmDialog(Activity activity, String title, String message, int negativeRes,
                                                ConfirmCallback callback) {
        AlertDialog dialog = build(activity, title, message, negativeRes, callback);
        dialog.show();
        return dialog;
    }

    /** An information alert with an OK button. */
    public static AlertDialog showAlert(Activity activity, String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.SaveChangesDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DismissButtonListener())
                .create();
        // An OnShowListener runs once the dialog is shown and its buttons exist.
        dialog.setOnShowListener(new PositiveButtonColorListener(activity));
        dialog.show();
        return dialog;
    }

    private static AlertDialog build(Activity activity, String title, String message, int negativeRes,
                                     ConfirmCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.SaveChangesDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new ConfirmButtonListener(callback));
        // With -1 the dialog has only its OK button.
        if (negativeRes != -1) {
            builder.setNegativeButton(negativeRes, new CancelButtonListener());
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new PositiveButtonColorListener(activity));
        return dialog;
    }
}
