package com.obnevex.vizmato.activity;

import android.media.MediaFormat;

import com.obnevex.multimedia.timeline.ClipSegment;
import com.obnevex.vizmato.decoder.MediaDataListener;
import com.obnevex.vizmato.decoder.MediaReader;
import com.obnevex.vizmato.encoder.ErrorListener;
import com.obnevex.vizmato.encoder.MovieEncoder;
import com.obnevex.vizmato.medialibrary.AudioProcessor2;
import com.obnevex.vizmato.medialibrary.TrackSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the edited movie to a file through the app's encoder: the sound of each clip in timeline
 * order, without its cut parts, through an AudioProcessor2, with the background music (looped)
 * added. Runs on its own thread and reports to the edit screen on the main thread.
 */
class ExportTask implements Runnable, MediaDataListener, TrackSource, ErrorListener {

    private static final int VIDEO_BIT_RATE = 2000000;

    private final DZEditActivity activity;
    private final List<ClipSegment> clips;
    private final String musicPath;
    private MediaReader music;
    private final java.io.ByteArrayOutputStream musicPcm = new java.io.ByteArrayOutputStream();
    private final File output;
    private final int width;
    private final int height;
    private MovieEncoder encoder;
    private AudioProcessor2 processor;
    private ClipSegment current;
    private int bytesPerSecond = 44100 * 2 * 2;
    private long outputTimeUs;
    private boolean clipEnded;

    ExportTask(DZEditActivity activity, List<ClipSegment> clips, String musicPath, File output, int width, int height) {
        this.activity = activity;
        this.clips = new ArrayList<>(clips);
        this.musicPath = musicPath;
        this.output = output;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        output.getParentFile().mkdirs();
        encoder = new MovieEncoder(this);
        encoder.prepare(output);
        encoder.startEncoding(width, height, VIDEO_BIT_RATE);
        processor = new AudioProcessor2(this, null);
        processor.start();
        openMusic();
        for (ClipSegment clip : clips) {
            current = clip;
            clipEnded = false;
            MediaReader reader = new MediaReader(this, 0);
            try {
                reader.open(new File(clip.getName()));
                while (!clipEnded) {
                    reader.decodeNext();
                }
            } catch (IOException e) {
                // A clip without sound adds none.
            } finally {
                reader.release();
            }
        }
        if (music != null) music.release();
        processor.release();
        encoder.pauseRecording();
        encoder.requestStop();
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
        if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE) && format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            bytesPerSecond = format.getInteger(MediaFormat.KEY_SAMPLE_RATE) * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) * 2;
        }
    }

    @Override
    public void onDataAvailable(byte[] data, int size, int type, long timestamp, int limit) {
        // Blocks inside a cut of the clip leave the movie.
        if (current.findCutAt(current.getStart() + timestamp / 1000, false) != null) return;
        short[] pcm = new short[size / 2];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }
        processor.process(pcm, outputTimeUs, nextMusic(pcm.length));
        outputTimeUs += size * 1000000L / bytesPerSecond;
    }

    @Override
    public void onRewind() {
        clipEnded = true;
    }

    private void openMusic() {
        if (musicPath == null) return;
        music = new MediaReader(new MediaDataListener() {
            @Override
            public void onDataAvailable(byte[] data, int size, int type, long timestamp, int limit) {
                musicPcm.write(data, 0, size);
            }

            @Override
            public void onRewind() {
                music.seekTo(0);
            }
        }, 1);
        try {
            music.open(new File(android.net.Uri.parse(musicPath).getPath()));
        } catch (IOException e) {
            music.release();
            music = null;
        }
    }

    /** The next samples of the music, or null without music. */
    private short[] nextMusic(int count) {
        if (music == null) return null;
        // A track that gives no sound at all is given up after a while.
        for (int step = 0; musicPcm.size() < count * 2 && step < 200; step++) {
            music.decodeNext();
        }
        byte[] bytes = musicPcm.toByteArray();
        short[] samples = new short[count];
        int available = Math.min(count, bytes.length / 2);
        for (int i = 0; i < available; i++) {
            samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        musicPcm.reset();
        musicPcm.write(bytes, available * 2, bytes.length - available * 2);
        return samples;
    }

    @Override
    public void onAudioProcessed(byte[] pcm, long timestamp) {
        encoder.writeFrame(pcm, timestamp);
    }

    /** The encoder hands over the finished file's path, or an error message. */
    @Override
    public boolean onErrorMessage(final String message) {
        final boolean saved = output.getAbsolutePath().equals(message);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (saved) {
                    activity.onExported(output);
                } else {
                    activity.onExportFailed(message);
                }
            }
        });
        return true;
    }
}
