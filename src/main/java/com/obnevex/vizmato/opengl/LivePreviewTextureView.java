package com.obnevex.vizmato.opengl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.obnevex.vizmato.encoder.CameraRenderer;
import com.obnevex.vizmato.encoder.PlaybackEventListener;
import com.obnevex.vizmato.fragments.ThemeFilterGrid;

/**
 * The live preview above the theme and filter grids: each camera preview frame (NV21, of the size
 * setPreviewSize gives) is drawn by a CameraRenderer, with the app's active flavour and the picked
 * instant action, onto this view.
 */
public class LivePreviewTextureView extends TextureView implements TextureView.SurfaceTextureListener,
        Camera.PreviewCallback, PlaybackEventListener, ThemeFilterGrid.ItemDimensionsListener {

    private final CameraRenderer renderer = new CameraRenderer();
    private Surface surface;
    private int previewWidth;
    private int previewHeight;
    private boolean paused;

    public LivePreviewTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /** Back to the plain frame: no instant action, no text, the active flavour. */
    public void reset() {
        renderer.reset();
    }

    /** Runs an instant action (a FilterRepository FILTER_ID) on the frames. */
    public void setInstantAction(int filterId) {
        renderer.setAction(filterId);
    }

    public void pause() {
        paused = true;
        renderer.release();
    }

    public void resume() {
        paused = false;
        if (isAvailable()) {
            start(getSurfaceTexture(), getWidth(), getHeight());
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

    /** The recorder's action ended: the preview's ends with it. */
    @Override
    public void onEndOfVideoInstantAction() {
        renderer.setAction(-1);
    }

    @Override
    public void onEndOfAudioInstantAction() {
    }

    @Override
    public void onEndOfTextInstantAction() {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (paused) {
            return;
        }
        renderer.setInputTexture(new GlTextureRef(data, previewWidth, previewHeight));
        if (renderer.isReady()) {
            renderer.flush();
        }
    }

    private void start(SurfaceTexture surfaceTexture, int width, int height) {
        if (paused) {
            return;
        }
        if (surface == null) {
            surface = new Surface(surfaceTexture);
        }
        renderer.prepare();
        renderer.setPreviewSurface(surface, width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        start(surfaceTexture, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        renderer.setPreviewSurface(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        renderer.setPreviewSurface(null, 0, 0);
        renderer.release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
