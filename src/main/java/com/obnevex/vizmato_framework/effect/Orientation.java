/*
 * Four rotation steps of a frame, each holding its angle in radians and a flag whose value 0 marks
 * the quarter turns (90 and 270); fromDegrees maps degree values to them.
 */
package com.obnevex.vizmato_framework.effect;

public enum Orientation {
    ANGLE_0(0.000f, 1),
    ANGLE_90(1.570795f, 0),
    ANGLE_180(3.141590f, 1),
    ANGLE_270(4.712385f, 0);

    private float radians;
    private boolean mirroredX = false;
    private boolean mirroredY = false;
    private int quarterTurn;

    Orientation(float radians, int quarterTurn) {
        this.radians = radians;
        this.quarterTurn = quarterTurn;
    }

    /**
     * Only exact 90, 180 and 270 map to rotated values; anything else, such as 45 or -90, falls
     * back to ANGLE_0.
     */
    public static Orientation fromDegrees(int angle) {
        Orientation orientation;
        switch (angle) {
            case 90:
                orientation = ANGLE_90;
                break;
            case 180:
                orientation = ANGLE_180;
                break;
            case 270:
                orientation = ANGLE_270;
                break;
            case 0:
            default:
                orientation = ANGLE_0;
        }
        return orientation;
    }

    public float getRadians() {
        return radians;
    }

    public boolean isMirroredX() {
        return mirroredX;
    }

    /**
     * True for ANGLE_90 and ANGLE_270, the two entries built with quarterTurn 0.
     */
    public boolean isQuarterTurn() {
        return quarterTurn == 0;
    }

    /**
     * Whether the frame is turned half a turn or more (180 or 270 degrees).
     */
    public boolean isReversed() {
        // Compares radians, so ANGLE_270 at 4.712385 passes and ANGLE_90 at 1.570795 does not.
        return radians >= ANGLE_180.radians;
    }

    public boolean isMirroredY() {
        return mirroredY;
    }

    @Override
    public String toString() {
        return "Orientation:[ " + radians + " ]";
    }

}
