package com.obnevex.vizmato_framework.test;

import android.widget.Toast;

/**
 * Closes the export's progress dialog and tells that the export failed.
 */
class ShowErrorRunnable implements Runnable {
    final ExportProgressListener listener;

    ShowErrorRunnable(ExportProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.progressDialog != null) {
            listener.progressDialog.dismiss();
        }
        Toast.makeText(listener.saveListener.activity, "Export failed", Toast.LENGTH_SHORT).show();
    }
}
