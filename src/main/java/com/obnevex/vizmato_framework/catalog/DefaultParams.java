package com.obnevex.vizmato_framework.catalog;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Default parameters of the framework's players and pipelines.
 */
public class DefaultParams {

    private DefaultParams() {
    }

    /** The parameters of a pipeline with no flavour: flavour 0, video effect 500 (pass-through). */
    public static HashMap<String, Object> getDefaults() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("FLAVOUR_ID", 0);
        params.put("FILTER_VIDEO_EFFECT", 500);
        return params;
    }

    /**
     * The length of a media file in milliseconds, 0 when it cannot be read.
     */
    public static long getMediaDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
