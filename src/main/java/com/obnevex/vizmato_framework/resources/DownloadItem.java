package com.obnevex.vizmato_framework.resources;

/**
 * One on-demand resource to fetch: its URL and the local file it is saved to.
 */
public class DownloadItem {
    private final String url;
    private final String destination;

    public DownloadItem(String url, String destination) {
        this.url = url;
        this.destination = destination;
    }

    public String getUrl() {
        return url;
    }

    public String getDestination() {
        return destination;
    }
}
