/*
 * Records stereo 16-bit microphone audio at 44.1 kHz on its own thread and hands each buffer,
 * stamped with a pause-adjusted microsecond clock, to an AudioRecordSink. When the parameters name
 * a background track, a MediaReader decodes it (its PCM arriving through onDataAvailable) while a
 * looping MediaPlayer plays it aloud, and each mic buffer is sent together with the latest decoded
 * background buffer. Call startRecording once after construction; pause and resume signal the
 * worker through the thread object's monitor, and stopAndJoin ends the loop, after which the
 * worker releases the player, reader and recorder and calls the sink's onFinished.
 */
package com.obnevex.vizmato.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilePaths;
import com.obnevex.vizmato.decoder.MediaDataListener;
import com.obnevex.vizmato.decoder.MediaReader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class AudioRecorder implements MediaDataListener, Runnable {
    private static final String TAG = AudioRecorder.class.getSimpleName();
    private final short[] recordBuffer = new short[2048];

    private final AudioRecord recorder;
    private final Thread thread;
    private final float micGain;
    private final int bgGain;
    private AudioRecordSink sink;

    private MediaPlayer player;
    private MediaReader reader;

    /**
     * Holds the background samples; run reallocates it whenever the decoded byte buffer's length
     * changes, because it must hold exactly half as many shorts as there are bytes.
     */
    private short[] mixBuffer = new short[1024];
    /**
     * Latest decoded background PCM, set in onDataAvailable; run uses it only after bufferReady
     * has turned true.
     */
    private byte[] pcmData;
    /**
     * Both flags are volatile because pause, resume and stopAndJoin set them on the caller's
     * thread while the worker thread reads them.
     */
    private volatile boolean running = true;
    private volatile boolean paused = false;
    private long timestamp = -1;
    /**
     * The given track_start_position multiplied by 1000; MediaReader.seekTo receives it as is and
     * MediaPlayer.seekTo receives it divided by 1000 again.
     */
    private long trackStartMs;
    private boolean hasBgTrack = false;
    /**
     * Set by onDataAvailable; run clears it before each decode loop so only a buffer decoded for
     * the current iteration counts.
     */
    private volatile boolean bufferReady = false;


    public AudioRecorder(AudioRecordSink sink, HashMap<String, Object> bgTrackParams) {
        try {
            // A missing key yields null, and unboxing it throws NullPointerException, which falls
            // back to a start of 0; for example 3 becomes 3000. The map itself must not be null,
            // since loadBackgroundTrack reads it unguarded.
            final int IN_TRACK_START_MS = (int) bgTrackParams.get("track_start_position");
            trackStartMs = IN_TRACK_START_MS * 1000L;
        } catch (NullPointerException ex) {
            trackStartMs = 0;
        }
        this.sink = sink;

        int minBuffSize = AudioRecord.getMinBufferSize(
                44100,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                44100,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBuffSize);
        timestamp = -1;

        // Must be set before loading, because loadBackgroundTrack only ever clears it, for a -1 id,
        // a null path or no FLAVOUR_AUDIO_PATH.
        hasBgTrack = true;
        loadBackgroundTrack(bgTrackParams);

        // With a background track bgGain is 100, so run always takes its first mixing branch;
        // without one the gains are not used at all.
        if (hasBgTrack) {
            bgGain = 100;
            micGain = 1.0f;
        } else {
            bgGain = 0;
            micGain = 0;
        }
        // The thread is only created here and is started by startRecording, so setQuality can be
        // applied before the worker runs.
        thread = new Thread(this, "AudioRecThrd");
    }

    /**
     * Picks the background source from FLAVOUR_AUDIO_PATH: an Integer is a raw resource id copied
     * to bgTrack.mp4 in the app's sub directory, with -1 meaning none; a String is a file path;
     * anything else, including an absent key, means no background track.
     */
    private void loadBackgroundTrack(HashMap<String, Object> bgTrackParams) {
        File bgSrc = null;
        if (bgTrackParams.get("FLAVOUR_AUDIO_PATH") instanceof Integer) {
            int FLAVOUR_AUDIO_PATH = (int) bgTrackParams.get("FLAVOUR_AUDIO_PATH");
            if (FLAVOUR_AUDIO_PATH == -1) {
                hasBgTrack = false;
            } else {
                try {
                    bgSrc = new File(FilePaths.getBaseDir() + FilePaths.SUB_DIRECTORY, "bgTrack.mp4");
                    AppUtils.copyRawResource(bgSrc, FLAVOUR_AUDIO_PATH);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy turns the background track off instead of failing
                    // construction.
                    hasBgTrack = false;
                }
            }
        } else if (bgTrackParams.get("FLAVOUR_AUDIO_PATH") instanceof String) {
            String strBGTrackPath = (String) bgTrackParams.get("FLAVOUR_AUDIO_PATH");
            if (strBGTrackPath != null) {
                bgSrc = new File(strBGTrackPath);
            } else {
                hasBgTrack = false;
            }
        } else {
            hasBgTrack = false;
        }
        // The reader (samples to mix) and the player (audible playback) open the same file, each
        // seeked to the start offset.
        if (hasBgTrack) {
            reader = new MediaReader(this, 0);
            try {
                reader.open(bgSrc);
                reader.seekTo(trackStartMs);
            } catch (IOException e) {
                // An open or seek failure is only printed; hasBgTrack stays true and run still
                // decodes from this reader.
                e.printStackTrace();
            }
            player = MediaPlayer.create(DZDazzleApplication.getAppContext(), Uri.fromFile(bgSrc));
            // MediaPlayer.seekTo takes milliseconds, so the player gets the original
            // track_start_position back; for example 2500 seeks to 2.5 s.
            player.seekTo((int) (trackStartMs / 1000L));
            player.setLooping(true);
        }
    }

    /**
     * onStarted, onProgress and onFormatChanged are not needed by the recorder; only
     * onDataAvailable and onRewind act.
     */
    @Override
    public void onStarted() {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onFormatChanged(MediaFormat format) {

    }

    /**
     * Keeps a reference to the decoded array, not a copy, and raises the flag run waits on; size,
     * type, timestamp and limit are ignored, so the whole array is mixed.
     */
    @Override
    public void onDataAvailable(byte[] data, int size, int type, long timestamp, int limit) {
        pcmData = data;
        bufferReady = true;
    }

    @Override
    public void onRewind() {
        // Rewinds to 0 rather than to trackStartMs, so each later pass starts at the beginning of
        // the file.
        reader.seekTo(0L);
    }

    public void setQuality(int quality) {
        // Returns early without a background track because reader is null then; codes 49 and 50
        // select 2048 and 8192, anything else 4096.
        if (!hasBgTrack) return;
        switch (quality) {
            case 49:
                reader.setBufferSize(2048);
                break;
            case 50:
                reader.setBufferSize(8192);
                break;
            default:
                reader.setBufferSize(4096);
                break;
        }
    }

    /**
     * Call once, since Thread.start throws IllegalThreadStateException on a second call; capture
     * starts before the worker begins reading.
     */
    public void startRecording() {
        recorder.startRecording();
        paused = false;
        thread.start();
    }

    public void pause() {
        // The worker sees the flag at the top of its next iteration or inside its decode loop, so
        // a mic read already under way still completes and is delivered.
        paused = true;
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        paused = false;
        // notify must be called while holding the same monitor run waits on, otherwise it throws
        // IllegalMonitorStateException.
        synchronized (thread) {
            thread.notify();
        }
        if (player != null) {
            player.start();
        }
    }

    public void stopAndJoin() {
        // Clearing running and notifying wakes a paused worker so it can leave its wait; join then
        // blocks until run has finished all its cleanup.
        running = false;
        synchronized (thread) {
            thread.notify();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each iteration handles a pause, waits for a background buffer if there is a track, stamps
     * the clock, reads 2048 mic shorts and forwards them to the sink.
     */
    @Override
    public void run() {
        // 2048 shorts are 1024 stereo frames, about 23 ms at 44100 Hz.
        final short[] inBuff = new short[2048];
        PlaybackClock clock = new PlaybackClock();
        if (player != null) {
            player.start();
        }
        while (running) {
            if (paused) {
                // Marking before the wait and accumulating after it subtracts the paused span from
                // later positions; for example a 2 s pause makes every later timestamp 2,000,000
                // µs smaller than the raw system time.
                clock.markStart();
                try {
                    synchronized (thread) {
                        // The loop re-checks after each wakeup and also exits when stopAndJoin
                        // clears running.
                        while (paused && running) {
                            thread.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                clock.accumulateElapsed();
                if (!running) {
                    break;
                }
            }

            if (hasBgTrack) {
                // decodeNext is called until onDataAvailable sets the flag, or until a pause or
                // stop breaks the loop.
                bufferReady = false;
                while (!bufferReady && running && !paused) {
                    reader.decodeNext();
                }
                // Without a fresh background buffer, a pause or stop interrupted decoding;
                // continue lets the top of the loop handle it without reading the mic.
                if (!bufferReady) continue;
            }

            timestamp = clock.getPosition();
            // A negative return is an AudioRecord error code; this buffer is skipped and the loop
            // tries again.
            if (recorder.read(inBuff, 0, inBuff.length) < 0) continue;
            if (sink != null) {
                if (!hasBgTrack) {
                    // Without a background track the raw mic samples go to onRecordedBytes with
                    // null background bytes.
                    sink.onRecordedBytes(inBuff, timestamp, null);
                } else {
                    // Each 16-bit sample takes two bytes, so for example a 4096-byte decoded
                    // buffer needs a 2048-short mix buffer.
                    if (mixBuffer.length != pcmData.length / 2) {
                        mixBuffer = new short[pcmData.length / 2];
                    }
                    if (bgGain == 100) {
                        // The background bytes are converted into mixBuffer and given micGain,
                        // which is 1.0 with a background track, while the mic samples are passed
                        // on as they are.
                        short[] bgBuff = AppUtils.toShortArray(pcmData, mixBuffer);
                        short[] gndBuff = AppUtils.applyGain(bgBuff, micGain);
                        sink.onRecordedShorts(inBuff, timestamp, gndBuff);
                    } else {
                        short[] sndBuff = AppUtils.applyGain(inBuff, 1.0f - micGain);
                        short[] sideBuff = AppUtils.applyGain(AppUtils.toShortArray(pcmData, mixBuffer), bgGain);
                        sink.onRecordedShorts(sndBuff, timestamp, sideBuff);
                    }
                }
            }
        }
        // Cleanup runs on the worker after the loop: player and reader are released first, the
        // sink receives onFinished, and only then is the AudioRecord stopped and released, all
        // before stopAndJoin's join returns.
        if (player != null) {
            player.stop();
        }
        if (player != null) {
            player.release();
        }
        if (reader != null) {
            reader.release();
        }
        if (sink != null) {
            sink.onFinished();
        }
        recorder.stop();
        recorder.release();
        Log.v(TAG, "Audio recorder released");
    }
}
