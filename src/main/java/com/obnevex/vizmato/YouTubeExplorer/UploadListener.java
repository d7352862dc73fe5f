/*
 * Callbacks for an upload's lifecycle; the start and progress callbacks may throw IOException to
 * their caller.
 */
package com.obnevex.vizmato.YouTubeExplorer;

import java.io.IOException;

public interface UploadListener {
    void onUploadStarted() throws IOException;
    void onProgress(int value) throws IOException;
    void onProcessingProgress(int value) throws IOException;
    void onUploadComplete();
    void onError(String error);
}
