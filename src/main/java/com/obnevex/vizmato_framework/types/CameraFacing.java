/*
 * Which camera records: the back camera or the front one.
 */
package com.obnevex.vizmato_framework.types;

public enum CameraFacing {
    VZBackCamera,
    VZFrontCamera
}
