package com.obnevex.vizmato.medialibrary;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;

import java.util.HashMap;

/**
 * Applies a voice filter (FilterRepository.getVoiceFilter: PITCH_VALUE when APPLY_PITCH, ECHO) to
 * 44.1 kHz stereo PCM, mixes in a second stream, sets the volume and sends the result to its
 * TrackSource. An audio-only source (music, sound clips) is no voice: it only gets mixed and the
 * volume. Blocks are processed between start() and stop().
 */
public class AudioProcessor2 {
    private static final String TAG = AudioProcessor2.class.getSimpleName();
    // Echo: the output comes back 250 ms later at 40%.
    private static final int ECHO_DELAY_SAMPLES = 44100 / 4 * 2;
    private static final float ECHO_DECAY = 0.4f;

    private final TrackSource source;
    private final boolean audioOnly;
    private AudioProcessor processor = new AudioProcessor();
    private boolean applyPitch;
    private int pitchValue;
    private boolean echo;
    private int volume = 100;
    private volatile boolean running;

    private final short[] echoLine = new short[ECHO_DELAY_SAMPLES];
    private int echoPosition;
    private float[] stereo = new float[0];
    private float[] mono = new float[0];
    private float[] shifted = new float[0];
    private short[] mixed = new short[0];
    private byte[] bytes = new byte[0];

    public AudioProcessor2(TrackSource source, HashMap<String, Object> voiceFilter) {
        this(source, voiceFilter, false);
    }

    public AudioProcessor2(TrackSource source, HashMap<String, Object> voiceFilter, boolean audioOnly) {
        this.source = source;
        this.audioOnly = audioOnly;
        setParams(voiceFilter);
    }

    public synchronized void setParams(HashMap<String, Object> voiceFilter) {
        applyPitch = voiceFilter != null && Boolean.TRUE.equals(voiceFilter.get("APPLY_PITCH"));
        echo = voiceFilter != null && Boolean.TRUE.equals(voiceFilter.get("ECHO"));
        Object pitch = voiceFilter == null ? null : voiceFilter.get("PITCH_VALUE");
        pitchValue = pitch instanceof Integer ? (Integer) pitch : 0;
    }

    public synchronized void setVolume(int percent) {
        volume = percent;
    }

    public synchronized void start() {
        java.util.Arrays.fill(echoLine, (short) 0);
        running = true;
    }

    public void stop() {
        running = false;
    }

    /**
     * Filters the interleaved stereo block embedded, adds video (may be null) and sends the
     * result with timestamp to the TrackSource.
     */
    public synchronized void process(short[] embedded, long timestamp, short[] video) {
        if (!running || processor == null) return;
        int n = embedded.length;
        if (mixed.length != n) {
            mixed = new short[n];
            bytes = new byte[n * 2];
            stereo = new float[n];
            mono = new float[n / 2];
            shifted = new float[n / 2];
        }
        System.arraycopy(embedded, 0, mixed, 0, n);
        if (!audioOnly && applyPitch) {
            // The pitch shifter takes one channel: both are averaged and the result goes to both.
            AudioProcessor.convertShortToFloat(embedded, stereo);
            for (int i = 0; i < mono.length; i++) {
                mono[i] = (stereo[2 * i] + stereo[2 * i + 1]) / 2;
            }
            processor.process(mono, shifted, null, pitchValue);
            for (int i = 0; i < shifted.length; i++) {
                mixed[2 * i] = mixed[2 * i + 1] = clip(shifted[i] * 32768f);
            }
        }
        if (!audioOnly && echo) {
            for (int i = 0; i < n; i++) {
                short out = clip(mixed[i] + echoLine[echoPosition] * ECHO_DECAY);
                echoLine[echoPosition] = out;
                mixed[i] = out;
                echoPosition = (echoPosition + 1) % echoLine.length;
            }
        }
        if (video != null) {
            for (int i = 0; i < Math.min(n, video.length); i++) {
                mixed[i] = clip(mixed[i] + video[i]);
            }
        }
        AudioProcessor.shortToByte(mixed, 0, n, bytes);
        if (volume != 100) {
            AudioProcessor.applyVolume(bytes, volume);
        }
        source.onAudioProcessed(bytes, timestamp);
    }

    public synchronized void release() {
        running = false;
        processor = null;
    }

    private static short clip(float value) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
    }
}
