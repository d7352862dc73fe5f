/*
 * Exercises the record screen (DZVideoEditingActivity) under Robolectric at 400x800 dp, always
 * opened through home's record button. openFromHome registers a back-facing camera at orientation
 * 90 and an AVC encoder whose codec copies input to output, then lets the opening reveal run. Most
 * tests reach private state through ReflectionHelpers: the capture fragment's controller and its
 * renderer, encoder and camera, and the grid fragment's preview renderer. frame() plays one camera
 * preview frame and then pumps each renderer's GL looper and the main looper twice, so effects
 * started or ended on the UI thread reach both renderers. clear resets the static device angle,
 * the shadow codecs and cameras, and the store and analytics singletons after each test.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.StandIns;
import com.obnevex.vizmato.InApp.store.StoreInfo;
import com.obnevex.vizmato.analytics.ExploreAnalytics;
import com.obnevex.vizmato.coachmark.CoachMarkKeys;
import com.obnevex.vizmato.coachmark.CoachMarkOverlay;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilePaths;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato.encoder.CameraRenderer;
import com.obnevex.vizmato.encoder.MovieEncoder;
import com.obnevex.vizmato.encoder.VideoPlayback;
import com.obnevex.vizmato.fragments.ThemeFilterGrid;
import com.obnevex.vizmato.opengl.LivePreviewTextureView;
import com.obnevex.vizmato_framework.resource.ResourcePaths;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmatp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The record screen as home opens it: camera, themes and filters on the live preview, panels,
 * instant actions, recording, the purchase call to action, the HipHop share, coach marks, exit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class RecordScreenTest {
    /**
     * Kept so tests can drive the lifecycle (pause, stop, restart, recreate); screen must be
     * re-read from it after recreate.
     */
    private ActivityController<DZVideoEditingActivity> shown;
    private DZVideoEditingActivity screen;

    @Before
    public void openFromHome() {
        // An empty map, so no theme chosen by an earlier test is active when the screen opens.
        DZDazzleApplication.setmActiveFlavourInfo(new HashMap<String, Object>());
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Copies the bytes remaining in the input buffer into the output buffer, enough for a
        // recording to produce an mp4.
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        // 1024-byte input and output buffers for the AVC encoder the recorder looks up.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, copy));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("welcomeScreen", true).apply();

        DZMainActivity home = Robolectric.buildActivity(DZMainActivity.class).setup().get();
        home.findViewById(R.id.home_record).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DZVideoEditingActivity.class.getName(), intent.getComponent().getClassName());
        shown = Robolectric.buildActivity(DZVideoEditingActivity.class, intent).setup();
        screen = shown.get();
        // 600 ms of looper time lets the opening reveal finish, so tests begin with the root
        // visible and circularReveal null.
        idle(600);
    }

    @After
    public void clear() throws Exception {
        // Static, so a value left by a test that turns the device would otherwise carry into the
        // next one.
        ReflectionHelpers.setStaticField(DZDazzleApplication.class, "deviceAngle", 0);
        ShadowMediaCodec.clearCodecs();
        ShadowCamera.clearCameraInfo();
        // The store's and the analytics' singletons hold this test's application; the next test starts a new process.
        for (Class<?> singleton : new Class<?>[]{GateKeepClass.class, StoreInfo.class, ExploreAnalytics.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                // Only fields of exactly the singleton's own type are nulled; set(null, ...)
                // requires them to be static.
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    @Test
    public void opensRevealedWithTheCameraRunning() {
        assertEquals(View.VISIBLE, screen.mRootView.getVisibility());
        assertNull(screen.circularReveal);
        assertTrue(screen.mLiveVideoCaptureFragment.isCameraOpen());
        assertEquals(1f, screen.mTopRootLayout.getAlpha(), 0.01f);
    }


    @Test
    public void aThemeAndAFilterReachThePreviewAndTheCamera() {
        LivePreviewTextureView preview = screen.mThemeFilterGrid.getView().findViewById(R.id.fragment_grid_preview_view);
        // Called by hand so the grid's preview renderer starts on a 96x96 texture; nothing in
        // Robolectric would make it available.
        preview.onSurfaceTextureAvailable(new SurfaceTexture(1), 96, 96);
        // false hands the camera view Robolectric's FakeSurfaceHolder, which gives no usable
        // Surface.
        createSurface(screen.findViewById(R.id.cameraSurfaceView), false);
        cell(grid(), "Sci-Fi").performClick();
        idle(100);
        // Sci-Fi is flavour 406, and the same id comes back as the preview playback's state.
        assertEquals(406, DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID"));
        assertEquals(406, drawnFlavour(preview));
        assertTrue(screen.mLiveVideoCaptureFragment.isOverlayActive());
        assertEquals(View.VISIBLE, cell(grid(), "Sci-Fi").findViewById(R.id.grid_item_selected).getVisibility());
        // Picking a theme fills the instant-action adapter.
        assertTrue(screen.mIAAdapter.getCount() > 0);

        tabs().getTabAt(1).select();
        idle(100);
        cell(grid(), "Old BW").performClick();
        idle(100);
        HashMap<String, Object> active = DZDazzleApplication.getmActiveFlavourInfo();
        // On the filter tab Old BW sets flavour 400 with video effect 515, and the purchase offer
        // stays hidden for it.
        assertEquals(400, active.get("FLAVOUR_ID"));
        assertEquals(515, active.get("FILTER_VIDEO_EFFECT"));
        assertEquals(400, drawnFlavour(preview));
        assertEquals(View.GONE, screen.mPurchaseCTA.getVisibility());
    }

    @Test
    public void instantActionsOfEachKindRunOnBothRenderersAndEndWithTheirEffect() throws Exception {
        LivePreviewTextureView preview = screen.mThemeFilterGrid.getView().findViewById(R.id.fragment_grid_preview_view);
        preview.onSurfaceTextureAvailable(new SurfaceTexture(1), 96, 96);
        // true returns a real Surface from getSurface, which the capture renderer needs to draw.
        createSurface(screen.findViewById(R.id.cameraSurfaceView), true);
        // Index 0 is the grid preview's renderer and index 1 is the capture controller's; both
        // must follow the same action.
        CameraRenderer[] renderers = {ReflectionHelpers.getField(preview, "renderer"), ReflectionHelpers.getField(controller(), "renderer")};
        // Lovestruck, as its grid cell hands it on once its sounds are on the device
        for (HashMap<String, Object> flavour : FilterRepository.getFlavours()) {
            if (flavour.get("FLAVOUR_ID").equals(407)) screen.onSelectingFlavour(flavour);
        }
        idle(100);
        // a video effect, a speed action (source 0, its speed goes to the recording), a voice action, a frame sequence
        for (int[] action : new int[][]{{19, 19}, {49, 0}, {102, 0}, {45, 45}}) {
            pickAction(action[0]);
            frame();
            assertEquals(action[0], screen.mLiveVideoCaptureFragment.getActiveFilterId());
            for (CameraRenderer renderer : renderers) {
                assertEquals(action[1], source(renderer).get("sourceId"));
            }
        }
        // Hearts runs out of frames: its end clears the action and both renderers draw plain frames
        for (CameraRenderer renderer : renderers) {
            Object timer = ReflectionHelpers.getField(source(renderer).get("currentEffect"), "ticker");
            // Moving lastTickMillis back 10 000 ms makes the next frame measure ten seconds since
            // the last tick, running the frame sequence past its end.
            ReflectionHelpers.setField(timer, "lastTickMillis", (long) ReflectionHelpers.getField(timer, "lastTickMillis") - 10000);
        }
        frame();
        // -1 means no action is active.
        assertEquals(-1, screen.mLiveVideoCaptureFragment.getActiveFilterId());
        for (CameraRenderer renderer : renderers) {
            assertEquals(0, source(renderer).get("sourceId"));
        }
        // After an action has ended, picking it again starts it on the preview renderer.
        pickAction(45);
        frame();
        assertEquals(45, source(renderers[0]).get("sourceId"));
    }

    @Test
    public void aThemeAFilterAndAnActionReachTheRendererThatDrawsTheRecording() throws Exception {
        createSurface(screen.findViewById(R.id.cameraSurfaceView), false);
        CameraRenderer renderer = ReflectionHelpers.getField(controller(), "renderer");
        cell(grid(), "Sci-Fi").performClick();
        idle(100);
        // the theme's sound, which the recording plays along, is on the device from the app's start
        assertTrue(new File((String) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH")).isFile());
        pickAction(13);
        // The gap is measured in the capture renderer's frameNanos, which is also the effect
        // duration the encoder records.
        long gap = recordTwoFrames(renderer);
        assertEquals(406, source(renderer).get("flavourId"));
        assertEquals(13, source(renderer).get("sourceId"));
        // Action 13 keeps the camera's pace, so the encoder's effect duration equals the frame
        // gap.
        assertEquals(gap, encoder().getEffectDuration());
        screen.findViewById(R.id.record_button).performClick();
        File folder = new File(FilePaths.getBaseDir() + FilePaths.VIDEO_FOLDER);
        // Polls for up to 3 s (300 × 10 ms) for the stopped recording to land as a file.
        for (int i = 0; i < 300 && (folder.list() == null || folder.list().length == 0); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, folder.list().length);

        tabs().getTabAt(1).select();
        idle(100);
        cell(grid(), "Old BW").performClick();
        idle(100);
        pickAction(49);
        gap = recordTwoFrames(renderer);
        assertEquals(400, source(renderer).get("flavourId"));
        assertEquals(515, source(renderer).get("videoEffectId"));
        assertEquals(0, source(renderer).get("sourceId"));
        // fast forward: the movie's time runs at half the camera's
        assertEquals(gap / 2, encoder().getEffectDuration());
    }

    @Test
    public void anActionPickedBeforeAThemeEndsWithItOnBothRenderersAndInTheNextRecording() {
        LivePreviewTextureView preview = screen.mThemeFilterGrid.getView().findViewById(R.id.fragment_grid_preview_view);
        preview.onSurfaceTextureAvailable(new SurfaceTexture(1), 96, 96);
        createSurface(screen.findViewById(R.id.cameraSurfaceView), false);
        CameraRenderer renderer = ReflectionHelpers.getField(controller(), "renderer");
        pickAction(49);
        cell(grid(), "Sci-Fi").performClick();
        idle(100);
        // A theme picked after an action clears it: -1 on the fragment and in both renderers'
        // action field.
        assertEquals(-1, screen.mLiveVideoCaptureFragment.getActiveFilterId());
        assertEquals(-1, (int) ReflectionHelpers.getField(renderer, "action"));
        assertEquals(-1, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "renderer"), "action"));
        long gap = recordTwoFrames(renderer);
        // Nothing from the cleared speed action stays in the recording, so the duration equals the
        // frame gap.
        assertEquals(gap, encoder().getEffectDuration());
    }

    @Test
    public void shownAgainAfterAnotherScreenTheCameraAndItsPreviewComeBackAndRecRecords() {
        createSurface(screen.findViewById(R.id.cameraSurfaceView), false);
        // Stopping the screen closes the camera; restart and resume must reopen it and restart
        // previewing, or REC would start nothing.
        shown.pause().stop();
        assertFalse(screen.mLiveVideoCaptureFragment.isCameraOpen());
        shown.restart().resume();
        idle(100);
        assertTrue(screen.mLiveVideoCaptureFragment.isCameraOpen());
        assertTrue((boolean) ReflectionHelpers.getField(controller(), "previewing"));
        screen.findViewById(R.id.record_button).performClick();
        assertTrue(screen.isRecording);
    }

    @Test
    public void anOnDemandThemeDownloadsWithProgressInItsCellAndThenApplies() throws Exception {
        StandIns.start();
        // Answers are held until releaseAnswers, so the download is still running when the test
        // taps the cell again.
        StandIns.holdAnswers();
        cell(grid(), "Lovestruck").performClick();
        assertTrue(screen.isDownloading(407));
        assertEquals(View.VISIBLE, cell(grid(), "Lovestruck").findViewById(R.id.grid_item_progress).getVisibility());
        // a tap while its first bytes are in cancels, and the cut download does not pass for the theme
        StandIns.waitForPartOf(new File(ResourcePaths.getThemeAudioDir(), GlTexture.LOVE_AUDIO));
        // The second tap cancels, and the third starts the download over.
        cell(grid(), "Lovestruck").performClick();
        assertFalse(screen.isDownloading(407));
        cell(grid(), "Lovestruck").performClick();
        assertTrue(screen.isDownloading(407));
        StandIns.releaseAnswers();
        StandIns.waitFor(() -> !screen.isDownloading(407));
        assertEquals(View.GONE, cell(grid(), "Lovestruck").findViewById(R.id.grid_item_progress).getVisibility());
        // The finished file is the full length of the served file, so the cut first attempt was
        // not kept as the theme's audio.
        assertEquals(new File("stubs/backend-data/content.example/OnDemand/Themes/love.mp3/index.mp3").length(),
                new File(ResourcePaths.getThemeAudioDir(), GlTexture.LOVE_AUDIO).length());
        cell(grid(), "Lovestruck").performClick();
        assertEquals(407, DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID"));
    }

    @Test
    public void recreatedTheScreenStillDownloadsAnOnDemandTheme() throws Exception {
        StandIns.start();
        StandIns.holdAnswers();
        // recreate builds a new instance, so screen is re-read and given the same 600 ms as setup
        // before the grid is used.
        shown.recreate();
        screen = shown.get();
        idle(600);
        cell(grid(), "Lovestruck").performClick();
        assertTrue(screen.isDownloading(407));
        StandIns.releaseAnswers();
        StandIns.waitFor(() -> !screen.isDownloading(407));
    }

    @Test
    public void theFilterPanelFadesOpenDragsWithinItsParentAndClosesOnATap() {
        screen.nobActive.performClick();
        // 400 ms lets the panel's fade finish before its alpha is read.
        idle(400);
        assertEquals(View.VISIBLE, screen.mFilterPortraitParent.getVisibility());
        assertEquals(1f, screen.mFilterPortraitParent.getAlpha(), 0.01f);
        assertTrue(screen.mInstantActionOpen);
        assertEquals(View.INVISIBLE, screen.nobActive.getVisibility());

        int parentHeight = ((View) screen.mFilterPortraitParent.getParent()).getHeight();
        touch(screen.nobHidden, MotionEvent.ACTION_DOWN, 0, 0, 100);
        touch(screen.nobHidden, MotionEvent.ACTION_MOVE, 0, 0, 150);
        // The top margin follows the drag from the down point: y 100 to 150 gives 50.
        assertEquals(50, margins().topMargin);
        touch(screen.nobHidden, MotionEvent.ACTION_MOVE, 0, 0, 5000);
        // A drag far past the bottom clamps the margin at the parent's height minus the panel's
        // height.
        assertEquals(parentHeight - screen.mFilterPortraitParent.getHeight(), margins().topMargin);
        touch(screen.nobHidden, MotionEvent.ACTION_UP, 0, 0, 5000);

        long t = SystemClock.uptimeMillis();
        touch(screen.findViewById(R.id.record_capture_frame), MotionEvent.ACTION_DOWN, t, 200, 400);
        // A 50 ms down-up at (200, 400) on the capture frame reads as a tap, which closes the
        // panel.
        touch(screen.findViewById(R.id.record_capture_frame), MotionEvent.ACTION_UP, t + 50, 200, 400);
        idle(400);
        assertFalse(screen.mInstantActionOpen);
        assertEquals(View.INVISIBLE, screen.mFilterPortraitParent.getVisibility());
        assertEquals(View.VISIBLE, screen.nobActive.getVisibility());
    }

    @Test
    public void aSwipeUpOpensTheInstantActionsAndASwipeDownClosesThem() {
        View actions = screen.findViewById(R.id.record_instant_action_layout);
        // Moves up from y 600 to 200 on the capture frame.
        swipe(screen.findViewById(R.id.record_capture_frame), 600, 200);
        assertEquals(View.VISIBLE, actions.getVisibility());
        GridView list = screen.findViewById(R.id.record_instant_action_list);
        // The grid lays out its children only after the looper runs.
        idle(100);
        assertTrue(list.getChildCount() > 0);
        HashMap<?, ?> first = (HashMap<?, ?>) list.getItemAtPosition(0);
        // The first entry picked becomes the active action.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(first.get("FILTER_ID"), screen.mLiveVideoCaptureFragment.getActiveFilterId());
        // a locked action offers itself for sale; an unlocked one picked next takes the offer away
        pickAction(10);
        idle(10);
        assertEquals(View.VISIBLE, screen.mPurchaseCTA.getVisibility());
        assertEquals(10, ((HashMap<?, ?>) screen.mPurchaseCTA.getTag()).get("FILTER_ID"));
        pickAction(13);
        idle(10);
        assertEquals(View.GONE, screen.mPurchaseCTA.getVisibility());
        assertEquals(13, screen.mLiveVideoCaptureFragment.getActiveFilterId());
        // Moves down from y 5 to 400 on the action layout itself.
        swipe(actions, 5, 400);
        assertEquals(View.GONE, actions.getVisibility());
    }

    @Test
    public void recordingShowsTheTimerAndTheMovieLandsInTheVideoFolder() throws Exception {
        View record = screen.findViewById(R.id.record_button);
        record.performClick();
        assertTrue(screen.isRecording);
        idle(10);
        assertEquals("00:00:00", screen.mToolbarText.getText().toString());
        assertEquals(View.GONE, screen.mFilterRootLayout.getVisibility());
        // Both the wall clock and the looper clock pass one second before the timer text is read.
        Thread.sleep(1100);
        idle(500);
        assertEquals("00:00:01", screen.mToolbarText.getText().toString());
        record.performClick();
        assertFalse(screen.isRecording);
        File folder = new File(FilePaths.getBaseDir() + FilePaths.VIDEO_FOLDER);
        // Polls up to 3 s for the movie file.
        for (int i = 0; i < 300 && (folder.list() == null || folder.list().length == 0); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, folder.list().length);
        assertTrue(folder.list()[0].endsWith(".mp4"));

        // A recording running when onLowMemory arrives is stopped and a dialog is shown.
        record.performClick();
        screen.onLowMemory();
        assertFalse(screen.isRecording);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLockedThemeShowsThePurchaseCallToActionThatOpensTheStoreSheet() {
        tabs().getTabAt(1).select();
        idle(100);
        View blockbuster = cell(grid(), "Blockbuster");
        // Blockbuster shows its lock, and choosing it raises the purchase offer instead of
        // allowing a recording.
        assertEquals(View.VISIBLE, blockbuster.findViewById(R.id.grid_item_lock).getVisibility());
        blockbuster.performClick();
        idle(100);
        assertEquals(View.VISIBLE, screen.mPurchaseCTA.getVisibility());
        screen.findViewById(R.id.record_button).performClick();
        assertFalse("a locked theme does not record", screen.isRecording);

        screen.mPurchaseCTA.performClick();
        idle(100);
        assertEquals(View.VISIBLE, screen.mStoreHolder.getVisibility());
        assertSame(screen.mStoreMenuFragment, screen.getSupportFragmentManager().findFragmentById(R.id.record_store_holder));
        // The store sheet opens on purchase 510, and Back closes only the sheet, not the screen.
        assertEquals(510, screen.mStoreMenuFragment.getArguments().getInt("PURCHASE_ID"));
        screen.onBackPressed();
        idle(100);
        assertFalse(screen.mStoreMenuFragment.isAdded());
        assertFalse(screen.isFinishing());

        // Close lies over REC: a tap in its middle closes the sheet and records nothing
        screen.mPurchaseCTA.performClick();
        idle(100);
        View close = screen.findViewById(R.id.store_menu_cancel);
        int[] at = new int[2];
        // Window coordinates are needed because the touches go to the decor view, which hit-tests
        // them to whichever view lies on top there.
        close.getLocationInWindow(at);
        View window = screen.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        touch(window, MotionEvent.ACTION_DOWN, t, at[0] + close.getWidth() / 2f, at[1] + close.getHeight() / 2f);
        touch(window, MotionEvent.ACTION_UP, t + 50, at[0] + close.getWidth() / 2f, at[1] + close.getHeight() / 2f);
        idle(100);
        assertFalse(screen.mStoreMenuFragment.isAdded());
        assertFalse(screen.isRecording);
    }

    @Test
    public void aFacebookShareUnlocksHipHop() {
        cell(grid(), "HipHop").performClick();
        idle(100);
        assertEquals(View.VISIBLE, screen.mPurchaseCTA.getVisibility());
        screen.mPurchaseCTA.performClick();
        idle(100);
        // The share goes out with startActivityForResult to the Facebook activity while HipHop
        // (405) is still locked.
        Intent share = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        assertTrue(GateKeepClass.getInstance(screen).isLocked(405));

        // Plays Facebook's part: the dialog reports a post.
        Bundle results = new Bundle();
        results.putString("completionGesture", "post");
        results.putString("postId", "1");
        Intent posted = new Intent()
                .putExtra("com.facebook.platform.protocol.PROTOCOL_VERSION", 20170417)
                .putExtra("com.facebook.platform.protocol.BRIDGE_ARGS", share.getBundleExtra("com.facebook.platform.protocol.BRIDGE_ARGS"))
                .putExtra("com.facebook.platform.protocol.RESULT_ARGS", results);
        // Delivering the post unlocks 405, hides the offer and clears the cell's lock.
        shadowOf(screen).receiveResult(share, Activity.RESULT_OK, posted);
        idle(100);
        assertFalse(GateKeepClass.getInstance(screen).isLocked(405));
        assertEquals(View.GONE, screen.mPurchaseCTA.getVisibility());
        assertEquals(View.GONE, cell(grid(), "HipHop").findViewById(R.id.grid_item_lock).getVisibility());
    }

    @Test
    public void theStoryCoachMarksStepThroughOnFirstUseOnly() {
        // The first coach mark appears only after a second of looper time.
        idle(1000);
        assertEquals(CoachMarkKeys.STORY_STEP_ONE, coachMarkTarget());
        // each step names the control it points at: the theme nob, FX, REC
        assertSame(screen.nobActive, coachMarkView("targetView"));
        assertEquals("Pick a theme for your video", coachMarkView("hint"));
        screen.nobActive.performClick();
        idle(100);
        assertEquals(CoachMarkKeys.STORY_STEP_TWO, coachMarkTarget());
        assertSame(screen.findViewById(R.id.record_instant_action_nob), coachMarkView("targetView"));
        assertEquals("Tap here for instant effects", coachMarkView("hintText"));
        screen.findViewById(R.id.record_instant_action_nob).performClick();
        idle(100);
        assertEquals(CoachMarkKeys.STORY_STEP_THREE, coachMarkTarget());
        assertSame(screen.findViewById(R.id.record_button), coachMarkView("targetView"));
        assertEquals("Tap here to start recording", coachMarkView("hintText"));
        screen.findViewById(R.id.record_button).performClick();
        assertNull(coachMarkTarget());

        // A second screen, opened after all three steps were completed, gets no coach-mark handler
        // even after 2 s, so the steps show on first use only.
        DZVideoEditingActivity again = Robolectric.buildActivity(DZVideoEditingActivity.class).setup().get();
        idle(2000);
        assertNull(again.coachMarkHandler);
        assertFalse(again.findViewById(android.R.id.content) == null);
    }

    @Test
    public void oneTitleBarReadableTabTitlesAndTheCoachMarksSkipClearOfTheBar() {
        assertNull(screen.getSupportActionBar());
        View content = (View) screen.mRootView.getParent();
        ViewGroup strip = (ViewGroup) tabs().getChildAt(0);
        // Each non-empty title in the tab strip must reach a contrast of at least 4.5 against the
        // content view, as WelcomeScreenTest.contrast computes it.
        for (int i = 0; i < strip.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) strip.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++) {
                if (tab.getChildAt(j) instanceof TextView && ((TextView) tab.getChildAt(j)).length() > 0) {
                    assertTrue(WelcomeScreenTest.contrast((TextView) tab.getChildAt(j), content, 0) >= 4.5);
                }
            }
        }

        idle(1000);
        View bar = screen.findViewById(R.id.record_top_bar);
        ArrayList<View> skip = new ArrayList<>();
        content.findViewsWithText(skip, screen.getString(R.string.skip_text), View.FIND_VIEWS_WITH_TEXT);
        int[] barAt = new int[2];
        int[] skipAt = new int[2];
        bar.getLocationInWindow(barAt);
        skip.get(0).getLocationInWindow(skipAt);
        // The skip control's top must sit at or below the bar's bottom, so it never covers the
        // bar.
        assertTrue(skipAt[1] >= barAt[1] + bar.getHeight());
    }

    @Test
    public void turningTheDeviceLaysTheGridsOutForLandscape() {
        // The listener the application keeps in orientationListener is driven directly with
        // angles.
        OrientationEventListener sensor = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "orientationListener");
        ViewGroup tab = (ViewGroup) ((ViewGroup) tabs().getChildAt(0)).getChildAt(0);
        View title = tab.getChildAt(tab.getChildCount() - 1);
        assertTrue(title instanceof TextView);
        // 85 degrees counts as landscape: tab titles turn to 270 and cell labels to 90; 350 counts
        // as upright and turns both back to 0.
        sensor.onOrientationChanged(85);
        assertEquals(270f, title.getRotation(), 0f);
        assertEquals(90f, cell(grid(), "Sci-Fi").findViewById(R.id.grid_item_label).getRotation(), 0f);
        sensor.onOrientationChanged(350);
        assertEquals(0f, title.getRotation(), 0f);
        assertEquals(0f, cell(grid(), "Sci-Fi").findViewById(R.id.grid_item_label).getRotation(), 0f);
        tabs().getTabAt(1).select();
        idle(100);
        sensor.onOrientationChanged(85);
        // A tab first shown while turned lays out its cells turned as well.
        assertEquals(90f, cell(grid(), "Old BW").findViewById(R.id.grid_item_label).getRotation(), 0f);
    }

    @Test
    public void turnedBackUprightEachCellReadsAsBeforeTheTurnOnBothTabs() {
        OrientationEventListener sensor = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "orientationListener");
        // Snapshots of both tabs taken upright, compared after each turn and turn back.
        String themes = labels();
        tabs().getTabAt(1).select();
        idle(100);
        String filters = labels();
        // First pass: on the filter tab, turn and back, compare filters, then open themes and
        // compare. Second pass does the reverse from the theme tab.
        for (int tab : new int[]{1, 0}) {
            sensor.onOrientationChanged(85);
            idle(100);
            sensor.onOrientationChanged(350);
            assertEquals(tab == 1 ? filters : themes, labels());
            // the other tab, opened after
            tabs().getTabAt(1 - tab).select();
            idle(100);
            assertEquals(tab == 1 ? themes : filters, labels());
        }
    }

    @Test
    public void backLeavesWithTheExitRevealAndClosesTheCamera() {
        screen.onBackPressed();
        idle(100);
        // The exit reveal needs more looper time than the first 100 ms before finishing, root
        // visibility and camera are checked.
        idle(600);
        assertTrue(screen.isFinishing());
        assertEquals(View.INVISIBLE, screen.mRootView.getVisibility());
        assertFalse(screen.mLiveVideoCaptureFragment.isCameraOpen());
    }

    private String coachMarkTarget() {
        View target = coachMarkView("targetView");
        // The target view's tag names the coach-mark step; null when no overlay is shown.
        return target == null ? null : (String) target.getTag();
    }

    /** A field of the coach mark overlay shown, null without one. */
    private <T> T coachMarkView(String field) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof CoachMarkOverlay) {
                return ReflectionHelpers.getField(content.getChildAt(i), field);
            }
        }
        return null;
    }

    /** Hands the live preview one camera frame and returns the flavour its renderer drew it with. */
    private int drawnFlavour(LivePreviewTextureView preview) {
        frame();
        // The preview playback's state is read as the flavour id it drew with.
        return ((VideoPlayback) ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "renderer"), "playback")).getState();
    }

    private Object controller() {
        return ReflectionHelpers.getField(screen.mLiveVideoCaptureFragment, "controller");
    }

    private MovieEncoder encoder() {
        return ReflectionHelpers.getField(controller(), "encoder");
    }

    /** Plays the camera's part: one preview frame, drawn by every renderer running. */
    private void frame() {
        Camera camera = ReflectionHelpers.getField(controller(), "camera");
        // Sized for one NV21 preview frame: a full-size luma plane plus half as many chroma bytes,
        // so 640x480 would give 460 800.
        int size = screen.mLiveVideoCaptureFragment.getCameraWidth() * screen.mLiveVideoCaptureFragment.getCameraHeight();
        shadowOf(camera).invokePreviewCallback(new byte[size * 3 / 2]);
        // the renderers draw; an effect's end comes back through the UI thread, then reaches them
        for (int pass = 0; pass < 2; pass++) {
            for (Object owner : new Object[]{controller(), screen.mThemeFilterGrid.getView().findViewById(R.id.fragment_grid_preview_view)}) {
                Handler gl = ReflectionHelpers.getField(ReflectionHelpers.getField(owner, "renderer"), "glHandler");
                // A renderer with no GL handler is skipped.
                if (gl != null) shadowOf(gl.getLooper()).idle();
            }
            idle(0);
        }
    }

    /** The FilterRenderer a renderer draws with, as its fields. */
    private static HashMap<String, Object> source(CameraRenderer renderer) {
        // Reads the four named fields from the FilterRenderer inside the renderer's playback.
        Object filterRenderer = ReflectionHelpers.getField(ReflectionHelpers.getField(renderer, "playback"), "renderer");
        HashMap<String, Object> fields = new HashMap<>();
        for (String name : new String[]{"sourceId", "flavourId", "videoEffectId", "currentEffect"}) {
            fields.put(name, ReflectionHelpers.getField(filterRenderer, name));
        }
        return fields;
    }

    private void pickAction(int filterId) {
        GridView list = screen.findViewById(R.id.record_instant_action_list);
        // Lets the action grid's adapter fill before it is searched.
        idle(10);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // equals with an autoboxed int matches only Integer ids; the first match is clicked
            // with no child view, and a missing id fails the test.
            if (((HashMap<?, ?>) list.getAdapter().getItem(i)).get("FILTER_ID").equals(filterId)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no action " + filterId);
    }

    /**
     * Starts a recording, plays the codec's part (a surface-input encoder hands out its input
     * surface) and two camera frames; returns the camera time between them.
     */
    private long recordTwoFrames(CameraRenderer renderer) {
        screen.findViewById(R.id.record_button).performClick();
        Object video = ReflectionHelpers.getField(ReflectionHelpers.getField(encoder(), "writer"), "videoEncoder");
        // The shadow codec hands out no input surface, so one is set on the writer's video encoder
        // before any frame is drawn into it.
        ReflectionHelpers.setField(video, "inputSurface", new Surface(new SurfaceTexture(2)));
        frame();
        long first = ReflectionHelpers.getField(renderer, "frameNanos");
        frame();
        // The difference of the capture renderer's frameNanos across two frames.
        return (long) ReflectionHelpers.getField(renderer, "frameNanos") - first;
    }

    /** The camera view's surface appears; with real, the device gives it a Surface to draw on. */
    static void createSurface(SurfaceView view, boolean real) {
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
        Surface surface = new Surface(new SurfaceTexture(3));
        // The proxy answers getSurface with a real Surface and forwards every other call to the
        // FakeSurfaceHolder.
        SurfaceHolder holder = !real ? fake : (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) ->
                        method.getName().equals("getSurface") ? surface : method.invoke(fake, args));
        // The callbacks are copied first, so a callback that registers or removes callbacks during
        // surfaceCreated cannot disturb the loop; surfaceChanged is never sent.
        for (SurfaceHolder.Callback callback : new ArrayList<>(fake.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    private GridView grid() {
        ThemeFilterGrid grids = screen.mThemeFilterGrid;
        GridView grid = grids.getView().findViewById(R.id.frame_container).findViewById(R.id.theme_grid_potrait);
        // Measured exactly at 1200x4000 and laid out on every call, so each cell has a child view
        // and labels are read after any change.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1200, 4000);
        return grid;
    }

    /** Each cell's label in the grid shown: name, rotation, gravity and margins. */
    private String labels() {
        StringBuilder labels = new StringBuilder();
        GridView grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.grid_item_label);
            FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) label.getLayoutParams();
            // One line per cell with text, rotation, gravity and all four margins, so a change to
            // any of them breaks the string comparison.
            labels.append(label.getText()).append(' ').append(label.getRotation()).append(' ').append(place.gravity).append(' ')
                    .append(place.leftMargin).append(',').append(place.topMargin).append(',').append(place.rightMargin).append(',')
                    .append(place.bottomMargin).append('\n');
        }
        return labels.toString();
    }

    private TabLayout tabs() {
        return screen.mThemeFilterGrid.getView().findViewById(R.id.tabs);
    }

    private static View cell(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // The first cell whose label matches exactly; a missing name fails the test.
            if (name.equals(((TextView) cell.findViewById(R.id.grid_item_label)).getText().toString())) {
                return cell;
            }
        }
        throw new AssertionError("no cell " + name);
    }

    private FrameLayout.LayoutParams margins() {
        return (FrameLayout.LayoutParams) screen.mFilterPortraitParent.getLayoutParams();
    }

    private static void touch(View view, int action, long time, float x, float y) {
        // Down and event time are equal; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void swipe(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, t, 100, fromY);
        // Three events 20 ms apart at x 100, the move at the midpoint: 600 to 200 moves through
        // 400.
        touch(view, MotionEvent.ACTION_MOVE, t + 20, 100, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_UP, t + 40, 100, toY);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due; 0 runs only
        // those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
