/*
 * Lists the aspect modes; VZAspectFill is the only one.
 */
package com.obnevex.vizmato_framework.types;

public enum AspectMode {
    VZAspectFill
}
