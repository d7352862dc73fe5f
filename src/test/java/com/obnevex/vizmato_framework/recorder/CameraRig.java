/*
 * Static helpers shared by the recorder tests. setUp registers two cameras with Robolectric's
 * ShadowCamera, extends the front one's parameters, and adds AVC and AAC encoders that copy each
 * input buffer to the output. tearDown clears both registries, createSurface fires surfaceCreated
 * on the fragment's surface view holder, and awaitStop polls the main looper for the stop
 * callback. log builds a dynamic proxy that records each callback call.
 */
package com.obnevex.vizmato_framework.recorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device the recorder tests run on: a back camera (id 0) and a front camera (id 1, which
 * also offers 1280x720 and a torch), AVC and AAC encoders, and the preview surface appearing.
 */
final class CameraRig {
    /**
     * Holds only static helpers, so no instance is ever made.
     */
    private CameraRig() {
    }

    static void setUp() {
        // The back camera is registered with orientation 90 and the front camera with 270.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // The front camera is opened only to reach its shadow parameters, and released again
        // before the tests open it.
        Camera front = Camera.open(1);
        ShadowCamera.ShadowParameters params = shadowOf(front.getParameters());
        params.addSupportedPreviewSize(1280, 720);
        params.setSupportedFlashModes("off", "torch");
        front.release();
        // Each encoder output buffer receives its input bytes unchanged.
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, copy));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192, copy));
    }

    static void tearDown() {
        ShadowMediaCodec.clearCodecs();
        ShadowCamera.clearCameraInfo();
    }

    static void createSurface(RecorderFragment recorder) {
        // Takes Robolectric's fake holder for the fragment's surfaceView and calls surfaceCreated
        // on each registered callback.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(recorder.surfaceView).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks during surfaceCreated
        // does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * The file is finished on the encoder's thread; the stop is posted to the UI thread.
     */
    static void awaitStop(List<String> events) throws InterruptedException {
        // Waits at most 500 passes of 10 ms, about 5 s. Each pass idles the main looper so that
        // the posted stop is delivered and logged.
        for (int i = 0; i < 500 && !events.contains("didStopRecording"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("didStopRecording", events.contains("didStopRecording"));
    }

    /**
     * A listener that logs each call as its name and first argument.
     */
    static <T> T log(List<String> events, Class<T> type, Class<?>... more) {
        InvocationHandler handler = (proxy, method, args) -> {
            // equals, hashCode and toString are answered by the events list itself, so the proxy
            // can be compared and printed without logging anything.
            if (method.getDeclaringClass() == Object.class) return method.invoke(events, args);
            // For example, didSwitchCameraToMode called with a preset logs "didSwitchCameraToMode
            // VZRecordingPreset1280X720"; a call with no arguments logs only its name.
            events.add(method.getName() + (args == null ? "" : " " + args[0]));
            // Boolean methods get false, because null cannot be returned where a primitive boolean
            // is expected; every other method gets null.
            return method.getReturnType() == boolean.class ? false : null;
        };
        // The first interface is put ahead of the extra ones, and the proxy implements them all;
        // the cast to type succeeds because type is among them.
        List<Class<?>> types = new ArrayList<>(Arrays.asList(more));
        types.add(0, type);
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), types.toArray(new Class<?>[0]), handler));
    }

    /**
     * Registers a CameraInfo under the id with the given facing and orientation.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }
}
