/*
 * Writes a 12x8 PNG into a temporary folder and asks ThumbnailLoader for it. The first loadBitmap
 * call returns null at once. The decoded bitmap later reaches the listener on the main looper,
 * together with the requested path. A second request for the same path then returns that very
 * instance.
 */
package com.obnevex.vizmato.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailLoaderTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void decodesInTheBackgroundAndReportsOnTheMainThread() throws Exception {
        File png = new File(folder.getRoot(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final List<Bitmap> received = new ArrayList<>();
        ThumbnailLoader loader = new ThumbnailLoader((thumbnail, path) -> {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            assertEquals(png.getAbsolutePath(), path);
            received.add(thumbnail);
        });

        // Null means no bitmap is at hand yet; the result can only arrive later through the
        // listener.
        assertNull(loader.loadBitmap(png.getAbsolutePath()));
        // Polls at most 250 times at 20 ms each, about 5 s. Each pass idles the main looper so
        // that a result posted to it is delivered, and the loop ends as soon as one bitmap has
        // arrived.
        for (int i = 0; i < 250 && received.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, received.size());
        assertEquals(12, received.get(0).getWidth());
        // assertSame requires the instance already delivered, not a second decode of the file.
        assertSame(received.get(0), loader.loadBitmap(png.getAbsolutePath()));
    }
}
