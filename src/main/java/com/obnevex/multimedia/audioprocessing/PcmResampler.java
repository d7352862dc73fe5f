/*
 * Resamples little-endian PCM byte data by unpacking it into shorts, running Resampler.resample,
 * and packing the result back into bytes. The mono flag picks the path. Stereo data is split into
 * left and right buffers, each channel is resampled through the mono path, and the two results are
 * interleaved again.
 */
package com.obnevex.multimedia.audioprocessing;

public class PcmResampler {

    /**
     * The split assumes interleaved 2-byte left and right samples, 4 bytes per frame, whatever
     * bitDepth says, so pcmSize should be a multiple of 4.
     */
    private static byte[] resampleStereo(byte[] pcmData, int pcmSize, int bitDepth, int in_rate, int out_rate) {

        int k = 0;
        byte[] left = new byte[pcmSize/2];
        byte[] right = new byte[pcmSize/2];
        for (int i = 0; i < pcmSize; i+=4)
        {
            left[k] = pcmData[i];
            left[k+1] = pcmData[i+1];
            right[k] = pcmData[i+2];
            right[k+1] = pcmData[i+3];
            k+=2;
        }
        byte[] leftResample = resampleMono(left, left.length, bitDepth, in_rate, out_rate);
        // resampleMono copies Resampler's shared result array into a new byte array, so the left
        // result survives this second call, which reuses that array.
        byte[] rightResample = resampleMono(right, right.length, bitDepth, in_rate, out_rate);


        // Both channels come out the same length, so the output holds twice the left result.
        byte[] resampledData = new byte[leftResample.length * 2];
        k = 0;
        for (int i = 0; i < resampledData.length; i+=4)
        {
            resampledData[i] = leftResample[k];
            resampledData[i+1] = leftResample[k+1];
            resampledData[i+2] = rightResample[k];
            resampledData[i+3] = rightResample[k+1];
            k+=2;
        }

        return resampledData;

    }

    public static byte[] resample(byte[] pcmData, int pcmSize, int bitDepth, int in_rate, int out_rate , boolean mono)
    {
        return mono? resampleMono(pcmData, pcmSize, bitDepth, in_rate, out_rate) : resampleStereo(pcmData, pcmSize, bitDepth, in_rate, out_rate);
    }



    private static byte[] resampleMono(byte[] pcmData, int pcmSize, int bitDepth, int in_rate, int out_rate) {

        byte[] resampledData;
        // Sample count is pcmSize divided by bytes per sample, e.g. 1000 bytes at 16 bits gives
        // 500 shorts.
        short src[] = new short[pcmSize / (bitDepth/8)];
        for(int i=0, k = 0; k < src.length; k++) {
            short val = 0;
            for(int j=0 ; j < (bitDepth/8) ; j++, i++ ) {
                // Bytes are combined little-endian; at 8 bits the sample is the unsigned byte
                // value 0 to 255.
                val = (short) (val | ((pcmData[i] & 0xff) << (8*j)));
            }
            src[k] = val;
        }
        short dst[] = Resampler.resample(in_rate, out_rate, src);

        // For 8-bit output only the low byte of each short is kept.
        if (bitDepth / 8 == 1) {
            resampledData = new byte[dst.length];
            for (int i = 0; i < dst.length; i++) {
                resampledData[i] = (byte)dst[i];
           }
        } else {
            resampledData = new byte[dst.length * 2];
            for (int i = 0; i< dst.length; i++) {
                resampledData[i*2] = (byte) (dst[i] & 0xff);
                resampledData[i*2+1] = (byte) ((dst[i] >> 8) & 0xff);
            }

        }
        return resampledData;
    }
}
