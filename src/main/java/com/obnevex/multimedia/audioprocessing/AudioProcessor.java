/*
 * Converts 16-bit little-endian PCM between byte, short and float arrays, scales volume in place,
 * and hands float blocks to a native pitch shifter from the "audioProcess" library. The static
 * helpers use no instance state. Each instance keeps a pitch scale and three mode flags, set
 * through setters and passed on every process call. Before each native pitch-shift call, process
 * calls setParams whenever the param differs from the last one, and on the first call.
 */
package com.obnevex.multimedia.audioprocessing;

import android.util.Log;

import java.nio.BufferUnderflowException;

public class AudioProcessor {
    private final static String TAG = AudioProcessor.class.getSimpleName();
    static {
        // The library loads when the class is initialised; if it cannot be found,
        // UnsatisfiedLinkError fails class initialisation, so no native method becomes reachable.
        System.loadLibrary("audioProcess");
    }
    private int lastParam = 0;
    private boolean formantCorrection = false ;
    private boolean overlapAdd = false;
    private  boolean fastMode = false;
    private float pitchScale = 1.0f;
    /**
     * Starts true so the first process call runs setParams even when its param equals the initial
     * lastParam of 0.
     */
    private boolean needsParamSetup = true;

    /**
     * Dividing by 32768 maps -32768 to -1.0 and 32767 to about 0.99997. dst must be at least as
     * long as shorts. If either array is null, the trace is printed and 0 is returned instead of
     * the sample count.
     */
    public static int convertShortToFloat(short[] shorts, float[] dst)
    {

        int length = 0;
        try {
            length = shorts.length;
            for (int i = 0; i < length; i++) {
                dst[i] = shorts[i] / 32768.0f;
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
            length = 0;
        }
        return length;

    }


    // Scales each 16-bit little-endian sample of the buffer by vol percent.
    public static  byte[] applyVolume(byte[] src, int vol)
    {
        // Worked example: vol 50 gives coeff 0.5, so sample 1000 becomes 500, while vol 200 turns
        // 20000 into 40000, which is clamped to 32767. src must have an even length; it is
        // modified in place and returned.
        float coeff = vol / 100.0f;
        for (int i = 0; i < src.length; i+=2) {
            // The low byte is masked so it is read unsigned, and the high byte keeps its sign
            // after the shift.
            float scaled = (short) ((src[i] & 0xff) | (src[i + 1] << 8)) * coeff;
            short sample = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, scaled));
            src[i] = (byte) (sample & 0xff);
            src[i + 1] = (byte) (sample >> 8);
        }
        return src;

    }

    /**
     * Writes length samples starting at src[srcIndex] as low-byte/high-byte pairs into dst from
     * index 0, so dst needs at least 2 * length bytes.
     */
    public static byte[] shortToByte(short[] src , int srcIndex, int length,byte[] dst) {

        for (int i = 0, k = 0; i < length * 2;) {
            dst[i++] = (byte) (src[srcIndex+k] & 0xff);
            dst[i++] = (byte) (src[srcIndex+k++] >>> 8);

        }
        return dst;
    }

    /**
     * An odd trailing byte is ignored because length is src.length / 2. On an index error, both
     * array sizes and the failing indices are logged before the exception is rethrown.
     */
    public static short[] byteToShort(byte[] src, short[] dst) {
        int dstIndex = 0;
        int srcIndex = 0;
        try {
            final int length = src.length / 2;
            for (int j = 0, i = 0; i < length; i++, j += 2) {
                dstIndex = i;
                srcIndex = j;
                // Example: bytes 0x34, 0x12 become the short 0x1234.
                dst[i] = (short) ((src[j] & 0xff) | ((short) src[j + 1] << 8));
            }
        }
        catch (ArrayIndexOutOfBoundsException | BufferUnderflowException e)
        {
            Log.d(TAG, "byteToShort:: src: " + src.length + ",dst:" + dst.length);
            Log.d(TAG, "byteToShort:: srcIndex: " + srcIndex + ",dstIndex:" + dstIndex);

            throw e;
        }
        return dst;
    }

    private static native void smbPitchShiftNative(float[] in, int inIndex,
                                            float[] out, int outIndex,float[] indata, int lastParam,
                                            int param, float pitchScale, boolean overlapAdd, boolean formantCorrection,
                                            boolean fastMode);

    private static native void setParams(int param);

    /**
     * By the time the native call runs, lastParam equals param, so both arguments carry the same
     * value. The return value is always 0.
     */
    public int process(float[] in, int inIndex, float[] out, int outIndex, float[] indata, int param)
    {
        if ((lastParam != param) || needsParamSetup) {
            needsParamSetup = false;
            lastParam = param;
            Log.i(TAG, "setAudioParam: " + param);
            AudioProcessor.setParams(param);
        }
        smbPitchShiftNative(in, inIndex, out, outIndex, indata, lastParam, param, pitchScale, overlapAdd, formantCorrection, fastMode);
        return 0;
    }

    /**
     * Same as the offset overload, but both arrays start at index 0 and the param change is not
     * logged.
     */
    public int process(float[] src, float[] dst, float[] indata, int param)
    {
        if ((lastParam != param) || needsParamSetup) {
            needsParamSetup = false;
            lastParam = param;
            AudioProcessor.setParams(param);
        }
        smbPitchShiftNative(src, 0, dst, 0, indata, lastParam, param, pitchScale, overlapAdd, formantCorrection, fastMode);
        return 0;
    }

    public void setReserved(boolean reserved) {
    }

    /**
     * These setters only store values; they take effect on the next process call.
     */
    public void setPitchScale(float pitchScale) {
        this.pitchScale = pitchScale;
    }

    public void setFormantCorrection(boolean formantCorrection) {
        this.formantCorrection = formantCorrection;
    }

    public void setOverlapAdd(boolean overlapAdd) {
        this.overlapAdd = overlapAdd;
    }

    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
    }

}
