/*
 * Drives a recording session on its own looper thread. Callers on other threads post messages
 * through EncoderHandler, and the handler calls back into this class. On that thread it builds EGL
 * surfaces over the muxer's input surface, draws frames through a MediaProcessor and writes audio
 * to the muxer. The expected order is prepareEncoder, which starts the thread and opens the muxer,
 * then startRecording, which configures video and EGL, then frames through queueFrame and audio
 * through processAudio. The session ends once two finish calls (onVideoFinished, onAudioFinished)
 * are counted. At that point resources are released and the looper quits.
 */
package com.obnevex.vizmato_framework.encoder;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Looper;
import android.view.Surface;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.obnevex.multimedia.codec.MultimediaEncoder;
import com.obnevex.multimedia.timeline.Effect;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato_framework.callback.EncodingListener;
import com.obnevex.vizmato_framework.effect.Orientation;
import com.obnevex.vizmato_framework.gl.EglCore;
import com.obnevex.vizmato_framework.gl.GlException;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.WindowSurface;
import com.obnevex.vizmato_framework.processing.MediaProcessor;
import com.obnevex.vizmato.encoder.TimeScaler;

import java.io.File;
import java.util.HashMap;

class MovieEncoder implements EncodingListener, Runnable {
    private static final String TAG = MovieEncoder.class.getSimpleName();
    /**
     * Static, so the finish count and its target are shared by every MovieEncoder. The constructor
     * sets the target to 2, and prepareEncoder resets the count.
     */
    private static int expectedFinishes;
    private static int finishedCount = 0;
    final EncoderCallback callback;
    /**
     * Guards the start handshake: prepareEncoder waits on it until run has built the handler and
     * set isReady.
     */
    private final Object lock = new Object();
    private final float[] transformMatrix = new float[16];
    private final float[] resultMatrix = new float[16];
    private final TextureRenderer textureRenderer;
    private final float[] tmpMatrix = new float[16];
    private boolean isReady;
    /**
     * Volatile because these are written on the encoder thread and read from caller threads.
     */
    private volatile boolean threadRunning;
    private volatile EncoderHandler handler;
    private MultimediaEncoder muxer;
    private boolean configApplied = false;
    private int textureId;
    private EglCore eglCore;
    private WindowSurface windowSurface;
    private MediaProcessor frameEncoder;
    private int mode;
    private TimeScaler timeMapper;
    private long videoStartTime = -1;
    private long audioStartTime = -1;
    /**
     * Cut-off set by requestStart; -1 means no cut-off, so renderVideoFrame draws every frame.
     */
    private long lastNanos = -1;
    /**
     * Filter id chosen before a MediaProcessor exists; startEncoding applies it. -1 means none.
     */
    private int pendingFilterId = -1;
    /**
     * Static, and queueFrame sets it only until the first drawn frame fixes videoStartTime.
     */
    private static SurfaceTexture surfaceTexture;
    /**
     * 2048 samples, which matches 4096-byte chunks; the buffer is reallocated when a chunk of
     * another length arrives.
     */
    private short[] pcmBuffer = new short[1024 * 2];
    private String outputPath;
    private int presetIndex = 0;

    MovieEncoder(EncoderCallback callback, TextureRenderer renderer) {
        expectedFinishes = 2;
        textureRenderer = renderer;
        this.callback = callback;
        timeMapper = new TimeScaler(1);
    }


    private long adjustTimestamp(long val) {
        return timeMapper.filter(val);
    }

    /**
     * Moves rendering onto a new shared EGL context. The EGL surface, the processor and the old
     * core are released in that order, then a new core is built and the same window surface is
     * rebuilt on it. The processor is created after makeCurrent, so it is built while the new
     * context is current. It restarts in mode 0 with the saved orientation.
     */
    void recreateSurfaces(EGLContext context) throws GlException {
        windowSurface.releaseEglSurface();
        frameEncoder.release(false);
        eglCore.release();

        //Create new EGL based on the shared context
        eglCore = new EglCore(context, 1);
        windowSurface.recreate(eglCore);
        windowSurface.makeCurrent();
        mode = 0;
        frameEncoder = new MediaProcessor(mode, this, 100);
        frameEncoder.setOrientation(Orientation.fromDegrees(presetIndex));
    }

    /**
     * Runs on the encoder thread through configure. The muxer must already be open, because its
     * input surface becomes the EGL window surface that frames are drawn to. A pending filter id
     * is applied once the processor is built, and onStarted fires only when this call creates the
     * processor. Exceptions inside the try are swallowed, and the block after it builds the
     * processor if the try failed before doing so.
     */
    private void startEncoding(EGLContext context, int width, int height, int bitRate, int filter, HashMap<String, Object> parameters) {
        try {
            videoStartTime = -1;
            lastNanos = -1;
            muxer.configureVideo(width, height, bitRate);
            eglCore = new EglCore(context, 1);
            Surface surface = muxer.getInputSurface();
            windowSurface = new WindowSurface(eglCore, surface, true);
            windowSurface.makeCurrent();
            mode = filter;
            if (frameEncoder == null) {
                frameEncoder = new MediaProcessor(mode, this, 100);
                frameEncoder.setOrientation(Orientation.fromDegrees(presetIndex));

                if (pendingFilterId != -1) {
                    HashMap<String, Object> value = FilterRepository.getFilterById(pendingFilterId);
                    frameEncoder.applyFilter(value);
                    pendingFilterId = -1;
                }
                frameEncoder.setParameters(parameters);
                if (callback != null) {
                    callback.onStarted();
                }
            }
        } catch (Exception ignored) {
        }
        mode = filter;
        if (frameEncoder == null) {
            frameEncoder = new MediaProcessor(mode, this, 100);
            frameEncoder.setOrientation(Orientation.fromDegrees(presetIndex));

            if (pendingFilterId != -1) {
                HashMap<String, Object> value = FilterRepository.getFilterById(pendingFilterId);
                frameEncoder.applyFilter(value);
                pendingFilterId = -1;
            }
            frameEncoder.setParameters(parameters);
            if (callback != null) {
                callback.onStarted();
            }
        }
        frameEncoder.setOutputSize(height, width);
    }

    void applyParameters(HashMap<String, Object> parameters) {
        if (frameEncoder != null)
            frameEncoder.setParameters(parameters);
    }

    /**
     * Takes the time from the SurfaceTexture, relative to the first drawn frame and mapped through
     * timeMapper. For example, a start of 1,000,000,000 ns and a frame at 1,033,000,000 ns give
     * 33,000,000 ns before mapping.
     */
    void renderVideoFrame(long timestamp) {
        // Only frames captured before the stop request are encoded
        if ((lastNanos == -1) || (lastNanos >= surfaceTexture.getTimestamp())) {
            try {
                long nanos = surfaceTexture.getTimestamp();
                if (videoStartTime == -1) {
                    videoStartTime = nanos;
                }
                long relativeNanos = adjustTimestamp(nanos - videoStartTime);
                surfaceTexture.getTransformMatrix(transformMatrix);
                frameEncoder.drawFrame(textureId, transformMatrix);
                windowSurface.setPresentationTime(relativeNanos);
                windowSurface.swapBuffers();
                // false drains the output that is ready without signalling end of stream.
                muxer.drainVideo(false);
            } catch (Exception ignored) { }
        }
    }

    /**
     * configApplied turns repeat START_ENCODING messages into no-ops until tryFinish clears it at
     * session end.
     */
    void configure(EncoderConfig config) {
        if (!configApplied) {
            startEncoding(config.eglContext, config.width, config.height, config.bitRate, config.filterId, config.parameters);
            configApplied = true;
        }
    }

    /**
     * Called directly by prepareEncoder and also through OPEN_MUXER. The new muxer's path checks
     * go through MuxerCallback to callback.
     */
    void openMuxer(File file) {
        muxer = new MultimediaEncoder(file, new MuxerCallback(this));
    }

    final void writeAudio(byte[] bytes, long timestamp) {
        if (muxer != null)
            muxer.writeAudio(bytes, timestamp);
    }

    /**
     * Uses the timestamp passed in by queueFrame, relative to the first frame but not mapped
     * through timeMapper, unlike renderVideoFrame. With a filter enabled, the surface matrix is
     * drawn alongside the renderer's transform of the default matrix. Otherwise the renderer
     * combines the surface matrix into resultMatrix, which is passed first, with the computed
     * matrix second.
     */
    void renderFrame(long val) {
        try {
            long nanos = val;
            if (videoStartTime == -1) {
                videoStartTime = nanos;
            }
            long relativeNanos = nanos - videoStartTime;
            surfaceTexture.getTransformMatrix(transformMatrix);
            if (frameEncoder.isFilterEnabled()) {
                textureRenderer.computeMatrix(GlUtils.DEFAULT_MATRIX, tmpMatrix);
                textureRenderer.applyTransform(tmpMatrix, resultMatrix, true);
                frameEncoder.drawTransformedFrame(textureId, transformMatrix, resultMatrix);
            } else {
                textureRenderer.computeMatrix(GlUtils.DEFAULT_MATRIX, tmpMatrix);
                textureRenderer.combineTransform(transformMatrix, resultMatrix);
                frameEncoder.drawTransformedFrame(textureId, resultMatrix, tmpMatrix);
            }
            windowSurface.setPresentationTime(relativeNanos);
            windowSurface.swapBuffers();
            muxer.drainVideo(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Signals audio end of stream, then counts one finish; onEncodingFinished also lands here.
     */
    final void onVideoFinished() {
        muxer.signalAudioEos();
        finishedCount++;
        tryFinish();
    }

    final void updateTexture() {
        if (surfaceTexture != null)
            surfaceTexture.updateTexImage();
    }

    final void setTextureId(int id) {
        textureId = id;
    }

    /**
     * Sends end of stream to the video drain and counts one finish. The finish is counted even
     * if the drain throws.
     */
    final void onAudioFinished() {
        try {
            muxer.drainVideo(true);
        } catch (Exception ignored) {
        }
        finishedCount++;
        tryFinish();
    }

    final void setFilter(int newMode) {
        if (frameEncoder != null)
            frameEncoder.setFilter(newMode);
    }

    /**
     * Two finish calls end the session: onAudioFinished then onVideoFinished take the count from 0
     * to 1 to 2. Resources are released first. RELEASE_LOOPER is then queued on this same thread,
     * so the looper quits only after the current message returns.
     */
    private void tryFinish() {
        if (finishedCount == expectedFinishes) {
            configApplied = false;
            releaseResources();
            handler.sendMessage(handler.obtainMessage(EncoderHandler.RELEASE_LOOPER));
        }
    }

    /**
     * Sets timeMapper's mode from the id (49 gives 2, 50 gives 0, any other id gives 1) and
     * applies the filter looked up by id. Before a processor exists, the id is kept in
     * pendingFilterId for startEncoding. A null lookup applies nothing.
     */
    final void selectFilter(int filter) {
        pendingFilterId = -1;
        HashMap<String, Object> value = FilterRepository.getFilterById(filter);
        switch (filter) {
            case 49:
                timeMapper.setMode(2);
                break;
            case 50:
                timeMapper.setMode(0);
                break;
            default:
                timeMapper.setMode(1);
        }
        if (frameEncoder == null) {
            pendingFilterId = filter;
        } else {
            if (value != null)
                frameEncoder.applyFilter(value);
        }
    }

    /**
     * Releases the window surface, the processor and the EGL core, then the muxer, and only after
     * all of them reports onStopped.
     */
    private void releaseResources() {
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (frameEncoder != null) {
            frameEncoder.release(false);
            frameEncoder = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        muxer.release();
        if (callback != null) {
            callback.onStopped();
        }
    }

    @Override
    public void onEncodingFinished() {
        onVideoFinished();
    }

    public void setPresetIndex(int index) {
        presetIndex = index;
    }

    /**
     * Both messages go into one queue, so the mode is set before the effect is passed.
     */
    public void setAudioFilter(int mode, Effect effect) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(EncoderHandler.SELECT_FILTER_MODE, Integer.valueOf(mode)));
            handler.sendMessage(handler.obtainMessage(EncoderHandler.AUDIO_INPUT, effect));
        }
    }

    /**
     * Called from the producer thread and does nothing until the encoder thread is ready. The
     * microsecond timestamp becomes nanoseconds and is split into two ints for RENDERFRAME_II. For
     * example, 33,333 µs gives 33,333,000 ns, sent as arg1 0 and arg2 33,333,000.
     */
    void queueFrame(SurfaceTexture surf, long frameTimestampInMicroSeconds) {
        if (isReady) {
            surf.getTransformMatrix(transformMatrix);
            if (videoStartTime == -1) {
                surfaceTexture = surf;
            }
            // The texture is handed over before its update is asked, so the new frame is drawn.
            requestTextureUpdate();

            long frameTimestampInNanoSeconds = frameTimestampInMicroSeconds * 1000;

            handler.sendMessage(handler.obtainMessage(EncoderHandler.RENDERFRAME_II, (int) (frameTimestampInNanoSeconds >> 32), (int) frameTimestampInNanoSeconds));
        }
    }

    public void setAudioInput(Effect effect) {
        if (frameEncoder != null) {
            frameEncoder.setAudioEffect(effect);
        }
    }

    /**
     * Tells the video recorder to start recording.  (Call from non-encoder thread.)
     */
    void startRecording(EncoderConfig config) {
        if (isReady) {
            videoStartTime = -1;
            lastNanos = -1;
            HashMap<String, Object> message = new HashMap<>();
            message.put("Config", config);
            message.put("Filter", config.filterId);
            handler.sendMessage(handler.obtainMessage(EncoderHandler.START_ENCODING, message));
        }
    }

    /**
     * Blocks the caller until run has created the handler. The while loop rechecks isReady after
     * each wakeup, and an interrupt only restores the flag and keeps waiting. A second call while
     * the thread is running only updates outputPath. The static finish count is reset here for the
     * new session.
     */
    void prepareEncoder(File file) {
        outputPath = file.getAbsolutePath();

        if (!threadRunning) {
            new Thread(this, "DZMovieEncoder").start();
            threadRunning = true;
            synchronized (lock) {
                while (!isReady) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            audioStartTime = -1;
            finishedCount = 0;
            openMuxer(file);
        }
    }

    /**
     * Reinterprets the bytes as 16-bit samples, two bytes each, so 4096 bytes fill the default
     * 2048-sample buffer, then hands them to the processor.
     */
    void processAudio(byte[] value, long timestampInMicroSeconds) {
        if (frameEncoder != null) {
            if ((pcmBuffer.length * 2) != value.length) {
                pcmBuffer = new short[value.length / 2];
            }
            AudioProcessor.byteToShort(value, pcmBuffer);
            frameEncoder.encodeAudio(pcmBuffer, timestampInMicroSeconds, null);
        }
    }

    /**
     * Rebases audio timestamps on the first encoded buffer and multiplies the difference by 1000
     * before writing. For example, inputs of 1,000,000 and then 1,020,000 are written at 0 and
     * 20,000,000.
     */
    @Override
    @SuppressWarnings("UnusedParameters")
    public void onAudioEncoded(byte[] buffer, long timestampM, long timestampInNanoSeconds) {
        if (isReady) {
            if (audioStartTime == -1) {
                audioStartTime = timestampM;
            }
            writeAudio(buffer, (timestampM - audioStartTime) * 1000);
        }
    }

    /**
     * Same as processAudio, but passes a second sample array to the processor alongside the
     * converted buffer.
     */
    void processAudioInto(byte[] value, long timeStamp, short[] input) {
        if (frameEncoder != null) {
            if ((pcmBuffer.length * 2) != value.length) {
                pcmBuffer = new short[value.length / 2];
            }
            AudioProcessor.byteToShort(value, pcmBuffer);
            frameEncoder.encodeAudio(pcmBuffer, timeStamp, input);
        }
    }

    /**
     * Sets the renderVideoFrame cut-off to the current time and queues SURFACE_READY, which the
     * handler maps to onAudioFinished.
     */
    void requestStart() {
        lastNanos = System.nanoTime();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(EncoderHandler.SURFACE_READY));
        }
    }

    /**
     * Needs a processor; this throws if called before startEncoding builds one.
     */
    void setPreset(int index) {
        frameEncoder.setOrientation(Orientation.fromDegrees(index));
    }

    void requestTextureUpdate() {
        if (isReady) {
            handler.sendMessage(handler.obtainMessage(EncoderHandler.UPDATE));
        }
    }

    public void updateTextureId(int id) {
        if (isReady)
            setTextureId(id);
    }

    /**
     * Like setPreset, this needs a processor that has already been built.
     */
    int getPendingFrames() {
        return frameEncoder.getPendingFrames();
    }

    void requestFilterChange(int filter) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(EncoderHandler.SELECT_FILTER, Integer.valueOf(filter)));
        }
    }

    /**
     * False before a processor exists.
     */
    boolean isEffectDone() {
        return frameEncoder != null && !frameEncoder.isFilterEnabled();
    }

    public int getRenderedFrames() {
        return frameEncoder.getRenderedFrames();
    }

    /**
     * Looper.prepare must run before the Handler is built so that the handler binds to this
     * thread. isReady is set and notified under lock to release prepareEncoder. When the loop ends
     * through RELEASE_LOOPER, the flags are cleared so that a later prepareEncoder starts a fresh
     * thread.
     */
    @Override
    public void run() {
        Looper.prepare();
        synchronized (lock) {
            //Create the handler on this thread's looper
            handler = new EncoderHandler(this);
            isReady = true;
            lock.notify();
        }
        Looper.loop();
        isReady = false;
        handler = null;
        threadRunning = false;
    }

    /**
     * Posts a message to the encoder thread (the ones no method of this class sends).
     */
    void post(int what, int arg1, int arg2, Object obj) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
        }
    }

    void selectFilterNow(int filterId) {
        selectFilter(filterId);
    }

    public void setMode(int value) {
        if (frameEncoder != null)
            frameEncoder.setAudioMode(value);
    }
}
