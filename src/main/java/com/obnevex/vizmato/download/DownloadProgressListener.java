/*
 * Callbacks a download reports through, keyed by the request's progress id.
 */
package com.obnevex.vizmato.download;

public interface DownloadProgressListener {

    void onProgress(int id);

    void onProgressById(int perc, int id);

    void onFinished(int id);

    void onFinishedById( int status, int id);

}
