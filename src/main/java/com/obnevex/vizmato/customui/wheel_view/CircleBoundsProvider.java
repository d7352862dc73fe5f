package com.obnevex.vizmato.customui.wheel_view;

import android.graphics.Rect;

public class CircleBoundsProvider implements ItemBoundsProvider {
    @Override
    public void computeBounds(WheelItemInfo itemInfo, Rect rect) {
        Circle circle = itemInfo.getCircle();
        float radius = circle.getRadius();
        float centerX = circle.getCenterX();
        float centerY = circle.getCenterY();
        // Box spans the full diameter, e.g. radius 10 at (50, 50) gives 40, 40, 60, 60.
        rect.set(Math.round(centerX - radius), Math.round(centerY - radius), Math.round(centerX + radius), Math.round(centerY + radius));
    }
}
