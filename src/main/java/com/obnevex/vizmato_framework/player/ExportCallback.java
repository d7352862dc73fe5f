package com.obnevex.vizmato_framework.player;

/**
 * Hears an export; called off the UI thread.
 */
public interface ExportCallback {
    void onStart();

    void onFinish();

    void onError();
}
