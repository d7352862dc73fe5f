/*
 * Wraps a streaming AudioTrack for 44.1 kHz stereo 16-bit PCM: callers push bytes with write
 * between start and pause or stop, and release frees the track. start flushes queued data before
 * playing. IllegalStateException and NullPointerException from start, pause and stop are printed
 * rather than thrown.
 */
package com.obnevex.vizmato.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
    private static final String TAG = AudioPlayer.class.getSimpleName();

    private AudioTrack track;

    public AudioPlayer() {
        // The 4096-byte buffer holds 1024 stereo frames of 4 bytes each, about 23 ms at 44100 Hz.
        track = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                4096,
                AudioTrack.MODE_STREAM);
    }

    public void start() {
        try {
            // Flushing while paused or stopped discards leftover data, so playback resumes with
            // freshly written bytes only.
            track.flush();
            track.play();
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void write(byte[] data, int offset, int size) {
        track.write(data, offset, size);
    }

    public void pause() {
        try {
            track.flush();
            track.pause();
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (track != null) {
                pause();
                track.stop();
            }
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (track != null) {
            track.flush();
            track.release();
            // Nulling the track makes repeated release and stop calls no-ops.
            track = null;
        }
    }
}
