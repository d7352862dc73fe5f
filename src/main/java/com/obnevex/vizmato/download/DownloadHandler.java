package com.obnevex.vizmato.download;

import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato_framework.resources.DownloadItem;

import java.util.HashMap;

/**
 * Runs the downloads of on-demand flavour resources, one per flavour id, the per-flavour twin of
 * DownloadQueue: the shared progress map gets the percent before the listener hears of it. Failure
 * reasons are those of S3TransferListener (-2 failed, -4 cancelled).
 */
public class DownloadHandler {

    static final int FAILED = -2;
    static final int CANCELLED = -4;

    /** What one flavour's download reports, on the main thread. */
    public interface DownloadListener {
        void onStarted(int flavourId);

        void onUpdated(int flavourId);

        void onCompleted(int flavourId);

        void onFailed(int reason, int flavourId);
    }

    private DownloadListener listener;
    private HashMap<Integer, Integer> progressList = new HashMap<>();
    private final HashMap<Integer, UrlDownloader> downloads = new HashMap<>();

    public DownloadHandler(DownloadListener listener) {
        this.listener = listener;
    }

    public void setProgressList(HashMap<Integer, Integer> progressList) {
        this.progressList = progressList;
    }

    /** An id already downloading is left alone. */
    public void startDownload(DownloadItem item, final int flavourId) {
        if (downloads.containsKey(flavourId)) return;
        UrlDownloader downloader = new UrlDownloader();
        downloader.setListener(new com.obnevex.vizmato.download.DownloadListener() {
            @Override
            public void onDownloadSucceeded(String downloadedContent) {
                if (downloads.remove(flavourId) == null || listener == null) return;
                progressList.put(flavourId, 100);
                listener.onUpdated(flavourId);
                listener.onCompleted(flavourId);
            }

            @Override
            public void onDownloadFailed() {
                if (downloads.remove(flavourId) == null || listener == null) return;
                listener.onFailed(FAILED, flavourId);
            }
        });
        downloads.put(flavourId, downloader);
        progressList.put(flavourId, 0);
        listener.onStarted(flavourId);
        downloader.execute(AppUtils.serverUrl(item.getUrl()), item.getDestination());
    }

    public boolean isDownloading(int flavourId) {
        return downloads.containsKey(flavourId);
    }

    /** Started and not yet ended. */
    public boolean isActive(int flavourId) {
        return downloads.containsKey(flavourId) && !downloads.get(flavourId).isCancelled();
    }

    public void cancel(int flavourId) {
        UrlDownloader downloader = downloads.remove(flavourId);
        if (downloader == null) return;
        downloader.cancel(true);
        listener.onFailed(CANCELLED, flavourId);
    }

    /** Stops every download; nothing is reported any more. */
    public void release() {
        listener = null;
        for (UrlDownloader downloader : downloads.values()) {
            downloader.cancel(true);
        }
        downloads.clear();
    }
}
