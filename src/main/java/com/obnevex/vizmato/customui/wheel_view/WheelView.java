package com.obnevex.vizmato.customui.wheel_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel whose items OnItemDrawListener is told about; the wheel's drawing is not in the tree.
 */
public class WheelView extends View {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
