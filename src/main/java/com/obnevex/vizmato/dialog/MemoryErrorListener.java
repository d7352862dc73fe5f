package com.obnevex.vizmato.dialog;

/**
 * Told when the capture runs out of memory.
 */
public interface MemoryErrorListener {
    void onMemoryError();
}
