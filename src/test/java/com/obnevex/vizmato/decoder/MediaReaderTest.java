/*
 * Checks that MediaReader decodes an audio track block by block and reports the end of the track.
 * A codec that copies input to output is registered for AAC, and a 10,000 byte AAC track is
 * registered for one file path. The test then calls decodeNext until the listener sees a rewind.
 * The listener checks each block's buffer, logs its size and collects the bytes, so both the block
 * sizes and the byte content can be compared with the track.
 */
package com.obnevex.vizmato.decoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaReaderTest {

    /**
     * The shadow codec and extractor registries are static, so they are cleared to keep this codec
     * and track out of other tests.
     */
    @After
    public void clear() {
        ShadowMediaCodec.clearCodecs();
        ShadowMediaExtractor.reset();
    }

    @Test
    public void decodesTheAudioTrackInBlocksAndRewindsAtItsEnd() throws Exception {
        // Robolectric's decoder copies each sample through: the decoded PCM equals the track data.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(3000, 3000, (in, out) -> out.put(in)));
        File file = new File("/sdcard/track.m4a");
        byte[] track = new byte[10000];
        // The bytes follow i * 7, wrapping modulo 256, so a misplaced or repeated block fails the
        // array comparison.
        for (int i = 0; i < track.length; i++) track[i] = (byte) (i * 7);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), track);

        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        final List<Integer> events = new ArrayList<>();
        // A one-element array lets the anonymous listener reach the reader, which is only assigned
        // after the listener is built.
        final MediaReader[] reader = new MediaReader[1];
        reader[0] = new MediaReader(new MediaDataListener() {
            @Override public void onDataAvailable(byte[] data, int size, int type, long timestamp, int limit) {
                // The buffer is always 4096 bytes, even for the short last block; size says how
                // many of its bytes are valid.
                assertEquals(4096, data.length);
                events.add(size);
                pcm.write(data, 0, size);
            }
            @Override public void onRewind() {
                events.add(-1);
                reader[0].seekTo(0);
            }
        }, 0);
        reader[0].open(file);
        // At most 20 calls, stopping as soon as the rewind marker is logged.
        for (int i = 0; i < 20 && !events.contains(-1); i++) {
            reader[0].decodeNext();
        }
        reader[0].release();

        // The codec's buffers are 3000 bytes, yet the reader delivers 4096 byte blocks: 4096 +
        // 4096 + 1808 = 10000, followed by one rewind logged as -1.
        assertEquals(List.of(4096, 4096, 1808, -1), events);
        assertArrayEquals(track, pcm.toByteArray());
    }
}
