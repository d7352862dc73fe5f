package com.obnevex.vizmato.medialibrary;

/**
 * Where an AudioProcessor2 sends the audio it has processed: 16-bit little-endian stereo PCM.
 */
public interface TrackSource {
    void onAudioProcessed(byte[] pcm, long timestamp);
}
