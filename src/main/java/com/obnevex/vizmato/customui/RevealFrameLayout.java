package com.obnevex.vizmato.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The root of the record screen, hidden until its circular reveal: prepare shows it for the
 * reveal, refresh lays it out again.
 */
public class RevealFrameLayout extends FrameLayout {

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void prepare() {
        setVisibility(VISIBLE);
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }
}
