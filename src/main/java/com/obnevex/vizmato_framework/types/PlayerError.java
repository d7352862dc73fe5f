/*
 * Errors the player reports: unknown, or a file it cannot play.
 */
package com.obnevex.vizmato_framework.types;

public enum PlayerError {
    VZUnknownError,
    VZUnsupportedFileError
}
