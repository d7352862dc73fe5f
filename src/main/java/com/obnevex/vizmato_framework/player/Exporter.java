package com.obnevex.vizmato_framework.player;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.audioprocessing.PcmResampler;
import com.obnevex.multimedia.timeline.ClipSegment;
import com.obnevex.multimedia.timeline.ClipTimeline;
import com.obnevex.vizmato.decoder.MediaDataListener;
import com.obnevex.vizmato.decoder.MediaReader;
import com.obnevex.vizmato.decoder.SoundFile;
import com.obnevex.vizmato_framework.encoder.EncoderConfig;
import com.obnevex.vizmato_framework.encoder.EncoderSession;
import com.obnevex.vizmato_framework.encoder.TextureRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Writes a player's timeline to a movie file with the player's theme, video effect, instant
 * effect, visual effect or sticker, audio mode, music and reverse, through the framework
 * MovieEncoder: each clip's frames are decoded onto a texture the encoder draws through its effect
 * pipeline, its sound goes through the encoder's voice processing with the music (EXTERNAL_MUSIC at
 * SEEK_VALUE percent) mixed in. Reversed, each clip's frames and sound run from its end to its
 * start. Runs on its own thread; the callback hears the start, then the finish or an error.
 */
public class Exporter implements ExportHolder {
    private static final String TAG = Exporter.class.getSimpleName();
    private static final long STOP_TIMEOUT_MS = 10000;
    // Any unused texture name: the encoder's context creates it when the frames first arrive.
    private static final int FRAME_TEXTURE = 1;

    private final ArrayList<String> clips = new ArrayList<>();
    private final HashMap<String, Object> settings;
    private final int effectId;
    private final int audioMode;
    private int sourceEffect;
    private final int initialEffect;
    private final int visualEffect;
    private final boolean reversed;
    private EncoderSession session;
    private SoundFile music;
    private int musicLevel;
    private boolean inputDone;
    private boolean outputDone;

    /**
     * settings: FLAVOUR_ID, FILTER_VIDEO_EFFECT, EXTERNAL_MUSIC and SEEK_VALUE; effectId: the
     * instant effect (100 none); audioMode: 0 keeps the movie's sound; sourceEffect: the visual
     * effect or sticker the frames are drawn with (0 none); visualEffect: the visual effect drawn
     * once a sticker has played to its end (0 none).
     */
    public Exporter(ClipTimeline timeline, HashMap<String, Object> settings, int effectId, int audioMode,
                    int sourceEffect, int visualEffect, boolean reversed) {
        for (ClipSegment clip : timeline.getClips()) {
            clips.add(clip.getName());
        }
        this.settings = new HashMap<>(settings);
        this.effectId = effectId;
        this.audioMode = audioMode;
        this.sourceEffect = sourceEffect;
        this.initialEffect = sourceEffect;
        this.visualEffect = visualEffect;
        this.reversed = reversed;
    }

    public void export(final String outputPath, final ExportCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (encode(outputPath, callback)) {
                    callback.onFinish();
                } else {
                    callback.onError();
                }
            }
        }, "DZExporter").start();
    }

    private boolean encode(String outputPath, final ExportCallback callback) {
        session = new EncoderSession(new TextureRenderer(0), new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        try {
            EncoderConfig config = new EncoderConfig();
            int[] size = videoSize(clips.get(0));
            config.width = size[0];
            config.height = size[1];
            config.bitRate = size[0] * size[1] * 4;
            sourceEffect = initialEffect;
            config.filterId = sourceEffect;
            config.parameters = settings;
            session.prepare(new File(outputPath));
            session.start(config);
            if (!session.awaitStart(STOP_TIMEOUT_MS)) {
                return false;
            }
            session.applyParameters(settings);
            session.setEffect(effectId);
            session.setAudioMode(audioMode);
            session.setTextureId(FRAME_TEXTURE);
            Object musicPath = settings.get("EXTERNAL_MUSIC");
            Object level = settings.get("SEEK_VALUE");
            if (musicPath instanceof String) {
                music = SoundFile.open((String) musicPath, true);
                musicLevel = level instanceof Integer ? (Integer) level : 100;
                if (music == null) Log.w(TAG, "No sound in " + musicPath);
            }
            SurfaceTexture frames = new SurfaceTexture(FRAME_TEXTURE);
            Surface surface = new Surface(frames);
            try {
                long offsetUs = 0;
                for (String clip : clips) {
                    long videoEnd = writeVideo(clip, surface, frames, offsetUs);
                    long audioEnd = writeAudio(clip, offsetUs);
                    offsetUs = Math.max(videoEnd, audioEnd);
                }
            } finally {
                surface.release();
                frames.release();
            }
            session.finish();
            return session.awaitStop(STOP_TIMEOUT_MS) && outputPath.equals(session.getWrittenPath());
        } catch (Exception e) {
            Log.e(TAG, "Export to " + outputPath + " failed", e);
            session.finish();
            return false;
        } finally {
            if (music != null) {
                music.release();
            }
        }
    }

    private static int[] videoSize(String path) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")
                        && format.containsKey(MediaFormat.KEY_WIDTH)) {
                    return new int[]{format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT)};
                }
            }
            return new int[]{640, 480};
        } finally {
            extractor.release();
        }
    }

    /**
     * Decodes a clip's frames onto the texture and queues each at offsetUs plus its time at the
     * pace of the speed effect (49, 50). Reversed, the frame
     * times are read first, then each frame is decoded from the sync frame before it, last first.
     * Returns the time after the last frame.
     */
    private long writeVideo(String path, Surface surface, SurfaceTexture frames, long offsetUs) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        long endUs = offsetUs;
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount() && codec == null; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    codec = MediaCodec.createDecoderByType(mime);
                    codec.configure(format, surface, null, 0);
                    codec.start();
                }
            }
            if (codec == null) {
                return endUs;
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            inputDone = false;
            outputDone = false;
            ArrayList<Long> times = new ArrayList<>();
            for (long timeUs; (timeUs = nextFrame(codec, extractor, info, 0, !reversed)) >= 0; ) {
                if (reversed) {
                    times.add(timeUs);
                } else {
                    endUs = queueFrame(frames, offsetUs + atPace(timeUs), endUs);
                }
            }
            for (int i = times.size() - 1; i >= 0; i--) {
                extractor.seekTo(times.get(i), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                codec.flush();
                inputDone = false;
                outputDone = false;
                if (nextFrame(codec, extractor, info, times.get(i), true) >= 0) {
                    endUs = queueFrame(frames, offsetUs + atPace(times.get(times.size() - 1) - times.get(i)), endUs);
                }
            }
        } finally {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            extractor.release();
        }
        return endUs;
    }

    /**
     * Decodes until a frame at fromUs or later comes out and returns its time, or -1 at the end of
     * the track. Earlier frames are dropped; the frame is drawn onto the texture when render is set.
     */
    private long nextFrame(MediaCodec codec, MediaExtractor extractor, MediaCodec.BufferInfo info, long fromUs,
                           boolean render) {
        for (int idle = 0; idle < 50 && !outputDone; ) {
            if (!inputDone) {
                inputDone = MediaReader.queueNextSample(codec, extractor, 10000);
            }
            int output = codec.dequeueOutputBuffer(info, 10000);
            if (output < 0) {
                idle++;
                continue;
            }
            idle = 0;
            boolean frame = info.size > 0 && info.presentationTimeUs >= fromUs;
            codec.releaseOutputBuffer(output, frame && render);
            outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            if (frame) {
                return info.presentationTimeUs;
            }
        }
        return -1;
    }

    /**
     * Hands the frame drawn onto the texture to the encoder at timeUs; returns the end of the
     * movie so far.
     */
    private long queueFrame(SurfaceTexture frames, long timeUs, long endUs) {
        if (sourceEffect != visualEffect && session.isEffectDone()) {
            // The sticker has played to its end: the visual effect under it shows, as in the player.
            sourceEffect = visualEffect;
            session.changeEffect(visualEffect);
        }
        session.queueFrame(frames, timeUs);
        return Math.max(endUs, timeUs + atPace(33333));
    }

    /**
     * A time within a clip at the pace of the speed effect: halved fast (49), doubled slow (50).
     */
    private long atPace(long timeUs) {
        return effectId == 49 ? timeUs / 2 : effectId == 50 ? timeUs * 2 : timeUs;
    }

    /**
     * Decodes a clip's sound and hands it to the encoder with the music, block after block from
     * offsetUs; reversed, the whole sound is read first and handed on from its end. Returns the
     * time after the last block.
     */
    private long writeAudio(String path, final long offsetUs) {
        final long[] endUs = {offsetUs};
        final boolean[] ended = {false};
        final ArrayList<byte[]> blocks = new ArrayList<>();
        MediaReader reader = new MediaReader(new MediaDataListener() {
            @Override
            public void onDataAvailable(byte[] data, int size, int type, long timestamp, int limit) {
                byte[] block = Arrays.copyOf(data, size - size % 4);
                if (reversed) {
                    blocks.add(block);
                } else {
                    endUs[0] = writeBlock(block, endUs[0]);
                }
            }

            @Override
            public void onRewind() {
                ended[0] = true;
            }
        }, 0);
        try {
            reader.open(new File(path));
            for (int guard = 0; guard < 100000 && !ended[0]; guard++) {
                reader.decodeNext();
            }
        } catch (Exception e) {
            Log.w(TAG, "No sound in " + path);
        } finally {
            reader.release();
        }
        for (int i = blocks.size() - 1; i >= 0; i--) {
            byte[] block = blocks.get(i);
            // Stereo frames of 4 bytes, last first.
            for (int a = 0, b = block.length - 4; a < b; a += 4, b -= 4) {
                for (int k = 0; k < 4; k++) {
                    byte swap = block[a + k];
                    block[a + k] = block[b + k];
                    block[b + k] = swap;
                }
            }
            endUs[0] = writeBlock(block, endUs[0]);
        }
        return endUs[0];
    }

    /**
     * Hands a block of the movie's sound, at the pace of the speed effect, to the encoder with as
     * much music mixed in; returns the time after it.
     */
    private long writeBlock(byte[] block, long timeUs) {
        block = atPace(block);
        short[] second = music == null ? null : music.next(block.length / 2);
        if (second != null) {
            for (int i = 0; i < second.length; i++) second[i] = (short) (second[i] * musicLevel / 100);
        }
        session.writeAudio(block, timeUs, second);
        return timeUs + block.length * 1000000L / (44100 * 4);
    }

    /**
     * The stereo frames at the pace the player plays them: in half as many fast (49), twice as
     * many slow (50), as the edit screen's renderer resamples them.
     */
    private byte[] atPace(byte[] block) {
        if (effectId != 49 && effectId != 50) return block;
        return PcmResampler.resample(block, block.length, 16, effectId == 49 ? 2 : 1, effectId == 49 ? 1 : 2, false);
    }
}
