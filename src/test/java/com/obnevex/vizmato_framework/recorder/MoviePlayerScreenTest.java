package com.obnevex.vizmato_framework.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato_framework.test.VZTestEditActivity;
import com.obnevex.vizmato_framework.types.AudioClip;
import com.obnevex.vizmato_framework.types.SpeedEffect;
import com.obnevex.vizmatp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The framework player's screen on a movie the test writes: a 2.5 s clip with a video and a
 * sound track (Robolectric's codecs copy the samples through; its extractor is told the tracks).
 */
@RunWith(RobolectricTestRunner.class)
public class MoviePlayerScreenTest {
    private ActivityController<VZTestEditActivity> screen;
    private VZTestEditActivity activity;
    private MoviePlayerFragment player;

    @Before
    public void codecs() throws Exception {
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        for (String mime : new String[]{MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC}) {
            ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(8192, 8192, copy));
            ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(8192, 8192, copy));
        }
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        writeMovie(new File(root, "song.mp3"), false);
    }

    private void openScreen(boolean readable) throws Exception {
        File movie = new File(Environment.getExternalStorageDirectory(), "test.mp4");
        if (readable) {
            writeMovie(movie, true);
        } else {
            new java.io.FileOutputStream(movie).close();
        }
        screen = Robolectric.buildActivity(VZTestEditActivity.class).setup();
        activity = screen.get();
        player = (MoviePlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.edit_preview);
        if (readable) {
            waitFor(() -> !"00:00".equals(text(R.id.duration)));
        }
    }

    @After
    public void close() {
        // Destroying the screen releases the player, which ends its playback thread.
        screen.pause().stop().destroy();
        ShadowMediaCodec.clearCodecs();
        ShadowMediaExtractor.reset();
        ShadowMediaMetadataRetriever.reset();
    }

    private static void writeMovie(File file, boolean withVideo) throws Exception {
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        video.setLong(MediaFormat.KEY_DURATION, 2500000);
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, 2500000);
        byte[] frames = new byte[20000];
        byte[] sound = new byte[44100 * 4];
        MediaMuxer muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int videoTrack = withVideo ? muxer.addTrack(video) : -1;
        int audioTrack = muxer.addTrack(audio);
        muxer.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, frames.length, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        if (withVideo) muxer.writeSampleData(videoTrack, ByteBuffer.wrap(frames), info);
        info.set(0, sound.length, 0, 0);
        muxer.writeSampleData(audioTrack, ByteBuffer.wrap(sound), info);
        muxer.stop();
        muxer.release();
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        if (withVideo) ShadowMediaExtractor.addTrack(source, video, frames);
        ShadowMediaExtractor.addTrack(source, audio, sound);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void pick(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 2000, 100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    @Test
    public void anUnreadableMovieIsReportedToTheScreen() throws Exception {
        openScreen(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error:VZUnsupportedFileError", ShadowToast.getTextOfLatestToast());
        assertEquals("00:00", text(R.id.duration));
    }

    @Test
    public void loadsShowsTheDurationPlaysPausesAndReportsProgress() throws Exception {
        openScreen(true);
        assertEquals("00:00:02", text(R.id.duration));
        click(R.id.play);
        assertTrue(player.isPlaybackActive());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        waitFor(() -> "00:01".equals(text(R.id.current_time)));
        click(R.id.pause);
        assertFalse(player.isPlaybackActive());
        long paused = player.getPositionMillis();
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        Thread.sleep(50);
        assertEquals(paused, player.getPositionMillis());
    }

    @Test
    public void listsPutThemeFilterVisualStickerAndClipOnThePlayerAndEndButtonsEndThem() throws Exception {
        openScreen(true);
        pick(R.id.themes_list, 1);
        assertEquals(401, player.controller.getThemeIndex());
        // Chaplin brings its speed filter 49 along.
        assertEquals(SpeedEffect.VZFastForward, player.getSpeedEffect());
        pick(R.id.filters_list, 0);
        assertEquals(506, player.controller.getVideoIndex());
        pick(R.id.ia_visual_list, 0);
        assertEquals(10, player.controller.getVisualIndex());
        pick(R.id.ia_stickers_list, 0);
        assertEquals(21, player.controller.getStickerIndex());
        pick(R.id.ia_clips_list, 0);
        assertEquals(AudioClip.VZApplauseAudioClip, player.getAudioClip());
        assertTrue(player.isPlaybackActive());
        // each sound clip's file is where FilterRepository names it, put there at the app's start
        for (int id = 107; id <= 118; id++) {
            assertTrue(new File((String) FilterRepository.getFilterById(id).get("FLAVOUR_AUDIO_PATH")).length() > 0);
        }

        click(R.id.endA);
        click(R.id.endV);
        click(R.id.endS);
        assertEquals(AudioClip.VZNoAudioClip, player.getAudioClip());
        assertEquals(PlayerController.NONE, player.controller.getVisualIndex());
        assertEquals(PlayerController.NONE, player.controller.getStickerIndex());
    }

    @Test
    public void speedMusicAndReverse() throws Exception {
        openScreen(true);
        click(R.id.increase);
        assertEquals("FF", text(R.id.current_speed));
        assertEquals(SpeedEffect.VZFastForward, player.getSpeedEffect());
        click(R.id.decrease);
        click(R.id.decrease);
        assertEquals("SM", text(R.id.current_speed));
        assertEquals(SpeedEffect.VZSlowMotion, player.getSpeedEffect());

        click(R.id.music);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "song.mp3").getPath(),
                player.controller.getSettings().get("EXTERNAL_MUSIC"));
        click(R.id.no_music);
        assertEquals(null, player.controller.getSettings().get("EXTERNAL_MUSIC"));

        player.seekTo(2000);
        click(R.id.reverse);
        assertTrue(player.controller.isReversed());
        waitFor(() -> player.getPositionMillis() == 2000);
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        waitFor(() -> player.getPositionMillis() < 2000);
        click(R.id.endR);
        assertFalse(player.controller.isReversed());
    }

    @Test
    public void exportWritesTheMovieAndReportsABadPath() throws Exception {
        openScreen(true);
        File saved = new File(Environment.getExternalStorageDirectory(), "savedExport.mp4");
        click(R.id.save);
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved.length() > 0);
        // The start showed the progress dialog; the finish closed it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A folder where the file should go: the muxer cannot write it.
        saved.delete();
        saved.mkdirs();
        click(R.id.save);
        waitFor(() -> "Export failed".equals(ShadowToast.getTextOfLatestToast()));
    }
}
