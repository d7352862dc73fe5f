/*
 * Drives the Explore and help screens under Robolectric, always opening Explore through the home
 * screen's entry. Robolectric's WebView loads nothing, so showPage fetches the last loaded URL
 * over HTTP, hands the HTML back to the view and calls onPageFinished itself. tap then fires a
 * page link straight into the WebViewClient's shouldOverrideUrlLoading. Back-end effects are read
 * from BackendStandIn.requests, which setUp clears, and every Explore built is kept in opened so
 * closeAll can stop its timeout monitor. signIn chains these helpers: add ANN's account, tap the
 * sign-in link, wait for a loginStatus=1 reload, then show that page.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obnevex.vizmato.StandIns;
import com.obnevex.vizmato.account.LoginPrefs;
import com.obnevex.vizmato.analytics.ExploreAnalytics;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmatp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.BackendStandIn;

/** Explore against the back-end, YouTube and sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    /**
     * Added to the shadow AccountManager as a "com.google" account; the sign-in test expects the
     * channel id and the name "ann" the back-end returns for it.
     */
    public static final String ANN = "ann@example.com";

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.resetSingletons();
        // requested() scans these lists for substrings, so a request left over from an earlier
        // test would satisfy its waits before this test's traffic arrives.
        BackendStandIn.requests.clear();
        BackendStandIn.posted.clear();
        BackendStandIn.deleted.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Stored before any activity is built, so the home screen each test creates reads true for
        // this key.
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("welcomeScreen", true).apply();
    }

    /**
     * Static so the static helper exploreFromHome can record what it builds; tests that build
     * Explore directly add their instance by hand, and closeAll empties the list.
     */
    static final List<ExploreActivity> opened = new ArrayList<>();

    /** Stops the page-load watchdogs, which would otherwise fire in later tests, and drops the analytics
     * singleton holding this test's application. */
    @After
    public void closeAll() throws Exception {
        for (ExploreActivity explore : opened)
            explore.stopTimeoutMonitor();
        opened.clear();
        // Nulls every field whose declared type is ExploreAnalytics; set is given a null target,
        // so this only works while such fields are static.
        for (Field field : ExploreAnalytics.class.getDeclaredFields()) {
            if (field.getType() == ExploreAnalytics.class) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    public static void addAccount(String name) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
    }

    /** The page the WebView was sent to, fetched from the stand-in and shown as a browser would. */
    public static String showPage(WebView view) throws Exception {
        // Null when nothing was loaded yet, and then new URL throws before any read.
        String url = shadowOf(view).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(url).openStream()) {
            // The "\A" delimiter makes the whole stream a single token; an empty body makes next()
            // throw NoSuchElementException.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(html);
        // The first <title> contents, or the URL when there is none, go in as the last argument,
        // the history URL.
        view.loadDataWithBaseURL(url, html, "text/html", "UTF-8", title.find() ? title.group(1) : url);
        // Called by hand because the shadow WebView never finishes a load; idling the main looper
        // then runs whatever the client posted in response.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        ShadowLooper.idleMainLooper();
        return html;
    }

    /** Taps the page's link that starts with {@code prefix}. */
    public static void tap(WebView view, String html, String prefix) throws Exception {
        Matcher link = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(html);
        assertTrue(prefix, link.find());
        // The link comes from raw HTML, so "&amp;" must become "&" before parsing, or the query
        // parameters after the first would not separate.
        final Uri uri = Uri.parse(link.group(1).replace("&amp;", "&"));
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The request-based overload is called with a main-frame, user-gesture GET; the client's
        // return value is ignored.
        client.shouldOverrideUrlLoading(view, new WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    public static boolean requested(String part) {
        // Iterated under the list's own monitor, so adds made while holding that lock cannot
        // interleave with the scan; any request containing part counts.
        synchronized (BackendStandIn.requests) {
            for (String request : BackendStandIn.requests)
                if (request.contains(part)) return true;
        }
        return false;
    }

    public static ExploreActivity openFromHome() {
        return exploreFromHome().get();
    }

    public static ActivityController<ExploreActivity> exploreFromHome() {
        DZMainActivity home = Robolectric.buildActivity(DZMainActivity.class).setup().get();
        home.findViewById(R.id.home_explore).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ExploreActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the very intent home started, so whatever extras home set reach Explore;
        // setup() runs create, start, resume and visible.
        ActivityController<ExploreActivity> explore = Robolectric.buildActivity(ExploreActivity.class, intent).setup();
        opened.add(explore.get());
        return explore;
    }

    /** Signs ANN in from the feed; returns the page shown after. */
    public static String signIn(ExploreActivity explore) throws Exception {
        addAccount(ANN);
        WebView view = feed(explore);
        tap(view, showPage(view), "native://signin");
        // The page shown before sign-in is stale; only a reload carrying loginStatus=1 marks the
        // end of the sign-in flow.
        StandIns.waitFor(() -> shadowOf(view).getLastLoadedUrl().contains("loginStatus=1"));
        return showPage(view);
    }

    static AlertDialog confirm() throws Exception {
        // Returns the latest dialog of any origin, so a caller expecting a new one must first wait
        // for it to differ from the old one.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void ok(AlertDialog dialog) throws Exception {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work posted by the button handler runs only once the main looper is idled.
        ShadowLooper.idleMainLooper();
    }

    /** Another app's activity that takes ACTION_SEND of {@code type}. */
    static ComponentName installSendTarget(String pkg, String name, String type) throws Exception {
        ComponentName app = new ComponentName(pkg, name);
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
        sends.addDataType(type);
        // Registers the component and an ACTION_SEND filter for the MIME type, so package manager
        // queries for send targets return it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, sends);
        return app;
    }

    static WebView feed(Activity explore) {
        return (WebView) explore.findViewById(R.id.explore_view);
    }

    @Test
    public void homeOpensExploreAndTheFeedLoads() throws Exception {
        ExploreActivity explore = openFromHome();
        WebView view = feed(explore);
        // Home opens the default tab with loginStatus=0 and tabNo=2, passed through
        // AppUtils.serverUrl.
        assertEquals(AppUtils.serverUrl("https://explore.example/popular-videos.php?loginStatus=0&tabNo=2"),
                shadowOf(view).getLastLoadedUrl());
        showPage(view);
        // The filter-tags request is made only once the page is shown, and the tags land on
        // TagFetchTask after it returns.
        StandIns.waitFor(() -> requested("getfiltertags.php"));
        StandIns.waitFor(() -> com.obnevex.vizmato.YouTubeExplorer.TagFetchTask.getTags() != null);
        assertNotNull(com.obnevex.vizmato.YouTubeExplorer.TagFetchTask.getTags());
        assertFalse(explore.isFinishing());
        assertNull(explore.getSupportActionBar());
    }

    @Test
    public void openedWithoutExtrasTheFeedShowsTheDefaultTab() {
        // as a push naming Explore and the upload form open it
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExploreActivity.class)).setup().get();
        // Kept in opened so its timeout monitor is stopped after the test.
        opened.add(explore);
        assertEquals(AppUtils.serverUrl("https://explore.example/popular-videos.php?loginStatus=0&tabNo=2"),
                shadowOf(feed(explore)).getLastLoadedUrl());
    }

    @Test
    public void aTapOnHomesEntryOpensExploreWithTheRevealFromThereAndBackClosesWithIt() throws Exception {
        DZMainActivity home = Robolectric.buildActivity(DZMainActivity.class).setup().get();
        View entry = home.findViewById(R.id.home_explore);
        long t = SystemClock.uptimeMillis();
        // DOWN then UP at (120, 30) with one timestamp makes a tap whose point home puts in the
        // xvalue and yvalue extras.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, 120, 30, 0);
            entry.dispatchTouchEvent(event);
        }
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(120f, intent.getFloatExtra("xvalue", 0), 0.5f);
        assertEquals(30f, intent.getFloatExtra("yvalue", 0), 0.5f);

        // the page waits for the reveal, which runs once the screen is laid out
        ActivityController<ExploreActivity> controller = Robolectric.buildActivity(ExploreActivity.class, intent).create().start().resume();
        ExploreActivity explore = controller.get();
        opened.add(explore);
        assertEquals(View.INVISIBLE, explore.mRootLayout.getVisibility());
        assertNull(shadowOf(feed(explore)).getLastLoadedUrl());
        controller.visible();
        // 300 ms of looper time lets the reveal animation finish and the deferred load start.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(DZDazzleApplication.getExploreAnimationStatus());
        assertEquals(View.VISIBLE, explore.mRootLayout.getVisibility());
        assertNotNull(shadowOf(feed(explore)).getLastLoadedUrl());

        // Back shrinks the screen to the tap, then closes it
        explore.onBackPressed();
        // The same 300 ms runs the closing reveal before finishing is checked and the root is
        // GONE.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(explore.isFinishing());
        assertEquals(View.GONE, explore.mRootLayout.getVisibility());
    }

    @Test
    public void signInFindsTheChannelAndSignOutForgetsIt() throws Exception {
        addAccount(ANN);
        ExploreActivity explore = openFromHome();
        WebView view = feed(explore);
        String page = showPage(view);
        tap(view, page, "native://signin");
        StandIns.waitFor(() -> shadowOf(view).getLastLoadedUrl().contains("loginStatus=1"));
        String url = shadowOf(view).getLastLoadedUrl();
        // After sign-in the feed moves to tabNo=4 with the channel id, the account name and a
        // thumbnail parameter.
        assertTrue(url, url.contains("tabNo=4&userid=UCann0000000000000000001&name=ann&thumbLink="));
        assertTrue(LoginPrefs.isLoggedIn(explore));
        // Waits on a prefix of the update request, then checks the full query, including the
        // thumbnail URL and the signed-in user.
        StandIns.waitFor(() -> requested("updateUserDpName.php?name=ann&thumbLink="));
        assertTrue(requested("updateUserDpName.php?name=ann&thumbLink=https://user-profile.clipstudio.example/google/ann.jpg&_loggedInUser=UCann"));

        tap(view, showPage(view), "native://signout");
        StandIns.waitFor(() -> true);
        // Sign-out returns the feed to the signed-out default tab and clears both the flag and the
        // user id.
        assertEquals(AppUtils.serverUrl("https://explore.example/popular-videos.php?loginStatus=0&tabNo=2"),
                shadowOf(view).getLastLoadedUrl());
        assertFalse(LoginPrefs.isLoggedIn(explore));
        assertEquals(null, LoginPrefs.getUserId(explore));
    }

    @Test
    public void anAccountWithoutAChannelGetsTheNoChannelDialogAndIsSignedOut() throws Exception {
        // The back-end has no channel for this account, unlike ANN.
        addAccount("bob@example.com");
        ExploreActivity explore = openFromHome();
        WebView view = feed(explore);
        tap(view, showPage(view), "native://signin");
        AlertDialog dialog = confirm();
        assertEquals(explore.getString(R.string.alert_no_channel),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, LoginPrefs.getUserId(explore));
        assertFalse(LoginPrefs.isLoggedIn(explore));
        // The feed is left on the signed-out default tab.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("loginStatus=0&tabNo=2"));
    }

    @Test
    public void changeTheProfilePicture() throws Exception {
        ExploreActivity explore = openFromHome();
        WebView view = feed(explore);
        tap(view, signIn(explore), "native://uploaddp");
        Intent pick = shadowOf(explore).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 400x300 JPEG in the cache directory plays the gallery pick.
        File photo = new File(explore.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri picked = Uri.parse("content://com.example.gallery/images/7");
        // Any column resolves to index 0 and getString returns the file's path, so a lookup of the
        // picked content Uri's data column leads to the cache file.
        shadowOf(explore.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return photo.getPath(); }
            @Override public void close() { }
        });
        shadowOf(explore).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Both the tabNo=4 reload and the changeuserdp request must be seen before the upload is
        // checked.
        StandIns.waitFor(() -> shadowOf(view).getLastLoadedUrl().contains("tabNo=4") && requested("changeuserdp.php"));
        assertTrue(requested("changeuserdp.php?userdpurl=https://user-profile.clipstudio.example/UCann0000000000000000001.jpg&userid=UCann0000000000000000001"));
        Bitmap uploaded = BitmapFactory.decodeFile(new File(StandIns.objects, "clipstudio-user-profile/UCann0000000000000000001.jpg").getPath());
        // A 400x300 source is stored as 180x180, so the upload is resized to a fixed square.
        assertEquals(180, uploaded.getWidth());
        assertEquals(180, uploaded.getHeight());
    }

    @Test
    public void shareReportDeleteAndPlayAFeedVideo() throws Exception {
        // Installed before the share dialog builds its list of apps, so it is the target the first
        // row opens.
        ComponentName chat = installSendTarget("com.example.chat", "com.example.chat.Share", "text/plain");
        ExploreActivity explore = openFromHome();
        WebView view = feed(explore);
        String page = signIn(explore);

        tap(view, page, "native://share?");
        RecyclerView apps = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        // The dialog's RecyclerView is never laid out under Robolectric; measuring it exactly at
        // 800x200 and laying it out creates row 0 to click.
        apps.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 800, 200);
        apps.getChildAt(0).performClick();
        Intent shared = shadowOf(explore).getNextStartedActivity();
        assertEquals(chat, shared.getComponent());
        // The shared text is the YouTube watch link of vid42, the first video on the page.
        assertEquals("https://www.youtube.com/watch?v=vid42", shared.getStringExtra(Intent.EXTRA_TEXT));

        tap(view, page, "native://flag?");
        ok(confirm());
        // a report, too, reloads the page
        StandIns.waitFor(() -> requested("getFlagfromNative.php") && !explore.isVisible);
        // The flag request names the video's mediaId with flag=1.
        assertTrue(requested("getFlagfromNative.php?mediaId=vid42&flag=1"));

        deleteAndReload(explore, page);
        assertTrue(requested("getdeletevideo.php?mediaid=vid42"));
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("tabNo=4"));
        // The reloaded page no longer links vid42.
        assertFalse(showPage(view).contains("mediaid=vid42"));

        tap(view, page, "native://playVideo?");
        Intent play = shadowOf(explore).getNextStartedActivity();
        assertEquals("vid42", play.getStringExtra("mediaid"));
        Activity player = Robolectric.buildActivity(DZExplorePlayerActivity.class, play).setup().get();
        // The player's WebView loads the embed address under the server base system property, with
        // autoplay=1.
        assertEquals(System.getProperty(AppUtils.SERVER_BASE_PROPERTY) + "/www.youtube.com/embed/vid42?autoplay=1",
                shadowOf((WebView) player.findViewById(R.id.explore_player_view)).getLastLoadedUrl());
    }

    /** Shows the loaded page, deletes {@code page}'s first video and waits for the reload that follows. */
    private static void deleteAndReload(ExploreActivity explore, String page) throws Exception {
        // Finishes the pending load first, so the reload that follows the delete is the one waited
        // on.
        showPage(feed(explore));
        tap(feed(explore), page, "native://delete?");
        ok(confirm());
        // isVisible going false is taken as the page reloading after the delete.
        StandIns.waitFor(() -> !explore.isVisible);
    }

    @Test
    public void deletingAVideoTheServerNoLongerHoldsShowsTheDeleteFailedDialog() throws Exception {
        ExploreActivity explore = openFromHome();
        WebView view = feed(explore);
        String page = signIn(explore);
        deleteAndReload(explore, page);
        // the page shown before still offers it
        tap(view, page, "native://delete?");
        AlertDialog asked = confirm();
        ok(asked);
        // Waits for a dialog other than the confirmation, so confirm() then returns the failure
        // dialog rather than the one just answered.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != asked);
        assertEquals(explore.getString(R.string.delete_video_failed),
                ((TextView) confirm().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void offlineShowsTheNetworkDialogAndCloses() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline when Explore starts.
        shadowOf(network).setActiveNetworkInfo(null);
        ExploreActivity explore = openFromHome();
        ok(confirm());
        assertTrue(explore.isFinishing());
    }

    @Test
    public void aPageThatDoesNotLoadIn15SecondsShowsTheNetworkDialogAndCloses() throws Exception {
        long start = System.currentTimeMillis();
        ExploreActivity explore = openFromHome();
        // the dialog of this screen's timer (a timer of an earlier test's screen may also fire)
        while (!ownDialog(explore) && System.currentTimeMillis() - start < 20000)
            StandIns.waitFor(() -> ownDialog(explore));
        AlertDialog dialog = confirm();
        // At least 15 000 ms of wall time passed, so the dialog came from the load timeout and not
        // the offline check.
        assertTrue(System.currentTimeMillis() - start >= 15000);
        assertEquals(explore.getString(R.string.no_internet_connection_des),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ok(dialog);
        assertTrue(explore.isFinishing());
    }

    private static boolean ownDialog(ExploreActivity explore) {
        // Compares owners by identity, which separates this screen's dialog from another
        // instance's.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getOwnerActivity() == explore;
    }

    @Test
    public void theHelpPageLoadsAndItsWriteToUsLinkOpensMail() throws Exception {
        ComponentName mail = installSendTarget("com.google.android.gm", "com.google.android.gm.Compose", "*/*");
        DZMainActivity home = Robolectric.buildActivity(DZMainActivity.class).setup().get();
        home.findViewById(R.id.home_help).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertNull(help.getSupportActionBar());
        WebView view = (WebView) help.findViewById(R.id.web_view);
        assertEquals(AppUtils.serverUrl("https://help.app.example/faq.php"), shadowOf(view).getLastLoadedUrl());
        String page = showPage(view);
        assertTrue(page.contains("Frequently asked questions"));

        tap(view, page, "native://writeToUs");
        Intent write = shadowOf(help).getNextStartedActivity();
        assertEquals(mail, write.getComponent());
        assertEquals("feedback@app.example", write.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body carries the category and FAQ id parsed from the tapped link.
        assertTrue(write.getStringExtra(Intent.EXTRA_TEXT).contains("Category : explore\nFAQ Id : 7"));
    }
}
