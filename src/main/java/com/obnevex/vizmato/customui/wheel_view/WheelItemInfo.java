package com.obnevex.vizmato.customui.wheel_view;

public class WheelItemInfo {
    /**
     * Created up front so a new item info already has a zeroed circle.
     */
    Circle circle = new Circle();
    float currentX;
    float currentY;
    int index;

    WheelItemInfo() {
    }

    public Circle getCircle() {
        return this.circle;
    }
}
