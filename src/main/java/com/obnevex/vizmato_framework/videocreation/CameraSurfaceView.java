package com.obnevex.vizmato_framework.videocreation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface the camera preview is shown on. It can draw a rule-of-thirds grid over the preview
 * and knows whether its surface exists.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private final Paint gridPaint = new Paint();
    private boolean gridVisible = false;
    private volatile boolean ready = false;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setAlpha(128);
        gridPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // The grid is drawn in the window, over the hole the surface shows through.
        setWillNotDraw(false);
        getHolder().addCallback(this);
    }

    public void setGridVisibility(boolean visible) {
        gridVisible = visible;
        invalidate();
    }

    /**
     * True while the surface exists, so the camera can draw into it.
     */
    public boolean isReady() {
        return ready;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!gridVisible) return;
        int w = getWidth();
        int h = getHeight();
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, gridPaint);
            canvas.drawLine(0, h * i / 3f, w, h * i / 3f, gridPaint);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ready = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        ready = false;
    }
}
