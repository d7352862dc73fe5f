package com.obnevex.vizmato.customui;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds the camera capture; it carries the preview-frame callback (the live preview
 * view) that the camera is to feed.
 */
public class CustomFrameLayout extends FrameLayout {

    private Camera.PreviewCallback previewCallback;

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
    }

    public Camera.PreviewCallback getPreviewCallback() {
        return previewCallback;
    }
}
