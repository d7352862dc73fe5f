package com.obnevex.multimedia.audioprocessing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioProcessorTest {

    private static final int RATE = 44100;
    private static final int BLOCK = 1024;

    private double phase;

    /** Feeds the processor `blocks` blocks of a 440 Hz tone and returns the last 16384 samples out. */
    private float[] shiftTone(AudioProcessor processor, int param, int blocks) {
        float[] in = new float[BLOCK];
        float[] out = new float[blocks * BLOCK];
        float[] chunk = new float[BLOCK];
        for (int b = 0; b < blocks; b++) {
            for (int i = 0; i < BLOCK; i++) {
                in[i] = (float) (0.5 * Math.sin(phase));
                phase += 2 * Math.PI * 440 / RATE;
            }
            processor.process(in, chunk, null, param);
            System.arraycopy(chunk, 0, out, b * BLOCK, BLOCK);
        }
        float[] tail = new float[16384];
        System.arraycopy(out, out.length - tail.length, tail, 0, tail.length);
        return tail;
    }

    /** The frequency (1 Hz steps, 50..2000 Hz) with the strongest DFT magnitude. */
    private static int dominantFrequency(float[] s) {
        int best = 0;
        double bestPower = -1;
        for (int f = 50; f <= 2000; f++) {
            double w = 2 * Math.PI * f / RATE, re = 0, im = 0;
            for (int i = 0; i < s.length; i++) {
                re += s[i] * Math.cos(w * i);
                im += s[i] * Math.sin(w * i);
            }
            double power = re * re + im * im;
            if (power > bestPower) {
                bestPower = power;
                best = f;
            }
        }
        return best;
    }

    @Test
    public void processShiftsAToneByTheVoiceFiltersPitchValue() {
        AudioProcessor processor = new AudioProcessor();
        // PITCH_VALUE of FilterRepository's chipmunk filter: one octave up
        assertEquals(880, dominantFrequency(shiftTone(processor, 100, 24)), 880 * 0.02);
        // the scary filter's -28 on the same stream: a change of param reaches the native side
        assertEquals(440 * Math.pow(2, -0.28), dominantFrequency(shiftTone(processor, -28, 24)), 361 * 0.02);
        assertEquals(440, dominantFrequency(shiftTone(processor, 0, 24)), 440 * 0.02);
    }

    private static double rms(float[] s) {
        double sum = 0;
        for (float v : s) sum += v * v;
        return Math.sqrt(sum / s.length);
    }

    @Test
    public void aShiftKeepsTheLevelOfATone() {
        AudioProcessor processor = new AudioProcessor();
        double level = 0.5 / Math.sqrt(2);
        // fast's voice (-100), then slowmotion's (0) on the same stream, as a movie with both plays
        for (int param : new int[]{-100, 0, 100, -28}) {
            assertEquals("shift " + param, level, rms(shiftTone(processor, param, 24)), level * 0.2);
        }
    }
}
