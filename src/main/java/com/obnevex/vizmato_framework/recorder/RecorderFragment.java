/*
 * Base fragment that owns one CameraController and the CameraSurfaceView it draws into, and
 * exposes most controller operations as thin wrappers. onCreateView inflates the layout, attaches
 * the controller to the surface, and registers listeners for preview state, errors and first
 * layout. onStart registers the controller for surface callbacks; onStop pauses the camera, and
 * onResume reopens it if it had been open. Preview start and stop swap the surface background
 * between transparent and backgroundColor. A recording error while a start is pending reports a
 * stop to the callback, and onDestroy shuts the controller down and drops the controller, surface
 * view and path.
 */
package com.obnevex.vizmato_framework.recorder;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obnevex.vizmato.encoder.PlaybackEventListener;
import com.obnevex.vizmato.encoder.RendererControl;
import com.obnevex.vizmato_framework.events.CameraEventListener;
import com.obnevex.vizmato_framework.types.RecordingPreset;
import com.obnevex.vizmato_framework.camera.CameraController;
import com.obnevex.vizmato_framework.api.CameraRecordingCallback;
import com.obnevex.vizmatp.R;
import com.obnevex.vizmato_framework.videocreation.CameraSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RecorderFragment extends Fragment {

    static final String TAG = RecorderFragment.class.getSimpleName();
    /**
     * True from startRecording until an error message reaches RecordingStateListener, which clears
     * it and reports the stop once.
     */
    boolean startPending;
    /**
     * Set to null by releaseResources in onDestroy; after that, the wrappers that check for null
     * do nothing or return false or 0.
     */
    CameraController controller = new CameraController();
    boolean locked = false;
    CameraSurfaceView surfaceView;
    /**
     * Shown while no preview is running; RestoreBackgroundTask puts it back when the preview
     * stops.
     */
    protected int backgroundColor = Color.BLACK;
    /**
     * Root view of the inflated layout; its size feeds SizeUpdateTask.
     */
    View previewView = null;
    /**
     * Read directly by the listener and task classes each time they fire, so a new value takes
     * effect immediately.
     */
    public CameraRecordingCallback callback;
    private String recordingPath;
    private boolean gridVisible = false;
    /**
     * Set when onStop closed an open camera, so that onResume opens it again.
     */
    private boolean resumeCamera;

    public RecorderFragment() {
        // Required empty public constructor
    }

    private void releaseResources() {
        if (controller != null) {
            controller = null;
        }
        if (recordingPath != null) {
            recordingPath = null;
        }
        if (surfaceView != null) {
            surfaceView = null;
        }
    }

    /**
     * Rotation 0 or 180 counts as portrait, and 90, 270 or any other value counts as landscape.
     * Needs an attached activity. The size update is posted to the view, so it runs later on the
     * UI thread rather than inside the layout callback.
     */
    void applyDisplayOrientation() {
        boolean portrait;
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int rot = wm.getDefaultDisplay().getRotation();
        switch (rot) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180: {
                portrait = true;
                break;
            }
            case Surface.ROTATION_90:
            case Surface.ROTATION_270: {
                portrait = false;
                break;
            }
            default: {
                portrait = false;
                break;
            }
        }

        if (previewView != null) {
            previewView.post(new SizeUpdateTask(this, portrait));
        }
    }


    private void startRecording(String recordingPath) {
        this.recordingPath = recordingPath;
        // Audio is always off for these recordings, and the output file is set before the
        // recording flag is raised.
        controller.setAudioEnabled(false);
        controller.setOutputFile(new File(recordingPath));
        controller.setRecording(true);
        // Lets RecordingStateListener turn the next error message into a single didStopRecording
        // report.
        startPending = true;
    }


    private void prepareCameraResume() {
        // Cleared before starting so the camera is reopened at most once per onStop.
        if (resumeCamera) {
            resumeCamera = false;
            startCamera();
        }
    }

    private void releasePreview() {
    }

    public void markRecordingPending() {
        locked = true;
    }

    public boolean isCameraReady() {
        return controller.isCameraReady();
    }

    public boolean isFlashOn() {
        return controller.isFlashOn();
    }

    public boolean isFrontCamera() {
        return controller.isFrontCamera();
    }

    public boolean isTorchOn() {
        return controller.isTorchOn();
    }

    public float getZoomLevel() {
        return controller.getZoomLevel();
    }

    public ArrayList<RecordingPreset> getFilterList() {
        return controller.getFilterList();
    }

    public int getCameraId() {
        return controller.getCameraId();
    }

    public void applySettings(HashMap<String, Object> setting) {
        if (controller != null) {
            controller.applySettings(setting);
        }
    }

    /**
     * The runnable is dropped without running when the fragment has no activity.
     */
    public void runOnUiThreadIfAttached(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Needs the surface view from onCreateView; the screen stays on until stopCapture turns it
     * off.
     */
    public void beginRecording(String filePath) {
        surfaceView.setKeepScreenOn(true);
        startRecording(filePath);
    }

    protected void setRecordingCallback(CameraRecordingCallback callback) {
        this.callback = callback;
    }

    public void setGridVisible(boolean visible) {
        // Before the view exists, the flag is kept for onCreateView. Afterwards the value goes
        // straight to the view, and the stored flag keeps its earlier value.
        if (surfaceView == null) {
            this.gridVisible = visible;
        } else {
            surfaceView.setGridVisibility(visible);
        }
    }

    public void setFocusPoint(float x, float y) {
        controller.setFocusPoint(x, y);
    }

    public void setEffectListener(PlaybackEventListener effectListener) {
        controller.setEffectListener(effectListener);
    }

    public void setExposure(int factor) {
        if (controller != null) {
            controller.setExposure(factor);
        }
    }

    /**
     * Returns false for any size once the controller has been released.
     */
    public boolean isPointValid(int width, int height) {
        return controller != null && controller.isPointValid(width, height);
    }

    public void setPlaybackListener(RendererControl playbackListener) {
        controller.setPlaybackListener(playbackListener);
    }

    public void setCameraEventListener(CameraEventListener eventListener) {
        controller.setCameraEventListener(eventListener);
    }

    public int getActiveFilterId() {
        return controller.getActiveFilterId();
    }

    public void applyFilter(HashMap<String, Object> filter) {
        if (controller != null) {
            controller.applyFilter(filter);
        }
    }

    public void setMirrored(boolean isMirrored) {
        controller.setMirrored(isMirrored);
    }

    public void setCameraId(int facing) {
        if (controller != null) {
            controller.setCameraId(facing);
        }
    }

    public void setResolution(int width, int height) {
        if (controller != null) {
            controller.setResolution(width, height);
        }
    }

    public boolean isFlashAvailable() {
        return controller.isFlashAvailable();
    }

    public void applyFilterSetting(HashMap<String, Object> setting) {
        int index = (Integer) setting.get("FILTER_ID");
        int type = (Integer) setting.get("FILTER_TYPE");
        // Type 0 applies the filter and sets torch mode 1. Type 1 selects the camera whose id is
        // the FILTER_ID and sets torch mode 0. Any other type selects that camera and applies the
        // filter. For example, {FILTER_ID: 2, FILTER_TYPE: 1} calls selectCamera(2) and then
        // setTorchMode(0). A missing key makes the Integer unboxing above throw
        // NullPointerException.
        switch (type) {
            case 0: {
                applyFilter(setting);
                setTorchMode(1);
            }
            break;
            case 1: {
                selectCamera(index);
                setTorchMode(0);
            }
            break;
            default: {
                selectCamera(index);
                applyFilter(setting);

            }
        }
    }

    public void setAutoFocus(boolean enableAutofocus) {
        controller.setAutoFocus(enableAutofocus);
    }

    public void setFilterMode(int type) {
        if (controller != null) {
            controller.setFilterMode(type);
        }
    }

    public ArrayList<Integer> getFilterIds() {
        return controller.getFilterIds();
    }

    public void selectCamera(int cameraId) {
        if (controller != null) {
            controller.selectCamera(cameraId);
        }
    }

    public void pauseRecording() {
        if (controller != null) {
            controller.pauseRecording();
        }
    }

    public void setTorchMode(int mode) {
        controller.setTorchMode(mode);
    }

    public boolean isRecordingPaused() {
        return controller.isRecordingPaused();
    }

    public void clearFilters() {
        if (controller != null) {
            controller.clearFilters();
        }
    }

    public boolean isSurfaceReady() {
        return controller.isSurfaceReady();
    }

    public boolean isOverlayActive() {
        return controller != null && controller.isOverlayActive();
    }

    public boolean isPreviewReady() {
        // With no surface view, before onCreateView or after onDestroy, the preview counts as not
        // ready.
        if(surfaceView == null)
            return false;
        return surfaceView.isReady();
    }

    public int getCameraWidth() {
        // Returns 0 after the controller is released; CameraEventForwarder then falls back to its
        // default preset.
        return controller != null ? controller.getCameraWidth() : 0;
    }

    public int getCameraHeight() {
        return controller != null ? controller.getCameraHeight() : 0;
    }

    public int getCameraOrientation() {
        return controller.getCameraOrientation();
    }

    public long getElapsedNanos() {
        return controller.getElapsedNanos();
    }

    public void flipCamera() {
        controller.flipCamera();
    }

    public void releaseCamera() {
        controller.releaseCamera();
    }

    public String getRecordingPath() {
        return recordingPath;
    }

    protected void stopCapture() {
        // Reverses beginRecording: recording is switched off, then keep-screen-on is cleared.
        controller.setRecording(false);
        surfaceView.setKeepScreenOn(false);
    }

    public boolean isCameraOpen() {
        return controller != null && controller.isCameraOpen();
    }

    public void startCamera() {
        // Skipped while the fragment has no activity; callers such as startCameraIfReady then see
        // the camera still closed.
        if (getActivity() != null) {
            controller.startCamera();
        }
    }

    public void pauseCamera() {
        controller.pauseCamera();
    }

    public void resumeCamera() {
        controller.resumeCamera();
    }

    public void hidePreview() {
        surfaceView.setVisibility(View.INVISIBLE);
    }

    public void showPreview() {
        surfaceView.setVisibility(View.VISIBLE);
    }

    public void hideSurface() {
        surfaceView.setVisibility(View.INVISIBLE);
    }

    public void setPlaceholderBackground() {
        surfaceView.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.video_empty_preview_color));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recorder, container, false);
        // The surface view is looked up before grid and background are applied; those calls carry
        // over settings made before the view existed.
        surfaceView = (CameraSurfaceView) view.findViewById(R.id.cameraSurfaceView);
        surfaceView.setGridVisibility(gridVisible);
        surfaceView.setBackgroundColor(backgroundColor);
        releasePreview();
        // The preview-state listener is set before the preview is attached; errors from the
        // attached preview go to RecordingStateListener.
        controller.setStateListener(new PreviewStateListener(this));
        controller.attachPreview(new RecordingStateListener(this), surfaceView);
        previewView = view;
        // Orientation and preview size are applied only once the laid-out view has a real size.
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
        return view;
    }

    @Override
    public void onDestroy() {
        // Shutdown has to run before releaseResources clears the controller reference.
        controller.shutdown();
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        prepareCameraResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // To be registered here the controller must implement SurfaceHolder.Callback; it then
        // receives surface creation, change and destruction for the preview.
        surfaceView.getHolder().addCallback(controller);
    }

    @Override
    public void onStop() {
        // Remembers whether the camera was open, so prepareCameraResume reopens only a camera that
        // this method paused.
        resumeCamera = controller.isCameraOpen();
        controller.pauseCamera();
        super.onStop();
    }

}
