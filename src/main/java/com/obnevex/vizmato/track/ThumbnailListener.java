package com.obnevex.vizmato.track;

import android.graphics.Bitmap;

public interface ThumbnailListener {
    /**
     * Called on the main thread once the bitmap for path is decoded; thumbnail is null when the
     * file could not be decoded.
     */
    void onThumbnailReceived(Bitmap thumbnail, String path);
}
