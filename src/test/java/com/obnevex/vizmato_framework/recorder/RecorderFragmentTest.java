/*
 * Robolectric tests for the recorder fragment. The @Before method hosts the fragment in an
 * activity, attaches logging listeners, asks for 640x480 with mirroring, creates the preview
 * surface and starts the camera, and the @After method tears the rig down again. Every test then
 * drives the fragment and checks the shared event log, the shadowed camera or the fragment's own
 * getters. The opening steps always log the initialized, opened and preview-changed events,
 * because the listeners are set before startCamera.
 */
package com.obnevex.vizmato_framework.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.encoder.PlaybackEventListener;
import com.obnevex.vizmato.encoder.RendererControl;
import com.obnevex.vizmato_framework.api.CameraRecordingCallback;
import com.obnevex.vizmato_framework.events.CameraEventListener;
import com.obnevex.vizmato_framework.types.RecordingPreset;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The recorder fragment as a screen hosts it: in an activity, the preview surface created, the
 * front camera asked for and started; every controller event and the stop callback are logged.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderFragmentTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * One 640x480 frame at 1.5 bytes per pixel (640*480*3/2 = 460800), the size of a YUV 4:2:0
     * preview buffer. It is fed to the preview callback wherever a test needs a rendered frame.
     */
    private static final byte[] FRAME = new byte[640 * 480 * 3 / 2];
    /**
     * The list is synchronized because the stop callback may append from a recorder thread while
     * the test thread reads it. The assertions read each entry as a callback name followed by its
     * arguments.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private RecorderFragment recorder;

    @Before
    public void openRecorder() {
        // The rig is set up before the activity is built, so the camera the fragment opens comes
        // from it.
        CameraRig.setUp();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        recorder = new RecorderFragment();
        // commitNow attaches the fragment synchronously, so the setters below act on an added
        // fragment.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, recorder).commitNow();
        recorder.setCameraEventListener(CameraRig.log(events, CameraEventListener.class));
        recorder.setRecordingCallback(CameraRig.log(events, CameraRecordingCallback.class));
        // The mirrored setting picks the front camera, which is why the first test expects camera
        // id 1.
        recorder.setMirrored(true);
        recorder.setResolution(640, 480);
        CameraRig.createSurface(recorder);
        recorder.startCamera();
    }

    @After
    public void clear() {
        CameraRig.tearDown();
    }

    @Test
    public void opensTheFrontCameraThenFlipsToTheBack() {
        // The expected order comes from the @Before steps: initialized, opened, then preview
        // changed.
        assertEquals(Arrays.asList("onCameraInitialized", "onCameraOpened", "onPreviewChanged true"), events);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(recorder.isFrontCamera());
        assertEquals(480, recorder.getCameraHeight());
        assertTrue(shadowOf(camera()).isPreviewing());
        shadowOf(camera()).invokePreviewCallback(FRAME);
        assertEquals("onFirstFrameRendered", last());

        recorder.flipCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(recorder.isFrontCamera());
        // containsAll is used because the test fixes neither the order of the close and flip
        // events nor their position in the log.
        assertTrue(events.containsAll(Arrays.asList("onCameraClosed", "onCameraFlipped false")));
        shadowOf(camera()).invokePreviewCallback(FRAME);
        assertEquals("onFirstFrameAfterFlip", last());
    }

    @Test
    public void themeAndFiltersReachTheLivePreview() {
        recorder.setPlaybackListener(CameraRig.log(events, RendererControl.class));
        // The logging proxy implements both interfaces, so preview frames show up as
        // "onPreviewFrame " followed by the array's identity string.
        recorder.setEffectListener((PlaybackEventListener) CameraRig.log(events, PlaybackEventListener.class, Camera.PreviewCallback.class));
        HashMap<String, Object> flavour = new HashMap<>();
        flavour.put("FLAVOUR_ID", 401);
        flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{49, 50});
        recorder.applySettings(flavour);
        assertSame(flavour, DZDazzleApplication.getmActiveFlavourInfo());
        // Applying a flavour should end with a reset event, and its video effects should become
        // the filter ids 49 and 50.
        assertEquals("reset", last());
        assertEquals(Arrays.asList(49, 50), recorder.getFilterIds());
        shadowOf(camera()).invokePreviewCallback(FRAME);
        assertTrue(events.contains("onPreviewFrame " + FRAME));

        HashMap<String, Object> voice = new HashMap<>();
        voice.put("FILTER_ID", 106);
        voice.put("FILTER_TYPE", 0);
        // Filter 106 with type 0 is expected to switch the torch on; clearing filters should set
        // the active id back to -1.
        recorder.applyFilterSetting(voice);
        assertEquals(106, recorder.getActiveFilterId());
        assertTrue(recorder.isTorchOn());
        recorder.clearFilters();
        assertEquals(-1, recorder.getActiveFilterId());
        assertEquals("onEndOfAudioInstantAction", last());
    }

    @Test
    public void resolutionChangeReachesTheOpenCamera() {
        recorder.setResolution(320, 240);
        assertEquals(240, recorder.getCameraHeight());
        // The event before last is checked because one more event is logged after the preset
        // change.
        assertEquals("onPresetChanged", events.get(events.size() - 2));
        assertEquals(Arrays.asList(RecordingPreset.VZRecordingPreset640X480, RecordingPreset.VZRecordingPreset1280X720),
                recorder.getFilterList());
    }

    @Test
    public void torchTogglesOnAndOff() {
        assertTrue(recorder.isFlashAvailable());
        recorder.setTorchMode(1);
        assertTrue(recorder.isTorchOn());
        assertEquals("torch", camera().getParameters().getFlashMode());
        assertEquals("onCameraFlashToggled true", last());
        recorder.setTorchMode(0);
        assertFalse(recorder.isTorchOn());
        assertEquals("onCameraFlashToggled false", last());
    }

    @Test
    public void focusOnAPointReportsTheResult() {
        // Focus areas use the camera's -1000..1000 range. Here x = -1000 + 0.75*2000 = 500 and y =
        // -1000 + 0.25*2000 = -500.
        recorder.setFocusPoint(0.75f, 0.25f);
        Camera.Area area = camera().getParameters().getFocusAreas().get(0);
        assertEquals(500, area.rect.centerX());
        assertEquals(-500, area.rect.centerY());
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertEquals("onFocusFinished true", last());
    }

    @Test
    public void recordsToAFileAndReportsStartAndStop() throws Exception {
        File out = new File(folder.getRoot(), "clip.mp4");
        recorder.beginRecording(out.getPath());
        assertEquals("onRecordingStarted", last());
        // The camera reports not ready while a recording runs and ready again once the stop has
        // been reported.
        assertFalse(recorder.isCameraReady());
        shadowOf(camera()).invokePreviewCallback(FRAME);
        recorder.stopCapture();
        CameraRig.awaitStop(events);
        assertTrue(out.exists());
        assertTrue(recorder.isCameraReady());
    }

    @Test
    public void pauseHoldsTheClockUntilRecordingResumes() throws Exception {
        String path = new File(folder.getRoot(), "paused.mp4").getPath();
        recorder.beginRecording(path);
        // The sleeps make the elapsed time large enough to measure. The 30 ms pause proves the
        // clock is held.
        Thread.sleep(20);
        recorder.pauseRecording();
        assertTrue(recorder.isRecordingPaused());
        long held = recorder.getElapsedNanos();
        Thread.sleep(30);
        assertEquals(held, recorder.getElapsedNanos());
        // Calling beginRecording again with the same path resumes the take. That is why
        // onRecordingStarted is counted only once.
        recorder.beginRecording(path);
        assertFalse(recorder.isRecordingPaused());
        Thread.sleep(20);
        assertTrue(recorder.getElapsedNanos() > held);
        recorder.stopCapture();
        CameraRig.awaitStop(events);
        assertEquals(1, Collections.frequency(events, "onRecordingStarted"));
    }

    @Test
    public void pausingTheCameraEndsTheRecordingAndClosesIt() throws Exception {
        recorder.beginRecording(new File(folder.getRoot(), "closed.mp4").getPath());
        recorder.pauseCamera();
        assertFalse(recorder.isCameraOpen());
        // Pausing the camera also ends the recording, so the test waits for the stop before it
        // resumes.
        CameraRig.awaitStop(events);
        assertTrue(events.contains("onCameraClosed"));
        recorder.resumeCamera();
        assertTrue(recorder.isCameraOpen());
        assertEquals(480, recorder.getCameraHeight());
    }

    private String last() {
        return events.get(events.size() - 1);
    }

    private Camera camera() {
        // The field is read on each call, so it follows the camera object opened after a flip or a
        // resume.
        return ReflectionHelpers.getField(recorder.controller, "camera");
    }
}
