/*
 * Relays the exporter's start, finish and error callbacks to the UI thread, posting a separate
 * runnable built with this listener for each one.
 */
package com.obnevex.vizmato_framework.test;

import android.app.ProgressDialog;

import com.obnevex.vizmato_framework.player.ExportCallback;

class ExportProgressListener implements ExportCallback {
    final SaveExportListener saveListener;
    ProgressDialog progressDialog;

    ExportProgressListener(SaveExportListener saveListener) {
        this.saveListener = saveListener;
    }

    @Override
    public void onStart() {
        // runOnUiThread lets the posted work touch views whichever thread the callback arrives on.
        saveListener.activity.runOnUiThread(new ShowProgressRunnable(this));
    }

    @Override
    public void onFinish() {
        saveListener.activity.runOnUiThread(new DismissProgressRunnable(this));
    }

    @Override
    public void onError() {
        saveListener.activity.runOnUiThread(new ShowErrorRunnable(this));
    }
}
