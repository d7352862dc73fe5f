package com.obnevex.vizmato_framework.test;

import android.widget.Toast;

/**
 * Closes the export's progress dialog and tells that the movie is saved.
 */
class DismissProgressRunnable implements Runnable {
    final ExportProgressListener listener;

    DismissProgressRunnable(ExportProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.progressDialog != null) {
            listener.progressDialog.dismiss();
        }
        Toast.makeText(listener.saveListener.activity, "Saved", Toast.LENGTH_SHORT).show();
    }
}
