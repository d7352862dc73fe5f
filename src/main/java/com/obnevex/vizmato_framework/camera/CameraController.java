package com.obnevex.vizmato_framework.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.Matrix;
import android.util.Log;
import android.view.SurfaceHolder;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.encoder.AudioRecordSink;
import com.obnevex.vizmato.encoder.AudioRecorder;
import com.obnevex.vizmato.encoder.ErrorListener;
import com.obnevex.vizmato.encoder.MovieEncoder;
import com.obnevex.vizmato.encoder.PlaybackEventListener;
import com.obnevex.vizmato.encoder.RendererControl;
import com.obnevex.vizmato.opengl.GlTextureRef;
import com.obnevex.vizmato_framework.events.CameraEventListener;
import com.obnevex.vizmato_framework.types.RecordingPreset;
import com.obnevex.vizmato_framework.videocreation.CameraSurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Drives one android.hardware.Camera for the recorder: opens it on the back or front camera,
 * shows its preview on a CameraSurfaceView and records what it sees through a MovieEncoder, with
 * the microphone through an AudioRecorder when audio is enabled. With a renderer (setPlaybackListener)
 * the frames are drawn by it, with the theme and the instant action, onto the preview and into the
 * encoder. Every call is made on the thread that owns the camera (the UI thread); events go to the
 * CameraEventListener on that thread.
 */
public class CameraController implements SurfaceHolder.Callback, Camera.PreviewCallback, AudioRecordSink,
        PlaybackEventListener {
    private static final String TAG = "VZCamera";
    private static final int VIDEO_BIT_RATE = 4000000;
    private static final int[][] PRESET_SIZES = {{640, 480}, {1280, 720}, {1920, 1080}};

    private Camera camera;
    private int openCameraId = -1;
    // -1 picks the first camera facing the mirrored side.
    private int requestedCameraId = -1;
    private boolean mirrored = false;
    private int orientation = 0;
    private int displayOrientation = 0;
    private int requestedWidth = 1280;
    private int requestedHeight = 720;
    private int torchMode = 0;
    private int exposure = 0;
    private boolean autoFocus = true;
    private boolean initialized = false;
    private boolean firstFrame = true;
    private boolean flipped = false;

    private CameraSurfaceView surfaceView;
    private SurfaceHolder holder;
    private boolean surfaceReady = false;
    private boolean previewing = false;
    private int viewWidth;
    private int viewHeight;
    private boolean portrait = true;

    private ErrorListener errorListener;
    private CameraStateListener stateListener;
    private CameraEventListener eventListener;
    private PlaybackEventListener effectListener;
    private RendererControl renderer;

    private HashMap<String, Object> flavour;
    private HashMap<String, Object> activeFilter;
    private int filterMode = 0;

    private boolean audioEnabled = true;
    private File outputFile;
    private MovieEncoder encoder;
    private AudioRecorder audioRecorder;
    // The camera's own picture goes here while the renderer draws the preview.
    private SurfaceTexture previewSink;
    private volatile boolean recording = false;
    private volatile boolean paused = false;
    private long startNanos;
    private long pauseStartNanos;
    private long pausedNanos;
    private long stopNanos;

    public void attachPreview(ErrorListener errorListener, CameraSurfaceView surfaceView) {
        this.errorListener = errorListener;
        this.surfaceView = surfaceView;
        this.holder = surfaceView.getHolder();
    }

    public void setStateListener(CameraStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setCameraEventListener(CameraEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setEffectListener(PlaybackEventListener effectListener) {
        this.effectListener = effectListener;
    }

    public void setPlaybackListener(RendererControl renderer) {
        this.renderer = renderer;
        if (renderer != null) renderer.setListener(this);
    }

    // ---- camera -------------------------------------------------------------------------------

    public void startCamera() {
        if (camera != null) return;
        int id = resolveCameraId();
        try {
            camera = Camera.open(id);
        } catch (RuntimeException ex) {
            Log.e(TAG, "Failed to open camera " + id + ", " + ex.getMessage());
            camera = null;
        }
        if (camera == null) {
            if (eventListener != null) eventListener.onCameraError();
            return;
        }
        openCameraId = id;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        orientation = info.orientation;
        mirrored = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        configure();
        if (!initialized) {
            initialized = true;
            if (eventListener != null) eventListener.onCameraInitialized();
        }
        if (eventListener != null) eventListener.onCameraOpened();
        if (surfaceReady) startPreview();
    }

    public void pauseCamera() {
        if (camera == null) return;
        if (eventListener != null) eventListener.onPreviewPaused();
        closeCamera();
    }

    public void resumeCamera() {
        startCamera();
    }

    public void releaseCamera() {
        closeCamera();
    }

    /**
     * Ends a recording, closes the camera and forgets every listener.
     */
    public void shutdown() {
        closeCamera();
        if (holder != null) holder.removeCallback(this);
        eventListener = null;
        stateListener = null;
        effectListener = null;
        if (renderer != null) renderer.release();
        renderer = null;
        if (previewSink != null) previewSink.release();
        previewSink = null;
    }

    public boolean isCameraOpen() {
        return camera != null;
    }

    /**
     * Open and not busy recording: settings may change and a capture may start (or resume).
     */
    public boolean isCameraReady() {
        return camera != null && (!recording || paused);
    }

    public void flipCamera() {
        selectCamera(findCamera(!mirrored));
    }

    /**
     * Opens the camera with this index instead of the current one; an index the device does not
     * have is ignored.
     */
    public void selectCamera(int cameraId) {
        if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) return;
        requestedCameraId = cameraId;
        if (camera != null && cameraId != openCameraId) reopen(true);
    }

    /**
     * Picks a camera by its facing (Camera.CameraInfo.CAMERA_FACING_BACK or _FRONT).
     */
    public void setCameraId(int facing) {
        setMirrored(facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Mirrored means the front camera.
     */
    public void setMirrored(boolean mirrored) {
        requestedCameraId = -1;
        boolean changed = this.mirrored != mirrored;
        this.mirrored = mirrored;
        if (camera != null && changed) reopen(true);
    }

    public int getCameraId() {
        return camera != null ? openCameraId : resolveCameraId();
    }

    public boolean isFrontCamera() {
        return mirrored;
    }

    public int getCameraOrientation() {
        return orientation;
    }

    public int getCameraWidth() {
        if (camera == null) return 0;
        return camera.getParameters().getPreviewSize().width;
    }

    public int getCameraHeight() {
        if (camera == null) return 0;
        return camera.getParameters().getPreviewSize().height;
    }

    /**
     * The capture size, landscape. With the camera open the nearest size it offers is used, and
     * the listener hears of the change.
     */
    public void setResolution(int width, int height) {
        requestedWidth = width;
        requestedHeight = height;
        if (camera == null || recording) return;
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = chooseSize(params.getSupportedPreviewSizes(), width, height);
        if (size.equals(params.getPreviewSize())) return;
        boolean wasPreviewing = previewing;
        stopPreview();
        params.setPreviewSize(size.width, size.height);
        camera.setParameters(params);
        if (eventListener != null) eventListener.onPresetChanged();
        if (wasPreviewing) startPreview();
    }

    /**
     * True when the open camera offers exactly this preview size.
     */
    public boolean isPointValid(int width, int height) {
        if (camera == null) return false;
        for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
            if (size.width == width && size.height == height) return true;
        }
        return false;
    }

    /**
     * The presets the open camera can record.
     */
    public ArrayList<RecordingPreset> getFilterList() {
        ArrayList<RecordingPreset> presets = new ArrayList<>();
        RecordingPreset[] values = RecordingPreset.values();
        for (int i = 0; i < PRESET_SIZES.length; i++) {
            if (isPointValid(PRESET_SIZES[i][0], PRESET_SIZES[i][1])) presets.add(values[i]);
        }
        return presets;
    }

    /**
     * Size of the view the preview fills, and whether the display is upright; sets how the
     * preview is turned on screen.
     */
    public void setPreviewSize(int width, int height, boolean portrait) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.portrait = portrait;
        applyDisplayOrientation();
    }

    // ---- torch, focus, exposure, zoom ---------------------------------------------------------

    public boolean isFlashAvailable() {
        if (camera == null) return false;
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * 0 turns the torch off, any other value on (where the camera has one).
     */
    public void setTorchMode(int mode) {
        torchMode = mode;
        if (camera == null) return;
        Camera.Parameters params = camera.getParameters();
        if (!applyTorch(params)) return;
        camera.setParameters(params);
        if (eventListener != null) eventListener.onCameraFlashToggled(mode != 0);
    }

    private boolean applyTorch(Camera.Parameters params) {
        List<String> modes = params.getSupportedFlashModes();
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) return false;
        String flash = torchMode != 0 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (flash.equals(params.getFlashMode())) return false;
        params.setFlashMode(flash);
        return true;
    }

    public boolean isTorchOn() {
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    public boolean isFlashOn() {
        if (camera == null) return false;
        String mode = camera.getParameters().getFlashMode();
        return Camera.Parameters.FLASH_MODE_TORCH.equals(mode) || Camera.Parameters.FLASH_MODE_ON.equals(mode);
    }

    public void setAutoFocus(boolean enabled) {
        autoFocus = enabled;
        if (camera == null) return;
        Camera.Parameters params = camera.getParameters();
        applyFocusMode(params);
        camera.setParameters(params);
    }

    /**
     * Focuses and meters on a point of the preview, given as fractions (0..1) of its width and
     * height. The listener hears whether focus was found.
     */
    public void setFocusPoint(float x, float y) {
        if (camera == null) return;
        Camera.Parameters params = camera.getParameters();
        int cx = clamp((int) (x * 2000) - 1000, -900, 900);
        int cy = clamp((int) (y * 2000) - 1000, -900, 900);
        List<Camera.Area> areas = Collections.singletonList(
                new Camera.Area(new Rect(cx - 100, cy - 100, cx + 100, cy + 100), 1000));
        if (params.getMaxNumFocusAreas() > 0) params.setFocusAreas(areas);
        if (params.getMaxNumMeteringAreas() > 0) params.setMeteringAreas(areas);
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(params);
        camera.cancelAutoFocus();
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera focused) {
                if (eventListener != null) eventListener.onFocusFinished(success);
            }
        });
    }

    /**
     * Exposure compensation index, held within what the camera allows.
     */
    public void setExposure(int factor) {
        exposure = factor;
        if (camera == null) return;
        Camera.Parameters params = camera.getParameters();
        params.setExposureCompensation(clamp(factor, params.getMinExposureCompensation(), params.getMaxExposureCompensation()));
        camera.setParameters(params);
    }

    /**
     * The zoom as a ratio, 1 when the camera does not zoom.
     */
    public float getZoomLevel() {
        if (camera == null) return 1f;
        Camera.Parameters params = camera.getParameters();
        if (!params.isZoomSupported()) return 1f;
        return params.getZoomRatios().get(params.getZoom()) / 100f;
    }

    // ---- live effects -------------------------------------------------------------------------

    /**
     * The theme (flavour) in use: the renderer draws it from the application's active flavour and
     * the recorder mixes its background track. The running instant action, one of the last theme's,
     * ends everywhere, as it does on the renderer.
     */
    public void applySettings(HashMap<String, Object> setting) {
        flavour = setting;
        DZDazzleApplication.setmActiveFlavourInfo(setting);
        clearFilters();
        if (renderer != null) renderer.reset();
    }

    /**
     * A filter of FilterRepository. The speed filters reach the encoder's timing.
     */
    public void applyFilter(HashMap<String, Object> filter) {
        activeFilter = filter;
        if (encoder != null) encoder.applyAudioEffect(getActiveFilterId());
        if (renderer != null) renderer.setAction(getActiveFilterId());
    }

    public void clearFilters() {
        int id = getActiveFilterId();
        activeFilter = null;
        if (encoder != null) encoder.applyAudioEffect(-1);
        if (renderer != null) renderer.setAction(-1);
        if (id != -1 && effectListener != null) {
            if (id > 100) effectListener.onEndOfAudioInstantAction();
            else effectListener.onEndOfVideoInstantAction();
        }
    }

    public int getActiveFilterId() {
        Object id = activeFilter != null ? activeFilter.get("FILTER_ID") : null;
        return id instanceof Integer ? (Integer) id : -1;
    }

    /**
     * 0 offers the theme's live video filters, 1 its live voice filters.
     */
    public void setFilterMode(int type) {
        filterMode = type;
    }

    public ArrayList<Integer> getFilterIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        Object list = flavour != null ? flavour.get(filterMode == 1 ? "LIVE_FLAVOUR_AUDIO_FX" : "LIVE_FLAVOUR_VIDEO_FX") : null;
        if (list instanceof int[]) {
            for (int id : (int[]) list) ids.add(id);
        }
        return ids;
    }

    public boolean isOverlayActive() {
        return flavour != null && flavour.get("overlay_image") != null;
    }

    // ---- recording ----------------------------------------------------------------------------

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public void setOutputFile(File file) {
        outputFile = file;
    }

    /**
     * true starts a recording into the output file (or resumes a paused one); false ends it. The
     * file is complete when the ErrorListener given to attachPreview receives its path.
     */
    public void setRecording(boolean record) {
        if (record) {
            if (recording) {
                if (paused) resumeRecording();
                return;
            }
            if (camera == null || outputFile == null) {
                if (errorListener != null) errorListener.onErrorMessage("Cannot record! Camera not ready.");
                return;
            }
            encoder = new MovieEncoder(errorListener);
            encoder.prepare(outputFile);
            encoder.startEncoding(getCameraWidth(), getCameraHeight(), VIDEO_BIT_RATE);
            encoder.applyAudioEffect(getActiveFilterId());
            if (renderer != null) renderer.setEncoder(encoder);
            pausedNanos = 0;
            paused = false;
            startNanos = System.nanoTime();
            recording = true;
            if (audioEnabled) {
                audioRecorder = new AudioRecorder(this, flavour != null ? flavour : new HashMap<String, Object>());
                audioRecorder.startRecording();
            }
            if (eventListener != null) eventListener.onRecordingStarted();
        } else if (recording) {
            if (paused) pausedNanos += System.nanoTime() - pauseStartNanos;
            stopNanos = System.nanoTime();
            recording = false;
            paused = false;
            if (audioRecorder != null) {
                // Its end of stream reaches the encoder through onFinished.
                audioRecorder.stopAndJoin();
                audioRecorder = null;
            } else {
                encoder.pauseRecording();
            }
            if (renderer != null) renderer.setEncoder(null);
            encoder.requestStop();
            encoder = null;
        }
    }

    /**
     * Holds the recording: no frames or sound are taken until setRecording(true) resumes it.
     */
    public void pauseRecording() {
        if (!recording || paused) return;
        paused = true;
        pauseStartNanos = System.nanoTime();
        if (audioRecorder != null) audioRecorder.pause();
        if (renderer != null) renderer.setEncoder(null);
    }

    private void resumeRecording() {
        pausedNanos += System.nanoTime() - pauseStartNanos;
        paused = false;
        if (audioRecorder != null) audioRecorder.resume();
        if (renderer != null) renderer.setEncoder(encoder);
    }

    public boolean isRecordingPaused() {
        return recording && paused;
    }

    /**
     * Time recorded so far, pauses left out; after the end, the length of the last recording.
     */
    public long getElapsedNanos() {
        if (startNanos == 0) return 0;
        long end = recording ? (paused ? pauseStartNanos : System.nanoTime()) : stopNanos;
        return end - startNanos - pausedNanos;
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    @Override
    public void onRecordedBytes(short[] shorts, long timestamp, byte[] bgBytes) {
        writeAudio(shorts, shorts.length, timestamp, null);
    }

    @Override
    public void onRecordedShorts(short[] shorts, long timestamp, short[] bgShort) {
        writeAudio(shorts, shorts.length, timestamp, bgShort);
    }

    @Override
    public void onFinished() {
        MovieEncoder target = encoder;
        if (target != null) target.pauseRecording();
    }

    /**
     * Mixes the background samples into the microphone's and hands them to the encoder as
     * little-endian 16-bit PCM; pts in microseconds.
     */
    private void writeAudio(short[] mic, int count, long pts, short[] background) {
        MovieEncoder target = encoder;
        if (target == null || paused) return;
        byte[] pcm = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            int sample = mic[i];
            if (background != null && i < background.length) sample += background[i];
            sample = clamp(sample, Short.MIN_VALUE, Short.MAX_VALUE);
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        target.writeFrame(pcm, pts);
    }

    // ---- preview ------------------------------------------------------------------------------

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        surfaceReady = true;
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.holder = holder;
        if (renderer != null && previewing) renderer.setPreviewSurface(holder.getSurface(), width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera source) {
        if (firstFrame) {
            firstFrame = false;
            if (eventListener != null) {
                if (flipped) eventListener.onFirstFrameAfterFlip();
                else eventListener.onFirstFrameRendered();
            }
            flipped = false;
        }
        // A live preview that draws the frames itself (with the theme's effects) gets each one.
        if (effectListener instanceof Camera.PreviewCallback) {
            ((Camera.PreviewCallback) effectListener).onPreviewFrame(data, source);
        }
        if (renderer != null && data != null) {
            renderer.setInputTexture(new GlTextureRef(data, getCameraWidth(), getCameraHeight()));
            if (renderer.isReady()) renderer.flush();
        }
    }

    /**
     * The renderer's instant action ended where its effect ends: the action is cleared, and the
     * effect listener (the live preview) told.
     */
    @Override
    public void onEndOfVideoInstantAction() {
        clearFilters();
    }

    @Override
    public void onEndOfAudioInstantAction() {
        clearFilters();
    }

    @Override
    public void onEndOfTextInstantAction() {
        if (effectListener != null) effectListener.onEndOfTextInstantAction();
    }

    private void startPreview() {
        if (camera == null || holder == null || previewing) return;
        try {
            if (renderer != null) {
                if (previewSink == null) previewSink = new SurfaceTexture(0);
                camera.setPreviewTexture(previewSink);
                renderer.prepare();
                renderer.setPreviewSurface(holder.getSurface(), viewWidth, viewHeight);
            } else {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException ex) {
            Log.e(TAG, "Preview display not set, " + ex.getMessage());
            if (eventListener != null) eventListener.onCameraError();
            return;
        }
        applyDisplayOrientation();
        firstFrame = true;
        camera.setPreviewCallback(this);
        camera.startPreview();
        previewing = true;
        if (renderer != null) renderer.setEnabled(true);
        if (stateListener != null) stateListener.onPreviewStarted();
        if (eventListener != null) eventListener.onPreviewChanged(true);
    }

    private void stopPreview() {
        if (camera == null || !previewing) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        previewing = false;
        if (renderer != null) {
            renderer.setEnabled(false);
            renderer.setPreviewSurface(null, 0, 0);
        }
        if (stateListener != null) stateListener.onPreviewStopped();
        if (eventListener != null) eventListener.onPreviewChanged(false);
    }

    private void closeCamera() {
        if (camera == null) return;
        setRecording(false);
        stopPreview();
        camera.release();
        camera = null;
        openCameraId = -1;
        if (eventListener != null) eventListener.onCameraClosed();
    }

    private void reopen(boolean flip) {
        if (recording) return;
        closeCamera();
        flipped = flip;
        startCamera();
        if (flip && eventListener != null) eventListener.onCameraFlipped(mirrored);
    }

    private void configure() {
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = chooseSize(params.getSupportedPreviewSizes(), requestedWidth, requestedHeight);
        params.setPreviewSize(size.width, size.height);
        applyFocusMode(params);
        params.setExposureCompensation(clamp(exposure, params.getMinExposureCompensation(), params.getMaxExposureCompensation()));
        applyTorch(params);
        camera.setParameters(params);
        if (size.width != requestedWidth || size.height != requestedHeight) {
            if (eventListener != null) eventListener.onPresetChanged();
        }
    }

    private void applyFocusMode(Camera.Parameters params) {
        List<String> modes = params.getSupportedFocusModes();
        String mode = autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_INFINITY;
        if (modes.contains(mode)) params.setFocusMode(mode);
        else if (autoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * The camera turns its picture by its mounting angle less the display's; the front one is
     * mirrored as well. The renderer gets the same turn and mirror.
     */
    private void applyDisplayOrientation() {
        int degrees = portrait ? 0 : 90;
        if (mirrored) {
            displayOrientation = (360 - (orientation + degrees) % 360) % 360;
        } else {
            displayOrientation = (orientation - degrees + 360) % 360;
        }
        if (camera != null) camera.setDisplayOrientation(displayOrientation);
        if (renderer != null) {
            float[] matrix = new float[16];
            Matrix.setIdentityM(matrix, 0);
            if (mirrored) Matrix.scaleM(matrix, 0, -1f, 1f, 1f);
            renderer.setTransform(matrix, displayOrientation);
        }
    }

    private int resolveCameraId() {
        if (requestedCameraId >= 0) return requestedCameraId;
        int id = findCamera(mirrored);
        return id >= 0 ? id : 0;
    }

    private static int findCamera(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return i;
        }
        return -1;
    }

    /**
     * The offered size equal to the wanted one, else the one nearest in area.
     */
    private static Camera.Size chooseSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = sizes.get(0);
        long wanted = (long) width * height;
        for (Camera.Size size : sizes) {
            if (size.width == width && size.height == height) return size;
            if (Math.abs((long) size.width * size.height - wanted) < Math.abs((long) best.width * best.height - wanted)) {
                best = size;
            }
        }
        return best;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
