/*
 * Lazily creates a single shared ContentSource on first request and returns that same object
 * afterwards.
 */
package com.obnevex.vizmato_framework.content;

/**
 * The one ContentSource of the app.
 */
public final class ContentSourceProvider {
    private static ContentSource instance;

    private ContentSourceProvider() {
    }

    /**
     * Synchronized so that concurrent first calls cannot each build their own ContentSource.
     */
    public static synchronized ContentSource getInstance() {
        if (instance == null) {
            instance = new ContentSource();
        }
        return instance;
    }
}
