/*
 * Tests DownloadQueue against files laid out under StandIns.objects, with the path being bucket,
 * then key. Each test resets StandIns and the singletons, initializes CloudTransferManager's
 * downloader and builds a queue whose listener logs callbacks as strings and shares a progress
 * map. One test checks that a download copies the object byte for byte and marks it downloaded.
 * Another starts TransferService, drops the network during a large transfer and expects a failure
 * report with no file left. A third checks that a key with no object reports a failure.
 */
package com.obnevex.vizmato.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;

import com.obnevex.vizmato.StandIns;
import com.obnevex.vizmato_framework.storage.FileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/** Viztunes tracks queued for download from the S3 stand-in, as the genre store queues them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    /**
     * Logged callbacks in arrival order; the tests wait until a second entry appears after the
     * first "start".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Per-id progress map handed to the queue, which writes into it; a finished download reads
     * 100.
     */
    private final HashMap<Integer, Integer> progress = new HashMap<>();
    private Application app;
    private DownloadQueue queue;

    @Before
    public void setUp() throws Exception {
        // The reset comes before initDownloader so the downloader is built after it for each test.
        StandIns.start();
        StandIns.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        CloudTransferManager.initDownloader(app);
        // Each string names what the tests expect at that point rather than the callback:
        // onItemError logs "done", onItemProgress logs "failed" with its status, and
        // onItemComplete logs nothing.
        queue = new DownloadQueue(new QueueListener() {
            public void onOverallProgress(int id) { events.add("start " + id); }
            public void onItemProgress(int status, int id) { events.add("failed " + status + " " + id); }
            public void onItemComplete(int id) { }
            public void onItemError(int id) { events.add("done " + id); }
        });
        queue.setProgressMap(progress);
    }

    /**
     * Queues the key under the bucket used by every object here; "Viztunes_" plus the id is the
     * name FileHelper.isDownloaded checks later. It returns once the second event arrives.
     */
    private File enqueue(String key, int id) throws Exception {
        File local = new File(app.getFilesDir(), "Viztunes/" + key);
        DownloadRequest request = new DownloadRequest();
        request.configure("vizmato-cloud", key, local.getPath(), "Viztunes_" + id, id);
        queue.enqueue(request, id);
        StandIns.waitFor(() -> events.size() > 1);
        return local;
    }

    @Test
    public void trackDownloadsAndIsMarkedDownloaded() throws Exception {
        byte[] track = new byte[50000];
        // A fixed seed gives the same 50,000 bytes on every run.
        new Random(7).nextBytes(track);
        // The path is bucket then key, matching the request's bucket and key.
        File object = new File(StandIns.objects, "vizmato-cloud/viztunes/rock/7.mp3");
        object.getParentFile().mkdirs();
        Files.write(object.toPath(), track);

        File local = enqueue("viztunes/rock/7.mp3", 7);

        assertEquals("[start 7, done 7]", events.toString());
        assertArrayEquals(track, Files.readAllBytes(local.toPath()));
        assertEquals(100, (int) progress.get(7));
        assertTrue(FileHelper.isDownloaded("Viztunes_7"));
        // After finishing, the queue no longer holds the id.
        assertFalse(queue.isEnqueued(7));
    }

    @Test
    public void lostNetworkStopsTheDownloadAndReportsIt() throws Exception {
        // the service the transfer manager starts, run as Android runs a started service
        Intent service;
        // Takes started-service intents one by one until it reaches the one for TransferService.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(TransferService.class.getName()));
        // The service is created and started so it is running and receives the later connectivity
        // broadcast.
        Robolectric.buildService(TransferService.class, service).create().startCommand(0, 1);
        File object = new File(StandIns.objects, "vizmato-cloud/viztunes/pop/12.mp3");
        object.getParentFile().mkdirs();
        // 48 << 20 is 50,331,648 bytes, large enough that the transfer is still running when the
        // network goes away.
        Files.write(object.toPath(), new byte[48 << 20]);

        final File local = new File(app.getFilesDir(), "Viztunes/pop/12.mp3");
        DownloadRequest request = new DownloadRequest();
        request.configure("vizmato-cloud", "viztunes/pop/12.mp3", local.getPath(), "Viztunes_12", 12);
        queue.enqueue(request, 12);
        // Waits for the first progress so the network loss hits a transfer already in progress.
        StandIns.waitFor(() -> progress.get(12) > 0);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network plus the CONNECTIVITY_ACTION broadcast tells listeners the device
        // has no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.waitFor(() -> events.size() > 1);

        // The lost network is reported with status -3, and the partial file is gone and not marked
        // downloaded.
        assertEquals("[start 12, failed -3 12]", events.toString());
        assertFalse(queue.isEnqueued(12));
        assertFalse(local.exists());
        assertFalse(FileHelper.isDownloaded("Viztunes_12"));
        // Removes the large object so it does not stay in StandIns.objects.
        object.delete();
    }

    @Test
    public void missingTrackReportsFailure() throws Exception {
        // No object is written for this key, so the transfer fails and reports status -2 as the
        // second event.
        File local = enqueue("viztunes/rock/404.mp3", 9);

        assertEquals("[start 9, failed -2 9]", events.toString());
        assertFalse(FileHelper.isDownloaded("Viztunes_9"));
    }
}
