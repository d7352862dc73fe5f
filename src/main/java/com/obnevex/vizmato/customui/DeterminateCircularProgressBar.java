/*
 * Draws a two-ring progress indicator: a light grey full circle with a dark grey arc on top whose
 * sweep grows with the progress. Each setter changes one paint or the value and then invalidates,
 * so onDraw repaints with the new state.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0..100) over a faint full track.
 */
public class DeterminateCircularProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public DeterminateCircularProgressBar(Context context) {
        this(context, null);
    }

    public DeterminateCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.DKGRAY);
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * The inner width sets the track ring, and the outer width sets the progress arc.
     */
    public void setInnerStrokeWidth(float width) {
        trackPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setOuterStrokeWidth(float width) {
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setProgress(int percent) {
        // The value is clamped, so setProgress(150) stores 100 and setProgress(-5) stores 0. The
        // arc therefore never sweeps past a full circle.
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half the wider stroke keeps both rings
        // inside the view. With widths 4 and 8, the inset is 4.
        float inset = Math.max(trackPaint.getStrokeWidth(), progressPaint.getStrokeWidth()) / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // Starting at -90 degrees puts zero at the top. For example, progress 25 sweeps 90
        // degrees, and 360f keeps the math in float, so 33 gives 118.8 degrees.
        canvas.drawArc(bounds, -90, 360f * progress / 100, false, progressPaint);
    }
}
