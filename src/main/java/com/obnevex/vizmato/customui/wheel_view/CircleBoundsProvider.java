package com.obnevex.vizmato.customui.wheel_view;

import android.graphics.Rect;

public class CircleBoundsProvider implements ItemBoundsProvider {
    @Override
    public void computeBounds(WheelItemInfo itemInfo, Rect rect) {
        Circle circle = itemInfo.getCircle();
        float f1 = circle.getRadius();
        float f2 = circle.getCenterX();
        float f3 = circle.getCenterY();
        // Box spans the full diameter, e.g. radius 10 at (50, 50) gives 40, 40, 60, 60.
        rect.set(Math.round(f2 - f1), Math.round(f3 - f1), Math.round(f2 + f1), Math.round(f3 + f1));
    }
}
