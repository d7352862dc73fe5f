/*
 * Turns state changes from the Google API client's resumable media upload into callbacks on the
 * listener that YouTubeUploader holds statically. When initiation completes it raises
 * onUploadStarted, and media progress or completion raises onProgress with a whole percentage. The
 * other states are only logged. The listener is read fresh and null-checked on every event,
 * because YouTubeUploader.notifyError can clear it while an upload is still running.
 */
package com.obnevex.vizmato.YouTubeExplorer;

import android.util.Log;

import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

import java.io.IOException;

class UploadProgressListener implements MediaHttpUploaderProgressListener {

    final YouTubeUploader owner;

    UploadProgressListener(YouTubeUploader activity){
        owner = activity;
    }

    @Override
    public void progressChanged(com.google.api.client.googleapis.media.MediaHttpUploader uploader)throws
            IOException {
        switch (uploader.getUploadState()) {
            case INITIATION_STARTED:
                Log.d(YouTubeUploader.TAG, "INITIATION_STARTED");
                break;
            case INITIATION_COMPLETE:
                Log.d(YouTubeUploader.TAG, "INITIATION_COMPLETE");
                if (YouTubeUploader.listener != null) {
                    YouTubeUploader.listener.onUploadStarted();
                }
                break;
            case MEDIA_IN_PROGRESS:
                // getProgress is a fraction from 0 to 1; multiplied by 100 and truncated by the
                // cast, 0.427 becomes 42.
                Log.d(YouTubeUploader.TAG, "MEDIA_IN_PROGRESS" + (int) (100 * uploader.getProgress()));

                if (YouTubeUploader.listener != null) {
                    YouTubeUploader.listener.onProgress((int) (100 * uploader.getProgress()));
                }
                break;
            case MEDIA_COMPLETE:
                if (YouTubeUploader.listener != null) {
                    YouTubeUploader.listener.onProgress((int) (100 * uploader.getProgress()));
                }

                Log.d(YouTubeUploader.TAG, "MEDIA_COMPLETE");
                break;
            case NOT_STARTED:
                Log.d(YouTubeUploader.TAG, "NOT_STARTED");
                break;
        }
    }
}
