/*
 * Gives four rotation steps, each with an angle in radians and a landscape code, plus mutable
 * flags for real landscape, inverted, front camera and rotation offset. Because each enum constant
 * is a single shared instance, a flag set through one holder is seen by every other holder of that
 * constant. FilterRenderer therefore clears the flags on all four before use.
 */
package com.obnevex.vizmato.core;

public enum Orientation {
    ANGLE_0(0.0f, 1),
    ANGLE_90(1.570795f, 0),
    ANGLE_180(3.14159f, 1),
    ANGLE_270(4.712385f, 0);

    private float angleRadians;
    /**
     * 0 marks the landscape angles, 90 and 270, for isLandscape.
     */
    private int landscapeCode;
    private boolean realLandscape = false;
    private boolean inverted = false;
    private boolean frontCamera = false;
    private float rotationOffset = 0;

    Orientation(float angleRadians, int landscapeCode) {
        this.angleRadians = angleRadians;
        this.landscapeCode = landscapeCode;
    }

    /**
     * Any value other than 90, 180 or 270, such as -90 or 360, maps to ANGLE_0.
     */
    public static Orientation fromDegrees(int degrees) {
        switch (degrees) {
            case 90:
                return ANGLE_90;
            case 180:
                return ANGLE_180;
            case 270:
                return ANGLE_270;
            default:
                return ANGLE_0;
        }
    }

    public float getAngleRadians() {
        return angleRadians;
    }

    /**
     * The angle in whole degrees: 0, 90, 180 or 270.
     */
    public float getAngle() {
        // 1.570795 rad is about 89.99998 degrees, which rounds to 90.
        return Math.round(Math.toDegrees(angleRadians));
    }

    /**
     * True for the turned-over half, 180 and 270, where overlays are drawn the other way round.
     */
    public boolean isFlipped() {
        return this == ANGLE_180 || this == ANGLE_270;
    }

    public void setRotationOffset(float mOffset) {
        this.rotationOffset = mOffset;
    }

    public void setRealLandscape(boolean isRealLandscape) {
        this.realLandscape = isRealLandscape;
    }

    public void setInverted(boolean isInverted) {
        this.inverted = isInverted;
    }

    public boolean getRealLandscape() { return realLandscape;}

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public boolean isLandscape() {
        return (landscapeCode == 0);
    }

    public boolean getFrontCamera() {
        return frontCamera;
    }

    public float getRotationOffset() {
        return this.rotationOffset;
    }

    public boolean getInverted() {
        return inverted;
    }

    @Override
    public String toString() {
        // Prints the raw radian angle rather than degrees, and leaves out the rotation offset.
        return "Orientation:[ " + angleRadians + ", Real Landscape:" + realLandscape + ", Landscape:" + isLandscape() +
                        ", Front Camera:" + frontCamera + ", Inverted:" + inverted + " ]";
    }
}
