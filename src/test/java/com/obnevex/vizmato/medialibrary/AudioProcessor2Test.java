/*
 * Tests AudioProcessor2 by gathering every byte array it sends into one stream and decoding it as
 * little-endian 16-bit samples. One test feeds a 440 Hz stereo sine through the pitch filter and
 * counts zero crossings to find the output tone. The other checks that nothing is sent before
 * start, that volume scales the voice and the background, and that the echo returns later at a
 * lower level.
 */
package com.obnevex.vizmato.medialibrary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AudioProcessor2Test {
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private final TrackSource sink = (pcm, timestamp) -> sent.write(pcm, 0, pcm.length);

    private static HashMap<String, Object> voiceFilter(int pitch, boolean applyPitch, boolean echo) {
        HashMap<String, Object> filter = new HashMap<>();
        filter.put("PITCH_VALUE", pitch);
        filter.put("APPLY_PITCH", applyPitch);
        filter.put("ECHO", echo);
        return filter;
    }

    private short[] output() {
        byte[] bytes = sent.toByteArray();
        short[] out = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
        return out;
    }

    @Test
    public void chipmunkFilterRaisesTheVoiceAnOctave() {
        AudioProcessor2 processor = new AudioProcessor2(sink, voiceFilter(100, true, false));
        processor.start();
        double phase = 0;
        for (int block = 0; block < 24; block++) {
            short[] pcm = new short[2048];
            // Both channels get the same sample, and the phase steps for 440 Hz at 44100 Hz, so
            // each block of 2048 shorts is 1024 frames.
            for (int i = 0; i < pcm.length; i += 2) {
                pcm[i] = pcm[i + 1] = (short) (12000 * Math.sin(phase));
                phase += 2 * Math.PI * 440 / 44100;
            }
            processor.process(pcm, block * 23219L, null);
        }
        short[] out = output();
        int crossings = 0;
        // Only the last 44100 shorts are read, which is 22050 frames, and only every other sample,
        // so only the left channel is counted.
        for (int i = out.length - 2 * 22050; i + 2 < out.length; i += 2) {
            if ((out[i] < 0) != (out[i + 2] < 0)) crossings++;
        }
        // Half a second of the left channel: an 880 Hz tone crosses zero about 880 times.
        assertEquals(880, crossings, 30);
    }

    @Test
    public void echoRepeatsTheBlockAndVolumeAndBackgroundApply() {
        AudioProcessor2 processor = new AudioProcessor2(sink, voiceFilter(0, false, true));
        processor.setVolume(50);
        processor.process(new short[] {1000, 1000}, 0, null);
        assertEquals("nothing is sent before start", 0, sent.size());
        processor.start();
        // 44100 / 4 × 2 = 22050 shorts, a quarter second of stereo, with a single impulse at the
        // start.
        short[] impulse = new short[44100 / 4 * 2];
        impulse[0] = impulse[1] = 10000;
        short[] background = new short[impulse.length];
        background[2] = 2000;
        processor.process(impulse, 0, background);
        // A second block, 250000 µs later, carries the echo.
        processor.process(new short[4], 250000, null);
        short[] out = output();
        // Volume 50 halves the impulse from 10000 to 5000, and the background sample at index 2
        // from 2000 to 1000.
        assertEquals(5000, out[0]);
        assertEquals(1000, out[2]);
        // 250 ms later the echo comes back at 40%, then halved by the volume.
        assertEquals(2000, out[impulse.length]);
        assertEquals(2000, out[impulse.length + 1]);
    }
}
