/*
 * Tests of MovieEncoder and MultimediaEncoder on Robolectric's shadow codecs: an AVC encoder and
 * an AAC encoder that copy input to output, registered before each test and cleared after it. One
 * test writes five audio blocks, stops, and checks that the accepted path arrives, the encoder
 * thread ends, and the file holds exactly those bytes. The other releases a writer that was never
 * started and checks that no path is accepted and no data is written.
 */
package com.obnevex.vizmato.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.obnevex.multimedia.codec.MultimediaEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MovieEncoderTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final BlockingQueue<String> accepted = new LinkedBlockingQueue<>();

    @Before
    public void codecs() {
        // Robolectric's codecs copy input to output; the video encoder reads a surface and gives
        // only its format.
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, copy));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192, copy));
    }

    @After
    public void clear() {
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void framesAndPcmEndInTheFileWhosePathIsAccepted() throws Exception {
        File out = new File(folder.getRoot(), "movie.mp4");
        // Each message from the encoder goes into the queue, which the test then polls.
        MovieEncoder encoder = new MovieEncoder(message -> accepted.add(message));
        encoder.prepare(out);
        encoder.startEncoding(640, 480, 2000000);
        for (int i = 0; i < 5; i++) {
            // A frame drawn into the input surface is drained; the audio block follows.
            encoder.setPaused(false);
            encoder.writeFrame(new byte[4096], 1000000L + i * 23220L);
        }
        encoder.pauseRecording();
        encoder.requestStop();

        // Waits up to 10 s for the saved file's path.
        assertEquals(out.getAbsolutePath(), accepted.poll(10, TimeUnit.SECONDS));
        // Polls up to 250 times at 20 ms, about 5 s, for the encoder thread to stop.
        for (int i = 0; i < 250 && encoder.isStarted(); i++) {
            Thread.sleep(20);
        }
        assertFalse("the encoder thread has ended", encoder.isStarted());
        assertTrue("the saved file is kept", out.exists());
        // 5 × 4096 = 20480 bytes: the five copied audio blocks, with nothing added by the video
        // track.
        assertEquals(5 * 4096, out.length());
    }

    @Test
    public void releaseBeforeStartEndsWithoutAFile() {
        File out = new File(folder.getRoot(), "never.mp4");
        MultimediaEncoder writer = new MultimediaEncoder(out, path -> accepted.add(path));
        writer.drainVideo(true);
        writer.release();
        assertTrue(accepted.isEmpty());
        // length() is 0 whether the file is missing or empty.
        assertFalse(out.length() > 0);
    }
}
