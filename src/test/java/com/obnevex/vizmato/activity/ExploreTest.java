package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnevex.vizmato.StandIns;
import com.obnevex.vizmato.account.LoginPrefs;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmatp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.BackendStandIn;

/** Explore against the back-end, YouTube and sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    public static final String ANN = "ann@example.com";

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        BackendStandIn.requests.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void addAccount(String name) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
    }

    /** The page the WebView was sent to, fetched from the stand-in and shown as a browser would. */
    public static String showPage(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(html);
        view.loadDataWithBaseURL(url, html, "text/html", "UTF-8", title.find() ? title.group(1) : url);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        StandIns.waitFor(() -> true);
        return html;
    }

    /** Taps the page's link that starts with {@code prefix}. */
    public static void tap(WebView view, String html, String prefix) throws Exception {
        Matcher link = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(html);
        assertTrue(prefix, link.find());
        final Uri uri = Uri.parse(link.group(1).replace("&amp;", "&"));
        WebViewClient client = shadowOf(view).getWebViewClient();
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
        synchronized (BackendStandIn.requests) {
            for (String request : BackendStandIn.requests)
                if (request.contains(part)) return true;
        }
        return false;
    }

    public static ExploreActivity openFromHome() {
        DZMainActivity home = Robolectric.buildActivity(DZMainActivity.class).setup().get();
        home.findViewById(R.id.home_explore).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ExploreActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ExploreActivity.class, intent).setup().get();
    }

    static WebView feed(Activity explore) {
        return (WebView) explore.findViewById(R.id.explore_view);
    }

    @Test
    public void homeOpensExploreAndTheFeedLoads() throws Exception {
        ExploreActivity explore = openFromHome();
        WebView view = feed(explore);
        assertEquals(AppUtils.serverUrl("https://explore.example/popular-videos.php?loginStatus=0&tabNo=2"),
                shadowOf(view).getLastLoadedUrl());
        showPage(view);
        StandIns.waitFor(() -> requested("getfiltertags.php"));
        StandIns.waitFor(() -> com.obnevex.vizmato.YouTubeExplorer.TagFetchTask.getTags() != null);
        assertNotNull(com.obnevex.vizmato.YouTubeExplorer.TagFetchTask.getTags());
        assertFalse(explore.isFinishing());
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
        assertTrue(url, url.contains("tabNo=4&userid=UCann0000000000000000001&name=ann&thumbLink="));
        assertTrue(LoginPrefs.isLoggedIn(explore));
        StandIns.waitFor(() -> requested("updateUserDpName.php?name=ann&thumbLink="));
        assertTrue(requested("updateUserDpName.php?name=ann&thumbLink=https://user-profile.clipstudio.example/google/ann.jpg&_loggedInUser=UCann"));

        tap(view, showPage(view), "native://signout");
        StandIns.waitFor(() -> true);
        assertEquals(AppUtils.serverUrl("https://explore.example/popular-videos.php?loginStatus=0&tabNo=2"),
                shadowOf(view).getLastLoadedUrl());
        assertFalse(LoginPrefs.isLoggedIn(explore));
        assertEquals(null, LoginPrefs.getUserId(explore));
    }
}
