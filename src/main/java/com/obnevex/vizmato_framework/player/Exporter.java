package com.obnevex.vizmato_framework.player;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.timeline.ClipSegment;
import com.obnevex.multimedia.timeline.ClipTimeline;
import com.obnevex.vizmato.decoder.MediaDataListener;
import com.obnevex.vizmato.decoder.MediaReader;
import com.obnevex.vizmato_framework.encoder.EncoderConfig;
import com.obnevex.vizmato_framework.encoder.EncoderSession;
import com.obnevex.vizmato_framework.encoder.TextureRenderer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Writes a player's timeline to a movie file with the player's theme, video effect and instant
 * effect, through the framework MovieEncoder: each clip's frames are decoded onto a texture the
 * encoder draws through its effect pipeline, its sound goes through the encoder's voice
 * processing. Runs on its own thread; the callback hears the start, then the finish or an error.
 */
public class Exporter implements ExportHolder {
    private static final String TAG = Exporter.class.getSimpleName();
    private static final long STOP_TIMEOUT_MS = 10000;
    // Any unused texture name: the encoder's context creates it when the frames first arrive.
    private static final int FRAME_TEXTURE = 1;

    private final ArrayList<String> clips = new ArrayList<>();
    private final HashMap<String, Object> settings;
    private final int effectId;

    /**
     * settings: FLAVOUR_ID and FILTER_VIDEO_EFFECT; effectId: the instant effect (100 none).
     */
    public Exporter(ClipTimeline timeline, HashMap<String, Object> settings, int effectId) {
        for (ClipSegment clip : timeline.getClips()) {
            clips.add(clip.getName());
        }
        this.settings = new HashMap<>(settings);
        this.effectId = effectId;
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
        EncoderSession session = new EncoderSession(new TextureRenderer(0), new Runnable() {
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
            config.filterId = 0;
            config.parameters = settings;
            session.prepare(new File(outputPath));
            session.start(config);
            if (!session.awaitStart(STOP_TIMEOUT_MS)) {
                return false;
            }
            session.applyParameters(settings);
            session.setEffect(effectId);
            session.setTextureId(FRAME_TEXTURE);
            SurfaceTexture frames = new SurfaceTexture(FRAME_TEXTURE);
            Surface surface = new Surface(frames);
            long offsetUs = 0;
            for (String clip : clips) {
                long videoEnd = writeVideo(session, clip, surface, frames, offsetUs);
                long audioEnd = writeAudio(session, clip, offsetUs);
                offsetUs = Math.max(videoEnd, audioEnd);
            }
            surface.release();
            frames.release();
            session.finish();
            return session.awaitStop(STOP_TIMEOUT_MS) && outputPath.equals(session.getWrittenPath());
        } catch (Exception e) {
            Log.e(TAG, "Export to " + outputPath + " failed", e);
            session.finish();
            return false;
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
     * Decodes a clip's frames onto the texture and queues each at offsetUs plus its time; with a
     * speed effect (49, 50) the frames go through the encoder's time scaling. Returns the time
     * after the last frame.
     */
    private long writeVideo(EncoderSession session, String path, Surface surface, SurfaceTexture frames, long offsetUs) throws Exception {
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
            boolean inputDone = false;
            boolean first = true;
            for (int idle = 0; idle < 50; ) {
                if (!inputDone) {
                    int input = codec.dequeueInputBuffer(10000);
                    if (input >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(input);
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            codec.queueInputBuffer(input, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(input, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int output = codec.dequeueOutputBuffer(info, 10000);
                if (output < 0) {
                    idle++;
                    continue;
                }
                idle = 0;
                boolean frame = info.size > 0;
                codec.releaseOutputBuffer(output, frame);
                if (frame) {
                    long timeUs = offsetUs + info.presentationTimeUs;
                    endUs = Math.max(endUs, timeUs + 33333);
                    session.updateTexture();
                    if (first || (effectId != 49 && effectId != 50)) {
                        session.queueFrame(frames, timeUs);
                        first = false;
                    } else {
                        session.renderScaledFrame(timeUs * 1000);
                    }
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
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
     * Decodes a clip's sound and hands it to the encoder at offsetUs plus its time. Returns the
     * time after the last block.
     */
    private long writeAudio(final EncoderSession session, String path, final long offsetUs) {
        final long[] endUs = {offsetUs};
        final boolean[] ended = {false};
        MediaReader reader = new MediaReader(new MediaDataListener() {
            @Override
            public void onDataAvailable(byte[] data, int size, int type, long timestamp, int limit) {
                byte[] block = new byte[size - size % 2];
                System.arraycopy(data, 0, block, 0, block.length);
                session.writeAudio(block, offsetUs + timestamp);
                endUs[0] = offsetUs + timestamp + block.length * 1000000L / (44100 * 4);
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
        return endUs[0];
    }
}
