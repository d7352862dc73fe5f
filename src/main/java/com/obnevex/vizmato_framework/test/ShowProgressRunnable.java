/*
 * Opens an indeterminate progress dialog with no title over the export's activity and stores it in
 * the listener, where the dismissing runnables look for it.
 */
package com.obnevex.vizmato_framework.test;

import android.app.ProgressDialog;

/**
 * Shows the export's progress dialog.
 */
class ShowProgressRunnable implements Runnable {
    final ExportProgressListener listener;

    ShowProgressRunnable(ExportProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.progressDialog = ProgressDialog.show(listener.saveListener.activity, null, "Exporting...", true);
    }
}
