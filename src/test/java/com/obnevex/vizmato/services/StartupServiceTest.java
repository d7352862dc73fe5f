/*
 * Runs StartupService synchronously for the launch sync and for each pushed refresh. Replies are
 * served from files under StandIns.data and thumbnails from StandIns.objects, and the tests check
 * what AppPreferences stored and which files reached AppUtils.THUMBNAIL_DIR. Thumbnail transfers
 * finish on other threads, so StandIns.waitFor polls until the file lengths match. Tests that
 * rewrite served files restore them in finally blocks, since later tests read the same files. The
 * last three tests open LibraryActivity on its recommended tab; two of them bring the network up
 * through the registered callbacks and run the StartupService intents that follow, in order.
 */
package com.obnevex.vizmato.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnevex.vizmato.StandIns;
import com.obnevex.vizmato.activity.LibraryActivity;
import com.obnevex.vizmato.notificationcentre.PushNotificationParser;
import com.obnevex.vizmato.dialog.AppPreferences;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilterRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/** The start-up sync and the pushed refreshes, run against the back-end and S3 stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StartupServiceTest {

    /**
     * The application, read for the services it started and for its preferences.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // Runs before every test so that no singleton carries over from the previous one.
        StandIns.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    private static void run(Intent intent) {
        // handleIntent runs the service body on the caller's thread, so its own work is done when
        // run returns, though downloads it starts may continue.
        Robolectric.buildIntentService(StartupService.class, intent).create().handleIntent();
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void appStartSyncsConfigAndDownloadsRecommendedThumbnails() throws Exception {
        final File[] thumbnails = {new File(AppUtils.THUMBNAIL_DIR, "rec1.png"), new File(AppUtils.THUMBNAIL_DIR, "rec2.png")};
        // Deleted first, so the sync has to fetch them.
        for (File thumbnail : thumbnails) thumbnail.delete();

        // the two intents the application started, run in order as Android runs them
        run(shadowOf(app).getNextStartedService());
        // The second of the two launch intents, run after the first has finished.
        run(shadowOf(app).getNextStartedService());
        // the two transfers run side by side: wait until each file is whole
        final File stored = new File(StandIns.objects, "vizmato-cloud/thumbnails");
        // Equal lengths stand for a whole file, since a file still being written is shorter.
        StandIns.waitFor(() -> thumbnails[0].length() == new File(stored, "rec1.png").length()
                && thumbnails[1].length() == new File(stored, "rec2.png").length());

        AppPreferences pref = AppPreferences.getInstance(app);
        // The API version and bucket name come from the served config, and the music data is the
        // served file's exact text.
        assertEquals("3", pref.getApiVersion());
        assertEquals(new String(read(new File(StandIns.data, "android.app.example/api.php/music_config.json"))), pref.getMusicData());
        assertEquals("vizmato-cloud", pref.getBucketName());
        assertEquals("5", pref.getRecommendedVersion());
        for (File thumbnail : thumbnails) {
            // Each thumbnail must be a byte-for-byte copy of the served object.
            assertArrayEquals(read(new File(StandIns.objects, "vizmato-cloud/thumbnails/" + thumbnail.getName())), read(thumbnail));
        }
    }

    @Test
    public void viztunesUpdateForTheStandInsGenresFillsTheirCards() throws Exception {
        String api = "android.app.example/api.php/";
        // The genres are taken from the served music config, so the test follows whatever list
        // that file holds.
        JSONArray listed = new JSONObject(new String(read(new File(StandIns.data, api + "music_config.json")))).getJSONArray("genres");
        String[] genres = new String[listed.length()];
        for (int i = 0; i < genres.length; i++) genres[i] = listed.getString(i);
        // the intent a viztunes_update push with those genres starts
        Intent intent = new Intent(app, StartupService.class).putExtra("key_init_music_update", true)
                .putExtra("key_init_genre_list_update", genres);
        // These are the same extras a viztunes_update push puts on the intent.
        run(intent);
        final AppPreferences pref = AppPreferences.getInstance(app);
        // Polls only for the last genre's tracks, then checks every genre.
        StandIns.waitFor(() -> pref.getGenreTracks(genres[genres.length - 1]) != null);

        for (String genre : genres) {
            // a genre card reads its tracks under its own name
            assertTrue(Arrays.asList(FilterRepository.getMoodNames()).contains(genre));
            // The served file is named from the upper-cased genre, so "Happy" reads
            // viztunes_HAPPY.json.
            assertEquals(new String(read(new File(StandIns.data, api + "viztunes_" + genre.toUpperCase() + ".json"))),
                    pref.getGenreTracks(genre));
        }
        // This path stores the API version as well.
        assertEquals("3", pref.getApiVersion());
    }

    @Test
    public void storeUpdateRefetchesMusicDataOnlyForANewApiVersion() throws Exception {
        Intent storeUpdate = new Intent(app, StartupService.class).putExtra("key_init_server_update", true);
        // The first run stores the served config and music data as a baseline.
        run(storeUpdate);
        File config = new File(StandIns.data, "android.app.example/api.php/server_config.json");
        File music = new File(StandIns.data, "android.app.example/api.php/music_config.json");
        String oldConfig = new String(read(config));
        String oldMusic = new String(read(music));
        // The served files are restored whatever happens, since other tests read them.
        try {
            Files.write(music.toPath(), "{\"genres\": [\"jazz\"]}\n".getBytes());
            // With the API version unchanged the new music file is not fetched, so the stored data
            // stays the old one.
            run(storeUpdate);
            assertEquals(oldMusic, AppPreferences.getInstance(app).getMusicData());

            // Raising the version string from "3" to "4" makes the next run refetch the music
            // data.
            Files.write(config.toPath(), oldConfig.replace("\"3\"", "\"4\"").getBytes());
            run(storeUpdate);
            assertEquals("4", AppPreferences.getInstance(app).getApiVersion());
            assertEquals("{\"genres\": [\"jazz\"]}\n", AppPreferences.getInstance(app).getMusicData());
        } finally {
            Files.write(config.toPath(), oldConfig.getBytes());
            Files.write(music.toPath(), oldMusic.getBytes());
        }
    }

    @Test
    public void aNewRecommendedVersionWhoseListFailsToDownloadKeepsTheStoredList() throws Exception {
        Intent recommendedUpdate = new Intent(app, StartupService.class).putExtra("key_init_recomdded_video_update", true);
        // The first run stores the current recommended version and list.
        run(recommendedUpdate);
        AppPreferences pref = AppPreferences.getInstance(app);
        String storedList = pref.getRecommendedList();
        File config = new File(StandIns.data, "devweb.app.example/android/api.php/recommended_config.json");
        File list = new File(StandIns.data, "devweb.app.example/android/api.php/recommended_list.json");
        String oldConfig = new String(read(config));
        byte[] oldList = read(list);
        try {
            // The served version becomes 6 but its list is removed, so the list download fails.
            Files.write(config.toPath(), oldConfig.replace("\"5\"", "\"6\"").getBytes());
            list.delete();
            run(recommendedUpdate);
            // The version stays at 5 because the new list never arrived, and the stored list is
            // kept.
            assertEquals("5", pref.getRecommendedVersion());
            assertEquals(storedList, pref.getRecommendedList());
        } finally {
            Files.write(config.toPath(), oldConfig.getBytes());
            Files.write(list.toPath(), oldList);
        }
    }

    /** The library as a recommended-video push without a video opens it: on the recommended tab. */
    private ActivityController<LibraryActivity> openRecommendedTab() {
        // An empty Bundle gives the intent with no video, which opens the recommended tab.
        Intent open = shadowOf(PushNotificationParser.getOpenRecommendedVideoIntent(app, new Bundle())).getSavedIntent();
        return Robolectric.buildActivity(LibraryActivity.class, open).setup();
    }

    /** Lays the list out as a frame draws it: rows are bound again only when the list changed. */
    private static Bitmap drawFirstRowPicture(ListView list) {
        // Measures to exactly 480 by 800 pixels, and layout then binds the visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        // Null when there is no row or the icon holds no bitmap.
        Object picture = row == null ? null : ((ImageView) row.findViewById(android.R.id.icon)).getDrawable();
        return picture instanceof BitmapDrawable ? ((BitmapDrawable) picture).getBitmap() : null;
    }

    /** The first row shows rec1.png's name and its picture. */
    private static void assertFirstRowShowsRec1(ListView list) {
        Bitmap picture = drawFirstRowPicture(list);
        // rec1.png's title with a 64 by 36 picture shows that the downloaded image was decoded.
        assertEquals("rec1.png", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(64, picture.getWidth());
        assertEquals(36, picture.getHeight());
    }

    @Test
    public void recommendedTabAfterAnOfflineStartShowsTheThumbnailsOnceTheNetworkIsUp() throws Exception {
        // a start without network: the application's start-up sync stored nothing
        while (shadowOf(app).getNextStartedService() != null) ;
        final File[] thumbnails = {new File(AppUtils.THUMBNAIL_DIR, "rec1.png"), new File(AppUtils.THUMBNAIL_DIR, "rec2.png")};
        // Deleted, so the rows have nothing to show until the sync downloads.
        for (File thumbnail : thumbnails) thumbnail.delete();
        ActivityController<LibraryActivity> library = openRecommendedTab();
        // Nothing was stored, so the list starts out empty.
        final ListView list = library.get().findViewById(com.obnevex.vizmatp.R.id.library_list);

        // Bringing the network up triggers the resync that fills the list.
        ConnectivityManager manager = networkComesUp();
        final File stored = new File(StandIns.objects, "vizmato-cloud/thumbnails");
        // Waits for both rows and for both thumbnails to be whole.
        StandIns.waitFor(() -> list.getAdapter().getCount() == 2
                && thumbnails[0].length() == new File(stored, "rec1.png").length()
                && thumbnails[1].length() == new File(stored, "rec2.png").length());

        assertEquals(2, list.getAdapter().getCount());
        assertFirstRowShowsRec1(list);
        library.destroy();
        // Destroying the library must unregister its network callback.
        assertEquals(0, shadowOf(manager).getNetworkCallbacks().size());
    }

    /** The network comes up: the resync's services run in order, as Android runs them. */
    private ConnectivityManager networkComesUp() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each registered callback is told a network is available, as the system would do.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(manager.getActiveNetwork());
        }
        // Lets the callbacks' posted work start the resync services.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sync;
        // Drains every started service but runs only the StartupService ones, in the order they
        // were started.
        while ((sync = shadowOf(app).getNextStartedService()) != null) {
            if (sync.getComponent().getClassName().equals(StartupService.class.getName())) run(sync);
        }
        return manager;
    }

    @Test
    public void aRowDrawnBeforeItsThumbnailLandsShowsItOnceThere() throws Exception {
        // an earlier start stored the list but not its thumbnails; this start is offline
        AppPreferences.getInstance(app).setRecommendedList(
                new String(read(new File(StandIns.data, "devweb.app.example/android/api.php/recommended_list.json"))));
        // The stored version equals the served one, so the stored list is the current list.
        AppPreferences.getInstance(app).setRecommendedVersion("5");
        while (shadowOf(app).getNextStartedService() != null) ;
        final File thumbnail = new File(AppUtils.THUMBNAIL_DIR, "rec1.png");
        // Only rec1.png is removed, so its row is drawn without a picture.
        thumbnail.delete();
        ActivityController<LibraryActivity> library = openRecommendedTab();
        final ListView list = library.get().findViewById(com.obnevex.vizmatp.R.id.library_list);
        StandIns.waitFor(() -> list.getAdapter().getCount() == 2);
        // Null, because the row was drawn before its thumbnail existed.
        assertNull(drawFirstRowPicture(list));

        networkComesUp();
        final File stored = new File(StandIns.objects, "vizmato-cloud/thumbnails/rec1.png");
        // The row shows its picture only once the file is whole and the list is drawn again.
        StandIns.waitFor(() -> thumbnail.length() == stored.length() && drawFirstRowPicture(list) != null);
        assertFirstRowShowsRec1(list);
        library.destroy();
    }

    /**
     * Under native graphics, the start command's mode (no S3 here: the native libraries stay with the default sandbox).
     * rec2.png has not landed when its row is drawn: no file is left in its place, so the sync still downloads it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recommendedTabShowsTheStoredThumbnailsUnderNativeGraphics() throws Exception {
        AppPreferences.getInstance(app).setRecommendedList(
                new String(read(new File(StandIns.data, "devweb.app.example/android/api.php/recommended_list.json"))));
        File thumbnail = new File(AppUtils.THUMBNAIL_DIR, "rec1.png");
        // Creates the thumbnail directory if needed before copying.
        thumbnail.getParentFile().mkdirs();
        // rec1.png is put in place by hand, copied from the object store.
        Files.copy(new File(StandIns.objects, "vizmato-cloud/thumbnails/rec1.png").toPath(), thumbnail.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        File notLanded = new File(AppUtils.THUMBNAIL_DIR, "rec2.png");
        // rec2.png is absent when its row is drawn.
        notLanded.delete();
        final ListView list = openRecommendedTab().get().findViewById(com.obnevex.vizmatp.R.id.library_list);
        StandIns.waitFor(() -> list.getAdapter().getCount() == 2);

        assertFirstRowShowsRec1(list);
        // Both rows are drawn, including the one with no thumbnail file.
        assertEquals(2, list.getChildCount());
        // Drawing the row for the missing thumbnail leaves no file behind.
        assertFalse(notLanded.exists());
    }
}
