/*
 * Torch modes of the camera; off is the only one defined.
 */
package com.obnevex.vizmato_framework.types;

public enum TorchMode {
    VZTorchModeOff
}
