/*
 * On click, creates a new exporter from the player, keeps it on the activity, and exports to
 * savedExport.mp4 at the external storage root, reporting through ExportProgressListener.
 */
package com.obnevex.vizmato_framework.test;

import android.os.Environment;
import android.view.View;

class SaveExportListener implements View.OnClickListener {
    final VZTestEditActivity activity;

    SaveExportListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exporter = activity.player.createExporter();
        String outputPath = Environment.getExternalStorageDirectory() + "/savedExport.mp4";
        activity.exporter.export(outputPath, new ExportProgressListener(this));
    }
}
