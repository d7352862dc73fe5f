package com.obnevex.vizmato.track;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Decodes image files off the main thread and keeps the bitmaps. loadBitmap answers from what is
 * loaded; a path not loaded yet is decoded in the background and reported to the listener.
 */
public class ThumbnailLoader {
    private final ThumbnailListener listener;
    private final HashMap<String, Bitmap> bitmaps = new HashMap<>();
    private final HashSet<String> loading = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ThumbnailLoader(ThumbnailListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the bitmap for path, or null while it is still loading (or could not be decoded).
     */
    public Bitmap loadBitmap(final String path) {
        Bitmap bitmap = bitmaps.get(path);
        if (bitmap == null && path != null && loading.add(path)) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap decoded = BitmapFactory.decodeFile(path);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (decoded != null) {
                                bitmaps.put(path, decoded);
                            }
                            listener.onThumbnailReceived(decoded, path);
                        }
                    });
                }
            });
        }
        return bitmap;
    }
}
