/*
 * Robolectric tests that drive the app's first launch from the home activity through the welcome
 * pages and back home. launch() opens home, follows the intent it starts to the welcome activity,
 * and checks that the camera permission is requested. answer() then grants or refuses that
 * permission, and each test looks at the camera page's child preview (a recorder or a movie
 * player), taps theme buttons, pages the ViewPager or taps "Let's start". device() sets up fake
 * cameras, sound players and a video decoder before each test, and clear() destroys every opened
 * screen and resets the static state after it. Recorder internals are reached by field name
 * through reflection.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obnevex.vizmato.analytics.ExploreAnalytics;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilePaths;
import com.obnevex.vizmato.encoder.VideoPlayback;
import com.obnevex.vizmato.fragments.WelcomeScreenCameraFragment;
import com.obnevex.vizmato_framework.mapping.EffectMapper;
import com.obnevex.vizmato_framework.recorder.CameraRecorderFragment;
import com.obnevex.vizmato_framework.recorder.MoviePlayerFragment;
import com.obnevex.vizmato_framework.types.SpeedEffect;
import com.obnevex.vizmato_framework.types.Theme;
import com.obnevex.vizmatp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The first launch from the app's start: home hands over to the welcome pages, the camera page
 * shows the front camera or, refused, the bundled clip, and "Let's start" leads home for good.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {
    /**
     * The one permission array given both to the shadow application's grant or deny and to the
     * permission callback, so the two always agree.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    /**
     * Every MediaPlayer made during a test, in creation order, added by the create listener in
     * device(); tests take the last one as the latest tap's sound, and the list's size shows
     * whether a new sound started.
     */
    private final List<MediaPlayer> sounds = new ArrayList<>();
    /**
     * Each controller opened through open(), including the second home screen, so clear() can tear
     * all of them down.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set by launch() only when home forwards to the welcome screen; the page helpers read it, so
     * launch() must run first.
     */
    private DZWelcomeActivity welcome;

    @Before
    public void device() {
        // Camera id 0 faces the back at 90 degrees and id 1 faces the front at 270; the first test
        // expects id 1 to be the one opened.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        // the device plays the theme sounds; each sound player made is kept
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        // The decoder copies each input buffer straight to output, with 8192-byte buffers each
        // way, so the bundled clip can decode in the refused-camera test.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    @After
    public void clear() throws Exception {
        // destroying the screens releases the camera and ends the player's thread
        for (ActivityController<?> screen : screens) {
            // Runs in lifecycle order for each screen, in the order the screens were opened.
            screen.pause().stop().destroy();
        }
        // the pages' analytics singleton would keep this test's application for the next test class
        Field analytics = ExploreAnalytics.class.getDeclaredField("instance");
        analytics.setAccessible(true);
        analytics.set(null, null);
        // Shadow registrations are static, so each test starts from only what device() adds.
        ShadowCamera.clearCameraInfo();
        ShadowMediaCodec.clearCodecs();
        ShadowMediaExtractor.reset();
    }

    /**
     * Returns home when it starts nothing (the welcome pages were already seen); otherwise it
     * asserts home is finishing and returns the welcome activity.
     */
    private Activity launch() {
        Activity home = open(DZMainActivity.class, null);
        // Drains the main looper so work that home posts runs before its started intent is read.
        idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next == null) return home;
        assertTrue(home.isFinishing());
        assertEquals(DZWelcomeActivity.class.getName(), next.getComponent().getClassName());
        welcome = open(DZWelcomeActivity.class, next);
        idle();
        // the camera page asks for the camera
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(welcome).getNextStartedActivity().getAction());
        return welcome;
    }

    /**
     * setup() takes the activity through create, start, resume and visible before it is returned.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WelcomeScreenCameraFragment cameraPage() {
        for (Fragment page : welcome.getSupportFragmentManager().getFragments()) {
            if (page instanceof WelcomeScreenCameraFragment) return (WelcomeScreenCameraFragment) page;
        }
        // Fails the test clearly when the welcome activity holds no camera page.
        throw new AssertionError("no camera page");
    }

    private Fragment preview() {
        // A CameraRecorderFragment after a grant and a MoviePlayerFragment after a refusal, as the
        // tests' casts expect.
        return cameraPage().getChildFragmentManager().findFragmentById(R.id.cameraViewContainer);
    }

    /**
     * Checks request code 12 first. The shadow application's permission state is set before the
     * callback runs, so a permission check made inside the callback sees the same answer. The
     * looper is then drained.
     */
    private void answer(int result) {
        assertEquals(12, shadowOf(welcome).getLastRequestedPermission().requestCode);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        }
        welcome.onRequestPermissionsResult(12, CAMERA, new int[]{result});
        idle();
    }

    private void tap(int id) {
        // Drained afterwards so posted work from the click has run before assertions.
        welcome.findViewById(id).performClick();
        idle();
    }

    private int highlight(int textId) {
        // Assumes a ColorDrawable background; any other background type fails the cast.
        return ((ColorDrawable) welcome.findViewById(textId).getBackground()).getColor();
    }

    private static Object activeFlavour() {
        // The app-wide flavour map's FLAVOUR_ID, which tests compare with EffectMapper theme ids.
        return DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID");
    }

    /**
     * The contrast ratio (WCAG) of a text's colour with what shows behind it: the colour backgrounds
     * of the text and its parents below {@code top}, over {@code under}.
     */
    static double contrast(TextView text, View top, int under) {
        List<Integer> layers = new ArrayList<>();
        // Walks from text up to, but not including, top, so top must be an ancestor of text. Each
        // layer is inserted at index 0, so the outermost is blended first.
        for (View view = text; view != top; view = (View) view.getParent()) {
            if (view.getBackground() instanceof ColorDrawable) layers.add(0, ((ColorDrawable) view.getBackground()).getColor());
        }
        // Source-over blending: a black layer at alpha 128 (about 0.502) over white leaves about
        // 127 in each channel.
        float[] behind = {Color.red(under), Color.green(under), Color.blue(under)};
        for (int layer : layers) {
            float alpha = Color.alpha(layer) / 255f;
            int[] channels = {Color.red(layer), Color.green(layer), Color.blue(layer)};
            for (int i = 0; i < 3; i++) behind[i] = channels[i] * alpha + behind[i] * (1 - alpha);
        }
        int colour = text.getCurrentTextColor();
        float alpha = Color.alpha(colour) / 255f;
        int[] channels = {Color.red(colour), Color.green(colour), Color.blue(colour)};
        float[] drawn = new float[3];
        // The text colour is blended over the composited background the same way, so translucent
        // text is measured as drawn.
        for (int i = 0; i < 3; i++) drawn[i] = channels[i] * alpha + behind[i] * (1 - alpha);
        double a = luminance(drawn), b = luminance(behind);
        // Ranges from 1 to 21: white on black gives (1 + 0.05) / (0 + 0.05) = 21.
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    private static double luminance(float[] rgb) {
        double[] weights = {0.2126, 0.7152, 0.0722};
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            // Each sRGB channel is scaled to 0..1 and linearised, either divided by 12.92 below
            // the threshold or raised to the 2.4 power above it. The weights add up to 1, so white
            // gives a luminance of exactly 1.
            double c = rgb[i] / 255;
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    /** One camera frame, drawn by the recorder's renderer; the flavour it drew with. */
    private static int drawnFlavour(CameraRecorderFragment recorder) {
        // Pushes one preview buffer sized for YUV 4:2:0 (width × height × 3/2, so 640×480 gives
        // 460800 bytes). It then drains the renderer's GL handler looper so the frame is drawn
        // before the playback state is read.
        Object controller = ReflectionHelpers.getField(recorder, "controller");
        Camera camera = ReflectionHelpers.getField(controller, "camera");
        shadowOf(camera).invokePreviewCallback(new byte[recorder.getCameraWidth() * recorder.getCameraHeight() * 3 / 2]);
        Object renderer = ReflectionHelpers.getField(controller, "renderer");
        shadowOf(((Handler) ReflectionHelpers.getField(renderer, "glHandler")).getLooper()).idle();
        return ((VideoPlayback) ReflectionHelpers.getField(renderer, "playback")).getState();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with real 10 ms sleeps, about five seconds, draining the main
        // looper each round so results posted from other threads arrive. The final call asserts,
        // so a timeout fails the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", condition.call());
    }

    @Test
    public void firstLaunchAsksForTheCameraAndGrantedEachThemeButtonThemesThePreview() {
        // On fresh preferences the first launch lands on the welcome screen.
        assertTrue(launch() instanceof DZWelcomeActivity);
        assertEquals(Manifest.permission.CAMERA, shadowOf(welcome).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.onboarding_permission_layout).getVisibility());

        answer(PackageManager.PERMISSION_GRANTED);
        CameraRecorderFragment recorder = (CameraRecorderFragment) preview();
        assertTrue(recorder.isCameraOpen());
        RecordScreenTest.createSurface(recorder.getView().findViewById(R.id.cameraSurfaceView), true);
        // Id 1 is the front camera registered in device().
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.GONE, welcome.findViewById(R.id.onboarding_permission_layout).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.welcome_camera_progress).getVisibility());

        int pink = AppUtils.getColor(welcome, R.color.app_accent_pink);
        int plain = AppUtils.getColor(welcome, R.color.theme_filter_post_background_unselected);
        int[][] buttons = {
                {R.id.chaplinButton, R.id.welcome_chaplin_text, R.raw.charlie_chaplin_filter},
                {R.id.ScifiButton, R.id.welcome_scifi_text, R.raw.scifi},
                {R.id.eight_mmButton, R.id.welcome_8mm_text, R.raw.eight_mm},
                {R.id.hauntedButton, R.id.welcome_haunted_text, R.raw.dazzle_haunted_track}};
        Theme[] themes = {Theme.VZChaplinTheme, Theme.VZSciFiTheme, Theme.VZ8MMTheme, Theme.VZHauntedTheme};
        EffectMapper mapper = new EffectMapper();
        // Each button in turn must set the active flavour, draw it, highlight its text pink, and
        // start a new player on its own raw sound.
        for (int i = 0; i < 4; i++) {
            tap(buttons[i][0]);
            assertEquals(mapper.getThemeId(themes[i]), activeFlavour());
            assertEquals(mapper.getThemeId(themes[i]), drawnFlavour(recorder));
            assertEquals(pink, highlight(buttons[i][1]));
            assertEquals(buttons[i][2], shadowOf(sounds.get(sounds.size() - 1)).getSourceResId());
            assertTrue(sounds.get(sounds.size() - 1).isPlaying());
        }
        // After the loop only Haunted is selected, so Chaplin's text has gone back to plain: one
        // highlight at a time.
        assertEquals(plain, highlight(R.id.welcome_chaplin_text));

        // the selected theme tapped again: back to the original look, no highlight, no sound
        tap(R.id.hauntedButton);
        assertEquals(mapper.getThemeId(Theme.VZOriginalTheme), activeFlavour());
        assertEquals(plain, highlight(R.id.welcome_haunted_text));
        // Four taps made four players, so tapping the selected theme again started none.
        assertEquals(4, sounds.size());
    }

    @Test
    public void pagingAwayLetsGoOfTheCameraAndTheSoundAndPagingBackTakesThemAgain() {
        launch();
        answer(PackageManager.PERMISSION_GRANTED);
        CameraRecorderFragment recorder = (CameraRecorderFragment) preview();
        tap(R.id.ScifiButton);
        MediaPlayer sound = sounds.get(0);
        ViewPager pager = welcome.findViewById(R.id.welcome_pager);
        // Passing false makes the page change without smooth scrolling, so one idle settles it.
        pager.setCurrentItem(1, false);
        idle();
        assertFalse(recorder.isCameraOpen());
        assertFalse(sound.isPlaying());
        pager.setCurrentItem(0, false);
        idle();
        assertTrue(recorder.isCameraOpen());
        assertTrue(sound.isPlaying());
        // Paging back resumed the same player rather than making a new one.
        assertEquals(1, sounds.size());
        // the theme tapped off lets go of its sound for good (a device's player, released, takes no more
        // calls): paging has none to hold
        shadowOf(sound).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        tap(R.id.ScifiButton);
        pager.setCurrentItem(1, false);
        idle();
        assertFalse(recorder.isCameraOpen());
    }

    @Test
    public void leftOnTheCameraPageAndShownAgainTheThemeDrawnItsHighlightAndItsSoundAgree() {
        launch();
        // The welcome screen's controller is the last one opened.
        ActivityController<?> shown = screens.get(screens.size() - 1);
        answer(PackageManager.PERMISSION_GRANTED);
        CameraRecorderFragment recorder = (CameraRecorderFragment) preview();
        RecordScreenTest.createSurface(recorder.getView().findViewById(R.id.cameraSurfaceView), true);
        tap(R.id.ScifiButton);
        // The value the recorder draws after the Sci-Fi tap, checked again after the screen
        // returns.
        assertEquals(406, drawnFlavour(recorder));
        // Pausing and stopping, then restarting and resuming, act as leaving the screen and coming
        // back to it.
        shown.pause().stop();
        shown.restart().resume();
        idle();
        assertTrue(recorder.isCameraOpen());
        // back to the original look, unselected and silent; the next tap takes the theme again
        assertEquals(0, drawnFlavour(recorder));
        assertEquals(AppUtils.getColor(welcome, R.color.theme_filter_post_background_unselected), highlight(R.id.welcome_scifi_text));
        // END means the first player was released, so the next tap must make a second player at
        // index 1.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds.get(0)).getState());
        tap(R.id.ScifiButton);
        assertEquals(406, drawnFlavour(recorder));
        assertTrue(sounds.get(1).isPlaying());
    }

    @Test
    public void refusedTheBundledClipPlaysAndTheButtonsThemeIt() throws Exception {
        // The path the bundled clip is copied to. Its extractor track is registered before launch:
        // a 128×96 AVC track lasting 2,000,000 µs (2 s), with 4000 bytes of samples.
        File clip = new File(FilePaths.getBaseDir() + File.separator + "Temp", "temp2.mp4");
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 128, 96);
        video.setLong(MediaFormat.KEY_DURATION, 2000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getAbsolutePath()), video, new byte[4000]);
        launch();
        answer(PackageManager.PERMISSION_DENIED);

        // the bundled movie, copied out whole, plays through the framework player
        try (InputStream bundled = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.home_screen_02)) {
            // The copy is checked by length only, against the raw resource's full byte count.
            assertEquals(bundled.readAllBytes().length, clip.length());
        }
        MoviePlayerFragment player = (MoviePlayerFragment) preview();
        waitFor(player::isPlaybackActive);
        // played to its end, the clip starts again
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        waitFor(() -> player.getPositionMillis() >= 1500);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        waitFor(() -> player.isPlaybackActive() && player.getPositionMillis() < 1500);
        assertEquals(View.GONE, welcome.findViewById(R.id.onboarding_permission_layout).getVisibility());
        // the white title and description read over the clip, even where its picture is white
        View page = cameraPage().getView();
        // 4.5:1 is the WCAG AA minimum for normal text. White is the worst case, a white picture
        // behind the page.
        assertTrue(contrast((TextView) page.findViewById(R.id.welcome_to_vizmato), page, Color.WHITE) >= 4.5);
        assertTrue(contrast((TextView) page.findViewById(R.id.textView3), page, Color.WHITE) >= 4.5);

        // In clip mode the buttons change playback speed: Chaplin plays fast forward, Haunted
        // plays in slow motion, and tapping Haunted again returns to normal.
        tap(R.id.chaplinButton);
        assertEquals(SpeedEffect.VZFastForward, player.getSpeedEffect());
        tap(R.id.hauntedButton);
        assertEquals(SpeedEffect.VZSlowMotion, player.getSpeedEffect());
        tap(R.id.hauntedButton);
        assertEquals(SpeedEffect.VZNormal, player.getSpeedEffect());
        // the clip plays without the theme sounds
        assertTrue(sounds.isEmpty());
    }

    @Test
    public void pagingFadesAndMovesThePagesAndLetsStartLeadsHomeForGood() {
        launch();
        ViewPager pager = welcome.findViewById(R.id.welcome_pager);
        View cameraText = cameraPage().getView().findViewById(R.id.textView3);
        float restX = cameraText.getX();
        // at rest the description keeps inside its block's padding, whole
        assertTrue(restX >= ((View) cameraText.getParent()).getPaddingLeft());
        pager.beginFakeDrag();
        // A drag of half the width leaves the pager halfway between pages 0 and 1, so both
        // overlays sit near alpha 0.5, within 0.05.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        View cameraOverlay = welcome.findViewById(R.id.welcome_fade_overlay_camera);
        View lastOverlay = welcome.findViewById(R.id.welcome_fade_overlay_last);
        assertEquals(0.5f, cameraOverlay.getAlpha(), 0.05f);
        assertEquals(0.5f, lastOverlay.getAlpha(), 0.05f);
        assertTrue(cameraText.getX() < restX);
        // nearly on the last page, its description has come to rest inside the padding
        pager.fakeDragBy(-pager.getWidth() / 2f + 1);
        View lastText = welcome.findViewById(R.id.textView2);
        assertTrue(lastText.getX() >= ((View) lastText.getParent()).getPaddingLeft());
        pager.endFakeDrag();
        // After the drag ends, the pager is set directly to page 1 so the "Let's start" button can
        // be tapped.
        pager.setCurrentItem(1, false);
        idle();

        tap(R.id.lets_start);
        // The flag stored by "Let's start"; with it set, the second launch below stays on home.
        assertTrue(AppUtils.getPreferences(welcome).getBoolean("welcomeScreen", false));
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(DZMainActivity.class.getName(), next.getComponent().getClassName());
        Activity home = open(DZMainActivity.class, next);
        assertNotNull(home.findViewById(R.id.home_record));

        // the next start goes straight home
        Activity again = launch();
        assertTrue(again instanceof DZMainActivity);
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("Record", ((TextView) again.findViewById(R.id.home_record)).getText().toString());
    }
}
