package com.obnevex.vizmato;

import com.obnevex.vizmato.dialog.AppUtils;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import standin.BackendStandIn;

/**
 * Starts the back-end and S3 stand-ins once per sandbox (class loader) on copies of stubs/backend-data and
 * stubs/s3-data, and points the app's hosts at them.
 */
public final class StandIns {

    public static File data;
    public static File objects;
    private static String base;

    public static synchronized void start() throws IOException {
        if (data == null) {
            data = copy("stubs/backend-data");
            objects = copy("stubs/s3-data");
            base = BackendStandIn.start(data, objects, 0);
        }
        // a hold a failed test left lets its answers go
        if (BackendStandIn.hold != null) releaseAnswers();
        // the property is the JVM's: a test in another sandbox (native graphics) pointed it at its own stand-ins
        System.setProperty(AppUtils.SERVER_BASE_PROPERTY, base);
    }

    private static File copy(String folder) throws IOException {
        Path from = new File(folder).toPath();
        Path to = Files.createTempDirectory("standin");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target);
            }
        }
        return to.toFile();
    }

    /** Drops the process-wide singletons that still hold an earlier test's application. */
    public static void resetSingletons() throws Exception {
        String aws = "com.amazonaws.mobileconnectors.s3.transferutility.";
        clear(Class.forName("com.obnevex.vizmato.download.CloudTransferManager"),
                "uploadClient", "downloadClient", "uploadUtility", "downloadUtility");
        clear(Class.forName(aws + "TransferDBUtil"), "transferDBBase");
        clear(Class.forName(aws + "TransferStatusUpdater"), "transferStatusUpdater", "dbUtil");
        Field listeners = Class.forName(aws + "TransferStatusUpdater").getDeclaredField("LISTENERS");
        listeners.setAccessible(true);
        ((java.util.Map<?, ?>) listeners.get(null)).clear();
        clear(Class.forName(aws + "TransferNetworkLossHandler"), "transferNetworkLossHandler");
        clear(Class.forName(aws + "TransferService"), "transferNetworkLossHandler");
        clear(Class.forName("com.obnevex.vizmato.dialog.AppPreferences"), "instance");
    }

    private static void clear(Class<?> type, String... fields) throws Exception {
        for (String name : fields) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Holds the back-end's answers half sent until {@link #releaseAnswers}. */
    public static void holdAnswers() {
        BackendStandIn.hold = new CountDownLatch(1);
    }

    public static void releaseAnswers() {
        BackendStandIn.hold.countDown();
        BackendStandIn.hold = null;
    }

    /** Waits until a download to {@code file} has bytes on the device, under whatever name it writes them. */
    public static void waitForPartOf(File file) throws Exception {
        waitFor(() -> {
            String[] parts = file.getParentFile().list((dir, name) -> name.startsWith(file.getName())
                    && new File(dir, name).length() > 0);
            return parts != null && parts.length > 0;
        });
    }

    /** Runs the main looper until {@code done} holds (background work keeps running meanwhile). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
