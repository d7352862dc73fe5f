/*
 * Holds one chunk of audio bytes and its timestamp for the encoder thread.
 */
package com.obnevex.vizmato_framework.encoder;

class AudioFrame {
    long timestampUs;
    byte[] data;
}
