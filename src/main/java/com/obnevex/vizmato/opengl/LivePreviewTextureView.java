package com.obnevex.vizmato.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.core.FilterRenderer;
import com.obnevex.vizmato.encoder.PlaybackEventListener;
import com.obnevex.vizmato_framework.gl.EglCore;
import com.obnevex.vizmato_framework.gl.WindowSurface;
import com.obnevex.vizmato.fragments.ThemeFilterGrid;

import java.util.HashMap;

/**
 * The live preview above the theme and filter grids: each camera preview frame (NV21, of the size
 * setPreviewSize gives) is drawn through a FilterRenderer with the app's active flavour onto this
 * view, on a GL thread of its own.
 */
public class LivePreviewTextureView extends TextureView implements TextureView.SurfaceTextureListener,
        Camera.PreviewCallback, PlaybackEventListener, ThemeFilterGrid.ItemDimensionsListener {

    private static final GlDrawable QUAD = new GlDrawable(ShapeType.FULL_RECTANGLE);

    private HandlerThread glThread;
    private Handler glHandler;
    private EglCore eglCore;
    private WindowSurface windowSurface;
    private FilterRenderer renderer;
    private HashMap<String, Object> flavourInfo;
    private int frameTexture = -1;
    private int[] argb;
    private int previewWidth;
    private int previewHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    private volatile boolean paused;

    public LivePreviewTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        argb = new int[width * height];
    }

    /** Back to the plain frame: no instant action, no text, the active flavour. */
    public void reset() {
        runOnGl(() -> {
            if (renderer != null) {
                renderer.setSourceId(0);
                renderer.clearOverlay();
            }
        });
    }

    public void pause() {
        paused = true;
        runOnGl(this::releaseGl);
    }

    public void resume() {
        paused = false;
        if (isAvailable()) {
            startGl(getSurfaceTexture());
        }
    }

    /**
     * Sizes the preview as a grid item; with aRatio the height follows the camera's aspect.
     */
    @Override
    public void onGridSize(int itemWidthInPixel, int itemHeightInPixel, boolean aRatio, boolean changeSize) {
        if (!changeSize) {
            return;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = itemWidthInPixel;
        params.height = aRatio && previewWidth > 0 ? itemWidthInPixel * previewHeight / previewWidth : itemHeightInPixel;
        setLayoutParams(params);
    }

    @Override
    public void onEndOfVideoInstantAction() {
        runOnGl(() -> {
            if (renderer != null) renderer.setSourceId(0);
        });
    }

    @Override
    public void onEndOfAudioInstantAction() {
    }

    @Override
    public void onEndOfTextInstantAction() {
        runOnGl(() -> {
            if (renderer != null) renderer.clearOverlay();
        });
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (paused || glHandler == null || argb == null || data.length < argb.length * 3 / 2) {
            return;
        }
        final Bitmap frame = decodeNv21(data);
        runOnGl(() -> drawFrame(frame));
    }

    private Bitmap decodeNv21(byte[] data) {
        int frameSize = previewWidth * previewHeight;
        for (int row = 0; row < previewHeight; row++) {
            int uv = frameSize + (row >> 1) * previewWidth;
            for (int col = 0; col < previewWidth; col++) {
                int y = Math.max(0, (data[row * previewWidth + col] & 0xff) - 16);
                int v = (data[uv + (col & ~1)] & 0xff) - 128;
                int u = (data[uv + (col & ~1) + 1] & 0xff) - 128;
                int r = clamp((1192 * y + 1634 * v) >> 10);
                int g = clamp((1192 * y - 833 * v - 400 * u) >> 10);
                int b = clamp((1192 * y + 2066 * u) >> 10);
                argb[row * previewWidth + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }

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

    private void drawFrame(Bitmap frame) {
        if (renderer == null) {
            return;
        }
        windowSurface.makeCurrent();
        HashMap<String, Object> info = DZDazzleApplication.getmActiveFlavourInfo();
        if (info != null && info != flavourInfo && info.get("FLAVOUR_ID") != null) {
            flavourInfo = info;
            renderer.setFlavour(info);
        }
        if (frameTexture < 0) {
            frameTexture = com.obnevex.vizmato_framework.gl.GlUtils.createTexture(frame);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, frame, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        frame.recycle();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        renderer.draw(GlUtils.DEFAULT_MATRIX, QUAD.getVertexArray(), 0, QUAD.getVertexCount(), GlUtils.DEFAULT_MATRIX,
                QUAD.getTexCoordArray(), frameTexture, QUAD.getTexCoordStride());
        windowSurface.swapBuffers();
    }

    private void startGl(final SurfaceTexture surfaceTexture) {
        if (glThread != null || paused) {
            return;
        }
        glThread = new HandlerThread("LivePreview");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        runOnGl(() -> {
            eglCore = new EglCore(null, 0);
            windowSurface = new WindowSurface(eglCore, new Surface(surfaceTexture), true);
            windowSurface.makeCurrent();
            flavourInfo = activeFlavour();
            renderer = new FilterRenderer(0, false, flavourInfo, this::onEndOfVideoInstantAction);
            renderer.resize(surfaceWidth, surfaceHeight);
        });
    }

    private void releaseGl() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (frameTexture >= 0) {
            GlUtils.deleteTexture(frameTexture);
            frameTexture = -1;
        }
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        if (glThread != null) {
            glThread.quitSafely();
            glThread = null;
            glHandler = null;
        }
    }

    /** Runs the task on the GL thread, if it is running. */
    private boolean runOnGl(Runnable task) {
        Handler handler = glHandler;
        return handler != null && handler.post(task);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        startGl(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        runOnGl(() -> {
            if (renderer != null) renderer.resize(width, height);
        });
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        runOnGl(this::releaseGl);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
