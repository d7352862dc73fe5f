/*
 * Receives a UrlDownloader outcome: the in-memory text, or a bare failure.
 */
package com.obnevex.vizmato.download;

public interface DownloadListener {

    void onDownloadSucceeded(String downloadedContent);
    void onDownloadFailed();

}
