/*
 * Runs on the encoder thread's looper and turns each message code into one call on MovieEncoder.
 * Arguments travel inside the message: objects in obj, ints in arg1, and 64-bit timestamps split
 * across arg1 and arg2. The encoder is held weakly. Every exception thrown while handling a
 * message is swallowed, so one bad message never stops the looper.
 */
package com.obnevex.vizmato_framework.encoder;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obnevex.multimedia.timeline.Effect;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

class EncoderHandler extends Handler {
    public static final int START_ENCODING = 0;
    public static final int SURFACE_READY = 1;
    public static final int RENDERFRAME = 2;
    public static final int UPDATETEXTURE = 3;
    public static final int RECREATE_EGL_SURFACE = 4;
    public static final int RELEASE_LOOPER = 5;
    public static final int SELECT_FILTER = 6;
    public static final int WRITE_AUDIO_FRAME = 7;
    public static final int OPEN_MUXER = 8;
    public static final int ON_VIDEO_FINISHED = 9;
    public static final int APPLY_PARAMETERS = 10;
    public static final int UPDATE = 11;
    public static final int SET_EFFECT = 12;
    public static final int RENDERFRAME_II = 14;
    public static final int SELECT_FILTER_MODE = 15;
    public static final int AUDIO_INPUT = 16;

    /**
     * Weak so that a queued message does not keep the encoder alive; once the encoder is
     * collected, messages are dropped.
     */
    private WeakReference<MovieEncoder> encoderWeakReference;

    EncoderHandler(MovieEncoder encoder) {
        encoderWeakReference = new WeakReference<>(encoder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message inputMessage) {
        int what = inputMessage.what;
        Object obj = inputMessage.obj;

        try {
            MovieEncoder encoder = encoderWeakReference.get();
            if (encoder != null) {
                switch (what) {
                    case START_ENCODING:
                        // Only the "Config" entry is read. If that entry is missing, configure
                        // throws on the null config and the catch below swallows it.
                        HashMap<String, Object> temp = (HashMap<String, Object>) obj;
                        encoder.configure((EncoderConfig) temp.get("Config"));
                        break;
                    case SURFACE_READY:
                        // Mapped to onAudioFinished; requestStart is the method that sends this
                        // code.
                        encoder.onAudioFinished();
                        break;
                    case RENDERFRAME:
                        // Rebuilds the 64-bit timestamp from arg1 (high 32 bits) and arg2 (low 32
                        // bits). The mask stops sign extension: 3,000,000,000 ns arrives as arg1 0
                        // and arg2 -1294967296, and without the mask the rebuilt value would be
                        // negative.
                        encoder.renderVideoFrame((((long) inputMessage.arg1) << 32) |
                                (((long) inputMessage.arg2) & 0xffffffffL));
                        break;
                    case UPDATETEXTURE:
                        encoder.setTextureId(inputMessage.arg1);
                        break;
                    case RECREATE_EGL_SURFACE:
                        encoder.recreateSurfaces((EGLContext) obj);
                        break;
                    case RELEASE_LOOPER:
                        // Quits the looper of the thread handling this message, so
                        // MovieEncoder.run returns and clears its state; messages still queued are
                        // discarded.
                        Looper.myLooper().quit();
                        break;
                    case SELECT_FILTER:
                        // Unboxes obj; a null or non-Integer obj throws, and the exception is
                        // ignored below.
                        encoder.setFilter(((Integer) obj).intValue());
                        break;
                    case WRITE_AUDIO_FRAME:
                        AudioFrame frame = (AudioFrame) obj;
                        encoder.writeAudio(frame.data, frame.timestampUs);
                        break;
                    case OPEN_MUXER:
                        encoder.openMuxer((File) obj);
                        break;
                    case ON_VIDEO_FINISHED:
                        encoder.onVideoFinished();
                        break;
                    case APPLY_PARAMETERS:
                        encoder.applyParameters((HashMap<String, Object>) obj);
                        break;
                    case UPDATE:
                        encoder.updateTexture();
                        break;
                    case SET_EFFECT:
                        encoder.selectFilter((Integer) obj);
                        break;
                    case RENDERFRAME_II:
                        // Uses the same high/low packing as RENDERFRAME; queueFrame is the sender.
                        encoder.renderFrame((((long) inputMessage.arg1) << 32) |
                                (((long) inputMessage.arg2) & 0xffffffffL));
                        break;
                    case SELECT_FILTER_MODE:
                        encoder.setMode(((Integer) obj).intValue());
                        break;
                    case AUDIO_INPUT:
                        encoder.setAudioInput((Effect) obj);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ignored) {
        }
    }
}
