/*
 * The four editing modes that the edit activity switches between through changeMode.
 */
package com.obnevex.vizmato.activity;

enum EditMode {
    PLAYER, TEXT, CLIP, EXPORT
}
