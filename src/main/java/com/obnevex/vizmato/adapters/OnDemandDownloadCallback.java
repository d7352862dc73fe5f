package com.obnevex.vizmato.adapters;

import com.obnevex.vizmato_framework.resources.DownloadItem;

/**
 * Runs the downloads of on-demand flavour resources for a grid; the host screen implements it.
 */
public interface OnDemandDownloadCallback {
    void onStartDownload(DownloadItem item, int flavourId);

    boolean isDownloading(int flavourId);

    void cancelDownload(int flavourId);

    boolean isActiveDownload(int flavourId);
}
