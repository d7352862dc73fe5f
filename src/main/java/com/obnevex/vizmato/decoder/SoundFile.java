package com.obnevex.vizmato.decoder;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/** A sound file read as a stream of samples: the music loops, a sound effect plays once. */
public class SoundFile implements MediaDataListener {
    private final MediaReader reader = new MediaReader(this, 1);
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private final boolean loop;
    private boolean ended;

    private SoundFile(boolean loop) {
        this.loop = loop;
    }

    /** null when the file gives no sound. */
    public static SoundFile open(String path, boolean loop) {
        SoundFile file = new SoundFile(loop);
        try {
            file.reader.open(new File(path));
            return file;
        } catch (IOException e) {
            file.reader.release();
            return null;
        }
    }

    /** The next count samples; silence past the end. */
    public short[] next(int count) {
        // A file that gives no sound at all is given up after a while.
        for (int step = 0; pcm.size() < count * 2 && !ended && step < 200; step++) {
            reader.decodeNext();
        }
        byte[] bytes = pcm.toByteArray();
        int available = Math.min(count, bytes.length / 2);
        short[] samples = new short[count];
        AudioProcessor.byteToShort(Arrays.copyOf(bytes, available * 2), samples);
        pcm.reset();
        pcm.write(bytes, available * 2, bytes.length - available * 2);
        return samples;
    }

    public boolean isFinished() {
        return ended && pcm.size() == 0;
    }

    @Override
    public void onDataAvailable(byte[] data, int size, int type, long timestamp, int limit) {
        pcm.write(data, 0, size);
    }

    @Override
    public void onRewind() {
        if (loop) {
            reader.seekTo(0);
        } else {
            ended = true;
        }
    }

    public void release() {
        reader.release();
    }
}
