/*
 * Changes the sample rate of 16-bit samples by linear interpolation into one static array that
 * every call reuses. When the rates differ, the returned array is that shared array, which the
 * next call may overwrite. When the rates match, src itself is returned.
 */
package com.obnevex.multimedia.audioprocessing;

class Resampler {

    private static short[] cache = new short[4096];

    // Linear interpolation between neighbouring samples.
    static short[] resample(int in_rate, int out_rate, short[] src)
    {
        if (in_rate != out_rate) {

            // Example: 441 samples from 44100 to 48000 gives 441 / 44100 * 48000 = 480 outputs.
            int dstSize = Math.round(((float) src.length / in_rate) * out_rate);
            float factor = (float) dstSize / src.length;
            if (cache.length != dstSize) {
                cache = new short[dstSize];
            }
            for (int i = 0; i < dstSize; i++) {
                // Maps each output position back into the source; at the last source sample x2 is
                // clamped, so the slope becomes 0.
                float index = i / factor;
                int x1_index = (int) index;
                int x2_index = x1_index + 1;
                if (x2_index >= src.length) {
                    x2_index = src.length - 1;
                }
                float slope = src[x2_index] - src[x1_index];
                cache[i] = (short) (src[x1_index] + (slope * (index - x1_index)));

            }
            return cache;
        }
        return src;
    }
}
