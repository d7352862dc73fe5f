package com.obnevex.vizmato.encoder;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.opengl.GlTextureRef;
import com.obnevex.vizmato_framework.gl.EglCore;
import com.obnevex.vizmato_framework.gl.GlException;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.WindowSurface;

import java.util.HashMap;

/**
 * Draws camera frames through a VideoPlayback (its FilterRenderer) with the app's active flavour
 * and the chosen instant action, on a GL thread of its own: onto a preview surface and, while a
 * recording runs, onto the encoder's input surface, each frame timed by the encoder (so the speed
 * actions reach the movie). Settings may come from any thread; the GL thread takes them up at its
 * next frame.
 */
public class CameraRenderer implements RendererControl, PlaybackEventListener {
    private static final String TAG = CameraRenderer.class.getSimpleName();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable drawTask = this::draw;
    private volatile Handler glHandler;
    private PlaybackEventListener listener;

    private volatile Surface previewTarget;
    private volatile int previewWidth;
    private volatile int previewHeight;
    private volatile MovieEncoder encoder;
    private volatile GlTextureRef frame;
    private volatile long frameNanos;
    private volatile boolean enabled = true;
    private volatile int action = -1;
    // Counts setAction calls, so an action picked again starts again.
    private volatile int actionCount;
    private volatile float[] previewMatrix = GlUtils.DEFAULT_MATRIX;
    private volatile float[] encoderMatrix = GlUtils.DEFAULT_MATRIX;

    // GL thread only.
    private EglCore eglCore;
    private VideoPlayback playback;
    private HashMap<String, Object> flavour;
    private WindowSurface previewSurface;
    private Surface previewShown;
    private WindowSurface encoderSurface;
    private Surface encoderShown;
    private int shownActionCount;
    private int frameTexture = -1;

    @Override
    public void prepare() {
        if (glHandler != null) {
            return;
        }
        HandlerThread thread = new HandlerThread("CameraRenderer");
        thread.start();
        glHandler = new Handler(thread.getLooper());
        runOnGl(() -> eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE));
    }

    @Override
    public void release() {
        Handler gl = glHandler;
        glHandler = null;
        if (gl != null) {
            gl.post(() -> {
                releaseGl();
                Looper.myLooper().quitSafely();
            });
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * matrix (the identity or a mirror) and rotation (degrees) turn the frame about its centre: the
     * preview takes both, the movie the matrix only.
     */
    @Override
    public void setTransform(float[] matrix, float rotation) {
        previewMatrix = aboutCentre(matrix, rotation);
        encoderMatrix = aboutCentre(matrix, 0f);
    }

    @Override
    public void setInputTexture(GlTextureRef textureRef) {
        frameNanos = System.nanoTime();
        frame = textureRef;
    }

    /** The texture the camera frames are uploaded into and drawn from. */
    @Override
    public void setCameraTexture(final int texture) {
        runOnGl(() -> frameTexture = texture);
    }

    @Override
    public void setPreviewSurface(Surface surface, int width, int height) {
        previewWidth = width;
        previewHeight = height;
        previewTarget = surface;
    }

    @Override
    public void setEncoder(MovieEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void setAction(int filterId) {
        action = filterId;
        actionCount++;
    }

    @Override
    public void setListener(PlaybackEventListener listener) {
        this.listener = listener;
    }

    /** Back to the plain frame: no instant action, no text. */
    @Override
    public void reset() {
        setAction(-1);
        runOnGl(() -> {
            if (playback != null) playback.reset();
        });
    }

    @Override
    public boolean isReady() {
        return glHandler != null && enabled && (previewTarget != null || encoder != null);
    }

    /** Draws the last frame given, in place of one not yet drawn. */
    @Override
    public void flush() {
        Handler gl = glHandler;
        if (gl != null) {
            gl.removeCallbacks(drawTask);
            gl.post(drawTask);
        }
    }

    /** The running action's effect ended; told on the GL thread, within a draw. */
    @Override
    public void onEndOfVideoInstantAction() {
        final int ended = shownActionCount;
        runOnGl(() -> {
            if (playback != null) playback.isSupportedEffect(0);
        });
        mainHandler.post(() -> {
            if (listener != null && actionCount == ended) listener.onEndOfVideoInstantAction();
        });
    }

    @Override
    public void onEndOfAudioInstantAction() {
        mainHandler.post(() -> {
            if (listener != null) listener.onEndOfAudioInstantAction();
        });
    }

    @Override
    public void onEndOfTextInstantAction() {
        mainHandler.post(() -> {
            if (listener != null) listener.onEndOfTextInstantAction();
        });
    }

    private void draw() {
        GlTextureRef input = frame;
        long nanos = frameNanos;
        if (eglCore == null || input == null || !input.isComplete()) {
            return;
        }
        try {
            drawFrame(input, nanos);
        } catch (GlException ex) {
            // A surface went away under this frame: the view's, or the encoder's as its recording ends.
            Log.w(TAG, "Frame not drawn, " + ex.getMessage());
        }
    }

    private void drawFrame(GlTextureRef input, long nanos) {
        Surface preview = previewTarget;
        MovieEncoder recorder = encoder;
        Surface recording = recorder != null ? recorder.getInputSurface() : null;
        previewSurface = output(previewSurface, previewShown, preview);
        previewShown = preview;
        encoderSurface = output(encoderSurface, encoderShown, recording);
        encoderShown = recording;
        WindowSurface first = previewSurface != null ? previewSurface : encoderSurface;
        if (first == null) {
            return;
        }
        first.makeCurrent();
        if (playback == null) {
            flavour = activeFlavour();
            playback = new VideoPlayback(0, (pcm, timestamp) -> { }, 100, flavour, false);
            playback.setListener(this);
            showAction();
        }
        HashMap<String, Object> info = DZDazzleApplication.getmActiveFlavourInfo();
        if (info != null && info != flavour && info.get("FLAVOUR_ID") != null) {
            flavour = info;
            playback.setParams(info);
        }
        if (actionCount != shownActionCount) {
            showAction();
        }
        upload(input);
        if (previewSurface != null) {
            drawOn(previewSurface, previewWidth > 0 ? previewWidth : input.getWidth(),
                    previewHeight > 0 ? previewHeight : input.getHeight(), previewMatrix);
            previewSurface.swapBuffers();
        }
        if (encoderSurface != null) {
            drawOn(encoderSurface, input.getWidth(), input.getHeight(), encoderMatrix);
            encoderSurface.setPresentationTime(recorder.computeTimestamp(nanos));
            encoderSurface.swapBuffers();
            recorder.setPaused(false);
        }
    }

    /** Source 0 for no action and for the voice actions (above 100); 49 and 50 map to 0 as well. */
    private void showAction() {
        shownActionCount = actionCount;
        int id = action;
        playback.isSupportedEffect(id < 0 || id > 100 ? 0 : id);
    }

    private void drawOn(WindowSurface target, int width, int height, float[] transform) {
        target.makeCurrent();
        playback.setViewport(width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        playback.drawFrame(frameTexture, transform);
    }

    private void upload(GlTextureRef input) {
        Bitmap picture = input.toBitmap();
        if (frameTexture < 0) {
            frameTexture = GlUtils.createTexture(picture);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, picture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        picture.recycle();
    }

    /** The EGL surface over target, made anew when target changed; null for none. */
    private WindowSurface output(WindowSurface window, Surface shown, Surface target) {
        if (window != null && shown == target) {
            return window;
        }
        if (window != null) {
            window.release();
        }
        return target != null ? new WindowSurface(eglCore, target, false) : null;
    }

    private void releaseGl() {
        if (playback != null) {
            playback.release(true);
            playback = null;
        }
        if (frameTexture >= 0) {
            GlUtils.deleteTexture(frameTexture);
            frameTexture = -1;
        }
        previewSurface = output(previewSurface, previewShown, null);
        previewShown = null;
        encoderSurface = output(encoderSurface, encoderShown, null);
        encoderShown = null;
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    private void runOnGl(Runnable task) {
        Handler handler = glHandler;
        if (handler != null) {
            handler.post(task);
        }
    }

    private static float[] aboutCentre(float[] matrix, float rotation) {
        float[] turn = new float[16];
        Matrix.setIdentityM(turn, 0);
        Matrix.translateM(turn, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(turn, 0, rotation, 0f, 0f, 1f);
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, turn, 0, matrix, 0);
        Matrix.translateM(result, 0, -0.5f, -0.5f, 0f);
        return result;
    }

    /** The app's active flavour; without one, flavour 0 with the plain video effect 500. */
    private static HashMap<String, Object> activeFlavour() {
        HashMap<String, Object> info = DZDazzleApplication.getmActiveFlavourInfo();
        if (info == null || info.get("FLAVOUR_ID") == null) {
            info = new HashMap<>();
            info.put("FLAVOUR_ID", 0);
        }
        if (info.get("FILTER_VIDEO_EFFECT") == null) {
            info = new HashMap<>(info);
            info.put("FILTER_VIDEO_EFFECT", 500);
        }
        return info;
    }
}
