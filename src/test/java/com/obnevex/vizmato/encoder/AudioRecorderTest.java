/*
 * Robolectric tests of AudioRecorder, using a shadow AudioRecord that reports an 8192-byte minimum
 * buffer and fills every read with the value 1234. The sink keeps the first two microphone blocks
 * with their background samples, counts each block on one latch, and counts onFinished on another.
 * Each test starts a recorder, waits for two blocks, stops and joins it, and checks that
 * onFinished ran. The background-track tests register an MP3 file with Robolectric's extractor,
 * decoder and media-player shadows, which are reset after each test.
 */
package com.obnevex.vizmato.encoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.media.MediaFormat;
import android.net.Uri;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioRecorderTest.Microphone.class)
public class AudioRecorderTest {
    /** Robolectric's AudioRecord gives a minimum buffer of 22050 bytes, no whole number of stereo frames. */
    @Implements(AudioRecord.class)
    public static class Microphone {
        /**
         * The size is fixed whatever the arguments: 8192 bytes hold 4096 16-bit samples, which is
         * 2048 stereo frames.
         */
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            return 8192;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            return AudioRecord.SUCCESS;
        }

        @Implementation
        protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
            // The requested range is filled and its full size is reported as read, so every
            // microphone sample is 1234.
            Arrays.fill(data, offset, offset + size, (short) 1234);
            return size;
        }
    }

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final List<short[]> mic = new ArrayList<>();
    private final List<short[]> background = new ArrayList<>();
    /**
     * Opens after two blocks, whichever callback delivers them.
     */
    private final CountDownLatch blocks = new CountDownLatch(2);
    private final CountDownLatch finished = new CountDownLatch(1);

    private final AudioRecordSink sink = new AudioRecordSink() {
        @Override
        public void onRecordedShorts(short[] shorts, long timestamp, short[] bgShort) {
            // The background array is cloned so the stored copy does not change if the array is
            // written again later.
            record(shorts, bgShort == null ? null : bgShort.clone());
        }

        @Override
        public void onRecordedBytes(short[] shorts, long timestamp, byte[] bgBytes) {
            // Blocks that arrive with byte background are kept with a null background.
            record(shorts, null);
        }

        @Override
        public void onFinished() {
            finished.countDown();
        }
    };

    /**
     * Synchronized because it is called from the recorder's thread. It stores only the first two
     * blocks, but it counts every call, so the latch always reaches zero.
     */
    private synchronized void record(short[] shorts, short[] bg) {
        if (mic.size() < 2) {
            mic.add(shorts.clone());
            background.add(bg);
        }
        blocks.countDown();
    }

    @After
    public void clear() {
        // Shadow codecs and tracks are static, so they are cleared to keep them out of the next
        // test.
        ShadowMediaCodec.clearCodecs();
        ShadowMediaExtractor.reset();
    }

    private void record(HashMap<String, Object> flavour) throws InterruptedException {
        AudioRecorder recorder = new AudioRecorder(sink, flavour);
        recorder.startRecording();
        assertTrue(blocks.await(10, TimeUnit.SECONDS));
        recorder.stopAndJoin();
        // stopAndJoin has already run onFinished when it returns.
        assertEquals(0, finished.getCount());
        // Each of the first two microphone blocks must be 2048 samples, all equal to 1234.
        short[] voice = new short[2048];
        Arrays.fill(voice, (short) 1234);
        assertArrayEquals(voice, mic.get(0));
        assertArrayEquals(voice, mic.get(1));
    }

    @Test
    public void recordsTheMicrophoneWithoutABackgroundTrack() throws Exception {
        HashMap<String, Object> flavour = new HashMap<>();
        // An integer -1 in place of a path gives no background track.
        flavour.put("FLAVOUR_AUDIO_PATH", -1);
        record(flavour);
        assertNull(background.get(0));
    }

    @Test
    public void aFlavourWithoutAudioPathRecordsTheMicrophoneAlone() throws Exception {
        record(new HashMap<>());
        assertNull(background.get(0));
    }

    @Test
    public void sendsTheMicrophoneBlockWithTheDecodedBackgroundTrack() throws Exception {
        File track = folder.newFile("theme.mp3");
        byte[] pcm = new byte[16384];
        // Even bytes hold i/2 and odd bytes hold 0, so little-endian sample k is k & 0xff. For
        // example, sample 300 is stored as the byte 44. The 16384 bytes hold 8192 samples.
        for (int i = 0; i < pcm.length; i += 2) pcm[i] = (byte) (i / 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(track.getAbsolutePath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2), pcm);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(track)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        HashMap<String, Object> flavour = new HashMap<>();
        flavour.put("FLAVOUR_AUDIO_PATH", track.getAbsolutePath());
        record(flavour);
        short[] expected = new short[2048];
        // The first background block holds the first 2048 of those samples.
        for (int i = 0; i < expected.length; i++) expected[i] = (short) (i & 0xff);
        assertArrayEquals(expected, background.get(0));
    }

    @Test
    public void aStopBeforeTheBackgroundTrackGaveABlockStillEndsTheRecording() throws Exception {
        File track = folder.newFile("theme.mp3");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(track.getAbsolutePath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2), new byte[4096]);
        // The decoder takes the samples but has given no PCM yet when the recording is stopped.
        CountDownLatch decoding = new CountDownLatch(1);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> decoding.countDown()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(track)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        HashMap<String, Object> flavour = new HashMap<>();
        flavour.put("FLAVOUR_AUDIO_PATH", track.getAbsolutePath());
        AudioRecorder recorder = new AudioRecorder(sink, flavour);
        recorder.startRecording();
        assertTrue(decoding.await(10, TimeUnit.SECONDS));
        recorder.stopAndJoin();
        // onFinished still runs even though no background block was ever produced.
        assertEquals(0, finished.getCount());
    }
}
