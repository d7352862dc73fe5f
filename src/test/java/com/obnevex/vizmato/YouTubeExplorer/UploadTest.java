/*
 * Runs the upload flows end to end in Robolectric with StandIns' servers. A library video goes
 * through the upload form into UploadService and is then found on Explore and in its player. A
 * video shared by another app reaches the same form. A credential with no account makes the form
 * ask for one. Setup and teardown are borrowed from ExploreTest, and ANN's account is added for
 * each test.
 */
package com.obnevex.vizmato.YouTubeExplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.obnevex.vizmato.StandIns;
import com.obnevex.vizmato.activity.DZExplorePlayerActivity;
import com.obnevex.vizmato.activity.DZPopularUploadTitleActivity;
import com.obnevex.vizmato.activity.ExploreActivity;
import com.obnevex.vizmato.activity.ExploreShareActivity;
import com.obnevex.vizmato.activity.ExploreTest;
import com.obnevex.vizmato.activity.LibraryActivity;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilePaths;
import com.obnevex.vizmatp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import standin.BackendStandIn;

/** Uploading to Explore: from the library through the upload form and UploadService, and as a share target. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Before
    public void setUp() throws Exception {
        // Reuses ExploreTest's instance setUp through a throwaway instance, then adds the account.
        new ExploreTest().setUp();
        ExploreTest.addAccount(ExploreTest.ANN);
    }

    @After
    public void tearDown() throws Exception {
        // Cleanup is ExploreTest's closeAll, the counterpart of the setup borrowed above.
        new ExploreTest().closeAll();
    }

    /**
     * Writes 300,000 random bytes from seed 7 as trip.mp4 in the app's video folder; later
     * byte-for-byte checks read this file back.
     */
    private static File video() throws Exception {
        File file = new File(FilePaths.getBaseDir() + FilePaths.VIDEO_FOLDER, "trip.mp4");
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[300_000];
        new Random(7).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Clicks every TextView under view whose text is exactly name, at any depth; with no match,
     * nothing is clicked.
     */
    private static void clickTag(View view, String name) {
        if (view instanceof TextView && name.equals(((TextView) view).getText().toString()))
            view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                clickTag(((ViewGroup) view).getChildAt(i), name);
    }

    @Test
    public void uploadFromTheLibraryWithTitleDescriptionAndTags() throws Exception {
        File video = video();
        ActivityController<ExploreActivity> controller = ExploreTest.exploreFromHome();
        Activity explore = controller.get();
        WebView view = (WebView) explore.findViewById(R.id.explore_view);
        ExploreTest.tap(view, ExploreTest.signIn(controller.get()), "native://upload");
        // Waits for both the tag fetch and the picker start; peek leaves the intent queued for the
        // next line to take.
        StandIns.waitFor(() -> TagFetchTask.getTags() != null && shadowOf(explore).peekNextStartedActivity() != null);
        Intent pick = shadowOf(explore).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), pick.getComponent().getClassName());

        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, pick).setup().get();
        ListView list = (ListView) library.findViewById(R.id.library_list);
        // Picks the first row; the form intent's data, checked next, proves it is trip.mp4.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent form = shadowOf(library).getNextStartedActivity();
        assertEquals(Uri.fromFile(video), form.getData());

        DZPopularUploadTitleActivity upload = Robolectric.buildActivity(DZPopularUploadTitleActivity.class, form).setup().get();
        // waitFor gives up after about 1000 rounds of 10 ms without failing, so a button that
        // never enables shows up only in later assertions.
        StandIns.waitFor(() -> upload.findViewById(R.id.upload_button).isEnabled());
        ((EditText) upload.findViewById(R.id.upload_title)).setText("My trip");
        ((EditText) upload.findViewById(R.id.upload_description)).setText("Across the hills");
        // Tags are chosen by their shown names; the service extra checked below carries them as
        // ids 2 and 5.
        clickTag(upload.findViewById(R.id.upload_tag_container), "Travel");
        clickTag(upload.findViewById(R.id.upload_tag_container), "Pets");
        // The loop after this line empties the started-service queue, so the next service taken is
        // the one the button click starts.
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) ;
        upload.findViewById(R.id.upload_button).performClick();
        final Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), service.getComponent().getClassName());
        // The ids stay in order 2 then 5, and the request body later carries the same array as
        // [2,5].
        assertArrayEquals(new int[]{2, 5}, service.getIntArrayExtra("key_tags"));
        // Only create runs here; onHandleIntent is called by hand below on its own thread.
        final UploadService uploader = Robolectric.buildService(UploadService.class, service).create().get();
        // An array, so the anonymous listener can count completions; exactly one is expected.
        final int[] completions = {0};
        YouTubeUploader.setListener(new UploadListener() {
            @Override public void onUploadStarted() { upload.onUploadStarted(); }
            @Override public void onProgress(int value) { upload.onProgress(value); }
            @Override public void onProcessingProgress(int value) { upload.onProcessingProgress(value); }
            @Override public void onUploadComplete() { completions[0]++; upload.onUploadComplete(); }
            @Override public void onError(String error) { upload.onError(error); }
        });
        // The upload runs off the main thread while waitFor idles the main looper, so any work the
        // upload posts to the main thread runs meanwhile.
        Thread worker = new Thread(() -> uploader.onHandleIntent(service));
        worker.start();
        StandIns.waitFor(upload::isFinishing);
        // join ensures the worker has ended before its results are checked.
        worker.join();
        assertEquals(1, completions[0]);

        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        assertEquals(100, ((ProgressBar) upload.findViewById(R.id.upload_progress)).getProgress());
        // The body the server received is kept under StandIns.data and must match trip.mp4 byte
        // for byte.
        File uploaded = new File(StandIns.data, "www.googleapis.com/videos/vid1.mp4");
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(uploaded.toPath()));
        // These JSON fragments, with slashes escaped as \/, name the title, the watch URL of vid1,
        // both user ids, and the tag ids.
        assertTrue(ExploreTest.requested("\"Title\":\"My trip\""));
        assertTrue(ExploreTest.requested("\"SourceURL\":\"https:\\/\\/www.youtube.com\\/watch?v=vid1\""));
        assertTrue(ExploreTest.requested("\"UserID\":\"UCann0000000000000000001\""));
        assertTrue(ExploreTest.requested("\"VizUserId\":\"UCann0000000000000000001\""));
        assertTrue(ExploreTest.requested("\"tags\":[2,5]"));

        // back on Explore: the library's pick closes with the form
        Intent back = shadowOf(upload).getNextStartedActivity();
        assertEquals(ExploreActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP hands the intent to the existing Explore activity instead of
        // creating a new one, which controller.newIntent below reproduces.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());

        // there, the reloaded profile tab lists it with the feed's links, and so does the feed
        controller.newIntent(back);
        String profile = ExploreTest.showPage(view);
        // The reloaded URL carries tabNo=4 and ANN's user id.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("tabNo=4&userid=UCann0000000000000000001&"));
        // &amp; is the HTML escape of & inside the link; duration=200 is the same duration the
        // share test expects.
        assertTrue(profile.contains("<a href=\"native://playVideo?mediaid=vid1&amp;pagetype=featured&amp;duration=200\">My trip</a>"));
        assertTrue(profile.contains("<a href=\"native://delete?mediaid=vid1\">"));
        ExploreTest.tap(view, profile, "native://signout");
        // The wait ends once the signed-out feed URL loads; the assertion repeats the check
        // because waitFor does not fail on timeout.
        StandIns.waitFor(() -> shadowOf(view).getLastLoadedUrl().contains("loginStatus=0&tabNo=2"));
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("loginStatus=0&tabNo=2"));
        // Signed out, the feed still offers the video for sharing.
        assertTrue(ExploreTest.showPage(view).contains("<a href=\"native://share?mediaid=vid1&amp;pagetype=featured&amp;duration=200\">"));

        // the uploaded video plays in the Explore player
        Activity player = Robolectric.buildActivity(DZExplorePlayerActivity.class, new Intent().putExtra("mediaid", "vid1")).setup().get();
        String page = shadowOf((WebView) player.findViewById(R.id.explore_player_view)).getLastLoadedUrl();
        assertTrue(read(new URL(page)).contains("<video src=\"vid1.mp4\" autoplay"));
        // The relative vid1.mp4 is resolved against the page URL, as the page's video tag would
        // resolve it.
        assertArrayEquals(Files.readAllBytes(video.toPath()), read(new URL(new URL(page), "vid1.mp4")).getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Reads a URL's whole body as ISO-8859-1, one char per byte, so getBytes with the same charset
     * returns the exact bytes.
     */
    private static String read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void aVideoSharedFromAnotherAppGoesToTheUploadForm() throws Exception {
        // The file URI of the seeded video is what the sharing app sends.
        Uri stream = Uri.fromFile(video());
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, stream);
        // The manifest must route an ACTION_SEND of video/mp4 to ExploreShareActivity; package
        // manager resolution checks this the way another app's share would be routed.
        assertEquals(ExploreShareActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(share, 0).activityInfo.name);
        ExploreShareActivity target = Robolectric.buildActivity(ExploreShareActivity.class, share).setup().get();
        // Waits for a start-for-result, because the share activity finishes only on the form's
        // result.
        StandIns.waitFor(() -> shadowOf(target).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult form = shadowOf(target).getNextStartedActivityForResult();
        assertEquals(DZPopularUploadTitleActivity.class.getName(), form.intent.getComponent().getClassName());
        assertEquals(stream, form.intent.getData());
        // The share activity passes the video's duration, 200, under VIDEO_DURATION_KEY.
        assertEquals(200, form.intent.getIntExtra(UploadExtraKeys.VIDEO_DURATION_KEY, 0));

        // the form, started for this result, leaves it to the caller
        DZPopularUploadTitleActivity upload = Robolectric.buildActivity(DZPopularUploadTitleActivity.class, form.intent).setup().get();
        // Setting a calling activity marks the form as started for a result; the loop after drains
        // what setup started, so the check below sees only what completion starts.
        shadowOf(upload).setCallingActivity(target.getComponentName());
        while (shadowOf(upload).getNextStartedActivity() != null) ;
        // Calling completion directly, with no service, is enough: the form finishes and, unlike
        // the library flow, starts no Explore intent.
        upload.onUploadComplete();
        ShadowLooper.idleMainLooper();
        assertTrue(upload.isFinishing());
        assertNull(shadowOf(upload).getNextStartedActivity());

        // receiveResult delivers RESULT_OK for the form's intent to the share activity, which then
        // shows the success toast and finishes.
        shadowOf(target).receiveResult(form.intent, Activity.RESULT_OK, null);
        assertEquals(target.getString(R.string.share_to_explore_success), ShadowToast.getTextOfLatestToast());
        assertTrue(target.isFinishing());
    }

    @Test
    public void aConsentTheUploadNeedsIsShownByTheForm() throws Exception {
        Intent form = new Intent().setData(Uri.fromFile(video()));
        DZPopularUploadTitleActivity upload = Robolectric.buildActivity(DZPopularUploadTitleActivity.class, form).setup().get();
        // usingOAuth2 with no account name set gives a credential that has no account.
        GoogleAccountCredential noAccount = GoogleAccountCredential.usingOAuth2(upload, Arrays.asList(YouTubeScopes.SCOPES));
        // The root URL comes from AppUtils instead of the library's default.
        YouTube youtube = new YouTube.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), noAccount)
                .setRootUrl(AppUtils.youTubeRootUrl()).build();
        // The form is passed as the activity that handles the missing account; ten zero bytes with
        // length 10 and null tags are enough content.
        new YouTubeUploader().uploadVideo(youtube, new ByteArrayInputStream(new byte[10]), 10, upload, "t", "d", null);
        // Idling lets work the uploader posted to the main thread run before the check.
        ShadowLooper.idleMainLooper();
        // The form answers the missing account by opening the system's add-account screen.
        assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(upload).getNextStartedActivity().getAction());
    }
}
