/*
 * Checks PcmResampler on 16-bit stereo from 44.1 to 48 kHz and on 8-bit mono from 8 to 16 kHz:
 * output length, the tone's frequency kept, and a silent channel staying silent.
 */
package com.obnevex.multimedia.audioprocessing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PcmResamplerTest {

    @Test
    public void resamplesStereoSixteenBitAndMonoEightBit() {
        // 0.1 s of a 1 kHz tone at 44.1 kHz, left channel only.
        byte[] stereo = new byte[4410 * 4];
        for (int i = 0; i < 4410; i++) {
            short s = (short) (10000 * Math.sin(2 * Math.PI * 1000 * i / 44100.0));
            // Samples are little-endian 16-bit at 4 bytes a frame; bytes 2 and 3, the right
            // channel, stay zero.
            stereo[4 * i] = (byte) s;
            stereo[4 * i + 1] = (byte) (s >> 8);
        }
        byte[] out = PcmResampler.resample(stereo, stereo.length, 16, 44100, 48000, false);
        assertEquals(4800 * 4, out.length);
        int crossings = 0;
        for (int i = 4; i + 4 < out.length; i += 4) {
            short a = (short) ((out[i] & 0xff) | (out[i + 1] << 8));
            short b = (short) ((out[i + 4] & 0xff) | (out[i + 5] << 8));
            if ((a < 0) != (b < 0)) crossings++;
            assertEquals("right channel stays silent", 0, out[i + 2] | out[i + 3]);
        }
        // A 1 kHz tone crosses zero twice a cycle: 100 cycles in 0.1 s give about 200 crossings,
        // within 2.
        assertEquals(200, crossings, 2);

        byte[] mono = {0, (byte) 200, 100};
        byte[] up = PcmResampler.resample(mono, 3, 8, 8000, 16000, true);
        assertEquals(6, up.length);
        // The & 0xff reads bytes as unsigned; 100 lies halfway between the inputs 0 and 200, and
        // 200 is the second input.
        assertEquals(100, up[1] & 0xff);
        assertEquals(200, up[2] & 0xff);
    }
}
