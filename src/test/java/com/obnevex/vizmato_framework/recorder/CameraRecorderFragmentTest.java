/*
 * Before each test, CameraRig registers the cameras and encoders. A CameraRecorderFragment is then
 * configured with a 640x480 preset, the front camera, aspect fill and a logging callback, and
 * added to an activity with commitNow. Its surface is created and its preview started, and the
 * shadows are cleared after each test. Tests read the last logged callback name to check open,
 * preset switch, start of recording and close. They expect CameraException when the theme changes
 * during recording or the preset changes with the camera closed.
 */
package com.obnevex.vizmato_framework.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.support.v4.app.FragmentActivity;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato_framework.api.CameraRecordingCallback;
import com.obnevex.vizmato_framework.exception.CameraException;
import com.obnevex.vizmato_framework.types.AspectMode;
import com.obnevex.vizmato_framework.types.CameraFacing;
import com.obnevex.vizmato_framework.types.RecordingPreset;
import com.obnevex.vizmato_framework.types.Theme;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recorder as the welcome screen sets it up (640x480, front camera, aspect fill, callback),
 * hosted in an activity, its surface created and its preview started.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraRecorderFragmentTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Holds callback names, each with its first argument, in call order, as CameraRig.log records
     * them; awaitStop also reads it while the main looper runs.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private CameraRecorderFragment recorder;

    @Before
    public void openRecorder() {
        // The cameras and encoders are registered before the fragment exists.
        CameraRig.setUp();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        recorder = new CameraRecorderFragment();
        // The preset, camera and aspect mode are all set before the fragment is added.
        recorder.setRecordingPreset(RecordingPreset.VZRecordingPreset640X480);
        recorder.setDefaultCamera(CameraFacing.VZFrontCamera);
        recorder.setAspectMode(AspectMode.VZAspectFill);
        recorder.setCallback(CameraRig.log(events, CameraRecordingCallback.class));
        // commitNow adds the fragment at once rather than on a later pass, so its surfaceView
        // exists when createSurface reads it.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, recorder.asFragment()).commitNow();
        // surfaceCreated is fired before startPreview.
        CameraRig.createSurface(recorder);
        recorder.startPreview();
    }

    @After
    public void clear() {
        CameraRig.tearDown();
    }

    @Test
    public void opensTheFrontCameraWithThePresetSetBeforeOpening() {
        assertEquals("onCameraOpened", events.get(events.size() - 1));
        // Id 1 is the front camera that CameraRig registers, and 480 is the height of the 640x480
        // preset.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(480, recorder.getCameraHeight());
    }

    @Test
    public void themeReachesTheLivePreviewWithItsVoiceFilter() {
        // The theme reaches the app-wide active flavour info as flavour 404, and the recorder's
        // active filter as 101.
        recorder.setTheme(Theme.VZFunnyTalkTheme);
        assertEquals(404, DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID"));
        assertEquals(101, recorder.getActiveFilterId());
    }

    @Test
    public void presetSwitchReachesTheCameraAndTheCallback() {
        // The switch succeeds because CameraRig adds 1280x720 to the front camera's supported
        // preview sizes. The logged callback carries the preset's name as its argument.
        recorder.setPreset(RecordingPreset.VZRecordingPreset1280X720);
        assertEquals("didSwitchCameraToMode VZRecordingPreset1280X720", events.get(events.size() - 1));
        assertEquals(720, recorder.getCameraHeight());
        assertEquals(RecordingPreset.VZRecordingPreset1280X720, recorder.getRecordingPreset());
    }

    @Test
    public void captureResumesAPausedRecordingAndCountsSeconds() throws Exception {
        // The recording is started, paused, then resumed by startCapture, which leaves it unpaused
        // with the elapsed count at 0.
        recorder.beginRecording(new File(folder.getRoot(), "clip.mp4").getPath());
        assertEquals("didStartRecording", events.get(events.size() - 1));
        recorder.pauseRecording();
        recorder.startCapture();
        assertFalse(recorder.isRecordingPaused());
        assertEquals(0, recorder.getElapsedSeconds());
        try {
            // A theme change while recording must throw CameraException.
            recorder.setTheme(Theme.VZChaplinTheme);
            fail("theme changed while recording");
        } catch (CameraException expected) {
        }
        // The stop is reported asynchronously, so the test waits for didStopRecording instead of
        // checking right away.
        recorder.stopCapture();
        CameraRig.awaitStop(events);
    }

    @Test
    public void pausedPreviewClosesTheCameraAndSettingsThenThrow() {
        // pausePreview closes the camera and logs onCameraClosed; after that, a preset change
        // throws CameraException.
        recorder.pausePreview();
        assertFalse(recorder.isCameraOpen());
        assertEquals("onCameraClosed", events.get(events.size() - 1));
        try {
            recorder.setPreset(RecordingPreset.VZRecordingPreset1280X720);
            fail("preset changed with the camera closed");
        } catch (CameraException expected) {
        }
    }
}
