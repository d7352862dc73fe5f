package com.obnevex.vizmato.customui.wheel_view;

import android.graphics.Rect;

/**
 * Fields are package-private so other classes in this package read and set them directly.
 */
public class Circle {
    float centerX;
    float centerY;
    float radius;

    Circle() {
    }

    Circle(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    // Wraps an index into [0, count), also for negative values.
    static int wrapIndex(int index, int count) {
        if (index < 0) {
            // Adds enough multiples of count to make index non-negative, e.g. -1 with count 5:
            // floor(-0.2) = -1, so 5 is added, giving 4.
            index += (int) Math.floor((float) index / count) * -1 * count;
        } else {
            // count must be non-zero; integer remainder by zero throws ArithmeticException.
            index %= count;
        }
        return index;
    }

    // Difference of two angles in degrees, normalized to [-180, 180].
    static float angleDiff(float first, float second) {
        float fullTurn = 360.0F;
        // Only one wrap is applied, so inputs should be within one turn of each other, e.g. 350
        // and 10 give -20.
        float diff = first - second;
        if (diff > 180.0F) {
            diff -= fullTurn;
        } else if (diff < -180.0F) {
            diff += fullTurn;
        }
        return diff;
    }

    public float getCenterX() {
        return this.centerX;
    }

    /**
     * Compares squared distances, so no square root is needed; points exactly on the edge count as
     * inside.
     */
    boolean containsPoint(float x, float y) {
        float dx = this.centerX - x;
        float dy = this.centerY - y;
        return dx * dx + dy * dy <= this.radius * this.radius;
    }

    public float getCenterY() {
        return this.centerY;
    }

    float angleTo(float x, float y) {
        // Y is flipped because screen y grows downward, giving radians in [-pi, pi], positive
        // counterclockwise.
        return (float) Math.atan2(this.centerY - y, x - this.centerX);
    }

    public float getRadius() {
        return this.radius;
    }

    float angleToDegrees(float x, float y) {
        return (float) Math.toDegrees(angleTo(x, y));
    }

    Rect getBounds() {
        return new Rect(Math.round(this.centerX - this.radius), Math.round(this.centerY - this.radius), Math.round(this.centerX + this.radius), Math.round(this.centerY + this.radius));
    }

    @Override
    public String toString() {
        return "Radius: " + this.radius + " X: " + this.centerX + " Y: " + this.centerY;
    }
}
