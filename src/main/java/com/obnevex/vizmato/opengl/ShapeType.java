/*
 * Kinds of mesh shape; the single value is the full-screen rectangle.
 */
package com.obnevex.vizmato.opengl;

public enum ShapeType {
    FULL_RECTANGLE
}
