/*
 * Drives VZTestEditActivity, whose edit_preview fragment is a MoviePlayerFragment, against a movie
 * written with MediaMuxer and registered with Robolectric's extractor and metadata retriever. A
 * song file, written the same way but with only a sound track, is made before each test. Tests
 * click buttons and pick list items, then check the player and its controller, the text views, the
 * audio written to AudioTrack, and the saved export. They poll the main looper with waitFor and
 * move time with ShadowSystemClock. Private state such as engine, processor, pipeline and exporter
 * is reached by reflection. Two shadows time the extractor's samples or log texture updates on the
 * encoder's thread.
 */
package com.obnevex.vizmato_framework.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obnevex.vizmato.activity.EditScreenTest;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato_framework.effect.EffectPipeline;
import com.obnevex.vizmato_framework.processing.MediaProcessor;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The framework player's screen on a movie the test writes: a 2.5 s clip with a video and a
 * sound track, and a song as long (Robolectric's codecs copy the samples through; its extractor is
 * told the tracks). The movie's sound rises sample by sample, the song is a steady level.
 */
@RunWith(RobolectricTestRunner.class)
public class MoviePlayerScreenTest {
    /**
     * Each field is set by openScreen; close tears the screen down through this controller.
     */
    private ActivityController<VZTestEditActivity> screen;
    private VZTestEditActivity activity;
    private MoviePlayerFragment player;

    @Before
    public void codecs() throws Exception {
        // Decoders and encoders copy the samples through unchanged, which lets the tests compare
        // the written sound sample by sample with what sound() made.
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        for (String mime : new String[]{MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC}) {
            ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(8192, 8192, copy));
            ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(8192, 8192, copy));
        }
        File root = Environment.getExternalStorageDirectory();
        // The external storage folder is created so that the muxer can write song.mp3 and test.mp4
        // into it.
        root.mkdirs();
        writeMovie(new File(root, "song.mp3"), false);
    }

    private static byte[] sound(boolean withVideo) {
        // 44100 * 4 bytes is one second of 16-bit stereo at 44100 Hz: 44100 frames of 2 channels
        // at 2 bytes each.
        ByteBuffer sound = ByteBuffer.allocate(44100 * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; sound.hasRemaining(); i++) {
            // The movie's samples follow their index modulo 5000, so short j holds j % 5000; the
            // song holds 300 throughout.
            sound.putShort((short) (withVideo ? i % 5000 : 300));
        }
        return sound.array();
    }

    /**
     * Reads little-endian bytes as 16-bit samples; one second of sound, 176400 bytes, gives 88200
     * samples.
     */
    private static short[] shorts(byte[] bytes) {
        ShortBuffer samples = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        short[] out = new short[samples.remaining()];
        samples.get(out);
        return out;
    }

    private void openScreen(boolean readable) throws Exception {
        // Choreographer frames would move the shared clock 15 ms at a time (a list's first layout,
        // an idle), and a playing player with it: the clock moves only where a test moves it.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // With readable false the movie is an empty file, which the player cannot read.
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
            // A readable movie is loaded asynchronously, so the screen is ready only once the
            // duration text has left "00:00".
            waitFor(() -> !"00:00".equals(text(R.id.duration)));
        }
    }

    @After
    public void close() {
        // Destroying the screen releases the player, which ends its playback thread.
        screen.pause().stop().destroy();
        // Codecs, extractor tracks and metadata are all cleared, so the next test registers its
        // own.
        ShadowMediaCodec.clearCodecs();
        ShadowMediaExtractor.reset();
        ShadowMediaMetadataRetriever.reset();
    }

    /**
     * The formats claim 2.5 s, and the metadata gives 2500 ms. The video is one 65536-byte
     * key-frame sample at time 0, which TimedSamples reads as eight 8192-byte frames. The sound is
     * one sample holding one second of audio.
     */
    private static void writeMovie(File file, boolean withVideo) throws Exception {
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        video.setLong(MediaFormat.KEY_DURATION, 2500000);
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, 2500000);
        byte[] frames = new byte[8192 * 8];
        byte[] sound = sound(withVideo);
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
        // Robolectric's extractor does not read the muxed file, so the same tracks are registered
        // under its path; the metadata retriever gets the duration the same way.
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

    /**
     * The list is measured and laid out at 2000x100 so that it creates view holders, without which
     * findViewHolderForAdapterPosition finds none to click.
     */
    private void pick(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 2000, 100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Climbs from the runtime class through each superclass. It rethrows when the class that lacks
     * the field has no superclass, so Object is searched last.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) throw e;
            }
        }
    }

    /**
     * Polls at most 1000 times at 10 ms, about 10 s, idling the main looper each time. A final
     * check of the condition fails the test with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    @Test
    public void anUnreadableMovieIsReportedToTheScreen() throws Exception {
        // After the main looper is idled, the empty movie yields the unsupported-file toast, and
        // the duration stays "00:00".
        openScreen(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error:VZUnsupportedFileError", ShadowToast.getTextOfLatestToast());
        assertEquals("00:00", text(R.id.duration));
    }

    @Test
    public void loadsShowsTheDurationPlaysPausesAndReportsProgress() throws Exception {
        openScreen(true);
        // 2500 ms is shown as "00:00:02", with hours and the partial second dropped.
        assertEquals("00:00:02", text(R.id.duration));
        click(R.id.play);
        assertTrue(player.isPlaybackActive());
        // Moving the clock by 1.5 s brings the current time to "00:01".
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        waitFor(() -> "00:01".equals(text(R.id.current_time)));
        click(R.id.pause);
        assertFalse(player.isPlaybackActive());
        // Once paused, another 500 ms of clock and 50 ms of real time must leave the position
        // unchanged.
        long paused = player.getPositionMillis();
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        Thread.sleep(50);
        assertEquals(paused, player.getPositionMillis());
    }

    @Test
    public void listsPutThemeFilterVisualStickerAndClipOnThePlayerAndEndButtonsEndThem() throws Exception {
        openScreen(true);
        // Theme position 1 is 401, filter 0 is 506, visual 0 is 10, sticker 0 is 21, and clip 0 is
        // the applause clip, which leaves playback active.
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

        // The three end buttons clear the audio clip, the visual effect and the sticker, in that
        // order.
        click(R.id.endA);
        click(R.id.endV);
        click(R.id.endS);
        assertEquals(AudioClip.VZNoAudioClip, player.getAudioClip());
        assertEquals(PlayerController.NONE, player.controller.getVisualIndex());
        assertEquals(PlayerController.NONE, player.controller.getStickerIndex());
    }

    @Test
    public void everyButtonReadsWhole() throws Exception {
        openScreen(true);
        // A button laid out narrower than its unconstrained measured width would cut its text, so
        // the two widths must be equal for each of the twelve.
        for (int id : new int[]{R.id.play, R.id.pause, R.id.decrease, R.id.increase, R.id.reverse, R.id.save,
                R.id.music, R.id.no_music, R.id.endA, R.id.endV, R.id.endS, R.id.endR}) {
            Button button = activity.findViewById(id);
            int width = button.getWidth();
            button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertEquals(button.getText() + " at its whole width", button.getMeasuredWidth(), width);
        }
    }

    /**
     * Draws the movie's next frame (a seek decodes one) and waits for it.
     */
    private void drawFrame(MediaProcessor frames) throws Exception {
        // The count is read before the seek, so only a frame drawn after it satisfies the wait.
        int drawn = frames.getRenderedFrames();
        player.seekTo(0);
        waitFor(() -> frames.getRenderedFrames() > drawn);
    }

    @Test
    public void anAnimatedStickerEndsByItself() throws Exception {
        openScreen(true);
        // The preview's surface comes, as the view gives it; its first frame is drawn.
        player.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        Object engine = field(player, "engine");
        waitFor(() -> ((MediaProcessor) field(engine, "processor")).getRenderedFrames() > 0);
        MediaProcessor frames = (MediaProcessor) field(engine, "processor");
        // Visual 0 selects Jitter (10) and sticker position 6 selects Stars (46), which then takes
        // the pipeline's source.
        pick(R.id.ia_visual_list, 0);
        pick(R.id.ia_stickers_list, 6);
        // The same pipeline object is later checked for id 10, so the handover happens within this
        // pipeline.
        EffectPipeline pipeline = (EffectPipeline) field(frames, "pipeline");
        waitFor(() -> pipeline.getFilterId() == 46);
        drawFrame(frames);
        // Stars plays 71 frames at 20 a second by the wall clock: it is moved to its last, and
        // more than a frame's time passes before the next draw.
        Object stars = field(pipeline, "effect");
        Field frame = stars.getClass().getSuperclass().getDeclaredField("frameNumber");
        frame.setAccessible(true);
        frame.setInt(stars, 70);
        // At 20 frames a second one frame lasts 50 ms, so 60 ms is enough for the next draw to
        // advance past frame 70.
        Thread.sleep(60);
        assertEquals(46, player.controller.getStickerIndex());
        drawFrame(frames);
        waitFor(() -> player.controller.getStickerIndex() == PlayerController.NONE);
        waitFor(() -> pipeline.getFilterId() == 10);
    }

    @Test
    public void aRecreatedViewIsDrawnOn() throws Exception {
        openScreen(true);
        SurfaceTexture first = new SurfaceTexture(0);
        player.onSurfaceTextureAvailable(first, 320, 240);
        Object engine = field(player, "engine");
        waitFor(() -> ((MediaProcessor) field(engine, "processor")).getRenderedFrames() > 0);
        // The view is made anew while the movie stays open: its texture goes, a new one comes.
        player.onSurfaceTextureDestroyed(first);
        SurfaceTexture second = new SurfaceTexture(0);
        player.onSurfaceTextureAvailable(second, 320, 240);
        // The old window's surface is gone once released, and the processor comes after the window.
        waitFor(() -> {
            Object surface = field(field(engine, "windowSurface"), "surface");
            // The wait ends only when the window surface wraps the second texture and a processor
            // exists again.
            return surface != null && shadowOf((Surface) surface).getSurfaceTexture() == second
                    && field(engine, "processor") != null;
        });
        drawFrame((MediaProcessor) field(engine, "processor"));
    }

    /**
     * What the speaker is given from now on.
     */
    private ShadowAudioTrack.OnAudioDataWrittenListener listen(List<byte[]> heard) {
        // Each block written to any AudioTrack is added under the list's own lock, the same lock
        // the checks take. The listener is returned so that the caller can remove it.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
            synchronized (heard) {
                heard.add(data);
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        return speaker;
    }

    @Test
    public void speedMusicAndReverse() throws Exception {
        openScreen(true);
        List<byte[]> heard = new ArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = listen(heard);
        // One increase switches to fast forward, shown as "FF"; two decreases from there give slow
        // motion, shown as "SM".
        click(R.id.increase);
        assertEquals("FF", text(R.id.current_speed));
        assertEquals(SpeedEffect.VZFastForward, player.getSpeedEffect());
        click(R.id.play);
        assertHeard(heard);
        click(R.id.decrease);
        click(R.id.decrease);
        assertEquals("SM", text(R.id.current_speed));
        assertEquals(SpeedEffect.VZSlowMotion, player.getSpeedEffect());
        assertHeard(heard);
        // The listener is removed so that the music and reverse checks gather no more audio.
        ShadowAudioTrack.removeAudioDataListener(speaker);
        click(R.id.pause);

        click(R.id.music);
        // The music button sets EXTERNAL_MUSIC to the song's path, and no_music removes it again.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "song.mp3").getPath(),
                player.controller.getSettings().get("EXTERNAL_MUSIC"));
        click(R.id.no_music);
        assertEquals(null, player.controller.getSettings().get("EXTERNAL_MUSIC"));

        player.seekTo(2000);
        click(R.id.reverse);
        assertTrue(player.controller.isReversed());
        // Reverse starts at the seek position 2000 and stays there until the clock moves; 400 ms
        // later the position is below 2000.
        waitFor(() -> player.getPositionMillis() == 2000);
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        waitFor(() -> player.getPositionMillis() < 2000);
        click(R.id.endR);
        assertFalse(player.controller.isReversed());
    }

    @Test
    public void reversePlaysTheMovieSoundBackwards() throws Exception {
        openScreen(true);
        List<byte[]> heard = new ArrayList<>();
        listen(heard);
        player.seekTo(1000);
        click(R.id.reverse);
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        waitFor(() -> {
            synchronized (heard) {
                return !heard.isEmpty();
            }
        });
        // From 1 s back: the movie's sound (1 s long), its last stereo frame first.
        short[] movie = shorts(sound(true));
        short[] first = shorts(heard.get(0));
        for (int i = 0; i < first.length; i++) {
            // Frames come out last first while each keeps its channel order. For i = 0 the index
            // is 88198 and for i = 1 it is 88199, the last frame; i = 2 and 3 give 88196 and
            // 88197.
            assertEquals("sample " + i, movie[movie.length - 2 + i % 2 - i / 2 * 2], first[i]);
        }
    }

    @Test
    public void aSeekWhileReversedPlaysTheSoundBackwardsFromThere() throws Exception {
        openScreen(true);
        List<byte[]> heard = new ArrayList<>();
        listen(heard);
        player.seekTo(1000);
        click(R.id.reverse);
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        // The sound from 1 s back to 0.6 s is heard whole.
        waitFor(() -> {
            synchronized (heard) {
                // 400 ms is 400 * 441 / 10 = 17640 stereo frames, and at 4 bytes each that is
                // 70560 bytes, after which all of that span has been written.
                return heard.stream().mapToInt(block -> block.length).sum() == 400 * 441 / 10 * 4;
            }
        });
        synchronized (heard) {
            heard.clear();
        }
        player.seekTo(800);
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        waitFor(() -> {
            synchronized (heard) {
                return !heard.isEmpty();
            }
        });
        // From 0.8 s back: the stereo frame before 0.8 s first.
        short[] movie = shorts(sound(true));
        // 0.8 s is 35280 frames, which is sample index 70560. Minus 2 gives the left sample of
        // frame 35279, the frame just before the seek point.
        assertEquals(movie[800 * 441 / 10 * 2 - 2], shorts(heard.get(0))[0]);
    }

    @Test
    public void reverseAfterTheEndPlaysBackwardsFromTheEnd() throws Exception {
        openScreen(true);
        click(R.id.play);
        // Three seconds of clock pass the 2.5 s end, so playback stops and the position rests at
        // 2500.
        ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
        waitFor(() -> !player.isPlaybackActive());
        assertEquals(2500, player.getPositionMillis());
        click(R.id.reverse);
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        waitFor(() -> player.getPositionMillis() != 2500);
        assertTrue(player.controller.isReversed());
        // 400 ms of reverse from the end gives 2500 - 400 = 2100.
        assertEquals(2100, player.getPositionMillis());
    }

    /**
     * The movie's sound from its start reaches the speaker.
     */
    private void assertHeard(List<byte[]> heard) throws Exception {
        synchronized (heard) {
            // Blocks from before the seek are dropped so that the wait sees only audio written
            // after seekTo(0) and 200 ms of clock.
            heard.clear();
        }
        player.seekTo(0);
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        waitFor(() -> {
            synchronized (heard) {
                return !heard.isEmpty();
            }
        });
    }

    /**
     * Opens the screen with Stars over Jitter and gets, on each export, the source effect the
     * encoder draws the frames with: the written movie has no picture here (a surface-fed encoder
     * gives only its format), so it is read off the encoder's effect pipeline each time the export
     * decodes a frame, once the encoder has drawn what it was handed. With playOut, once a frame
     * is drawn, the effect's clock (the wall clock) is set 4 s back: the sticker plays to its end
     * at the next frame.
     */
    private List<Integer> exportStickerOverVisual(boolean playOut) throws Exception {
        openScreen(true);
        List<Integer> drawn = new ArrayList<>();
        // A one-element array lets the decoder lambda change the flag. Without playOut it starts
        // true, so the clock is never moved.
        boolean[] played = {!playOut};
        // A new AVC decoder is registered after the screen opens. It still copies each buffer
        // through, but first inspects the encoder when it runs on the export thread.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
            if ("DZExporter".equals(Thread.currentThread().getName())) {
                try {
                    Object encoder = field(field(field(activity, "exporter"), "session"), "encoder");
                    CountDownLatch handled = new CountDownLatch(1);
                    ((Handler) field(encoder, "handler")).post(handled::countDown);
                    assertTrue(handled.await(10, TimeUnit.SECONDS));
                    MediaProcessor frames = (MediaProcessor) field(encoder, "frameEncoder");
                    EffectPipeline pipeline = (EffectPipeline) field(frames, "pipeline");
                    if (!played[0] && frames.getRenderedFrames() > 0) {
                        Object clock = field(field(pipeline, "effect"), "limiter");
                        Field last = clock.getClass().getDeclaredField("lastTime");
                        last.setAccessible(true);
                        // lastTime is moved back by 4000, once, after the first rendered frame,
                        // and the flag then stops any repeat.
                        last.setLong(clock, last.getLong(clock) - 4000);
                        played[0] = true;
                    }
                    drawn.add(pipeline.getFilterId());
                } catch (Exception e) {
                    // Wrapping the exception in AssertionError makes a failed lookup fail loudly
                    // on the decoding thread.
                    throw new AssertionError(e);
                }
            }
            out.put(in);
        }));
        pick(R.id.ia_visual_list, 0);
        pick(R.id.ia_stickers_list, 6);
        return drawn;
    }

    private void save(String result) throws Exception {
        // The toasts are reset first, so that a toast from an earlier save cannot end the wait.
        ShadowToast.reset();
        click(R.id.save);
        waitFor(() -> result.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void exportWritesMusicReverseAndTheShownEffectAndReportsABadPath() throws Exception {
        List<Integer> drawn = exportStickerOverVisual(false);
        click(R.id.music);
        player.seekTo(2000);
        click(R.id.reverse);
        File saved = new File(Environment.getExternalStorageDirectory(), "savedExport.mp4");
        save("Saved");
        // The start showed the progress dialog; the finish closed it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("the sticker over the visual effect", 46, (int) drawn.get(0));
        // The movie's sound runs from its end to its start, with the song mixed in.
        short[] movie = shorts(sound(true));
        short[] song = shorts(sound(false));
        // The saved file's bytes are read directly as samples and compared with the reversed movie
        // sound plus the song. Traced for i = 0: movie[88198] is 88198 % 5000, which is 3198, and
        // adding the song's 300 gives 3498.
        short[] written = shorts(Files.readAllBytes(saved.toPath()));
        assertEquals(movie.length, written.length);
        for (int i = 0; i < written.length; i++) {
            assertEquals("sample " + i, movie[movie.length - 2 + i % 2 - i / 2 * 2] + song[i], written[i]);
        }

        click(R.id.endS);
        click(R.id.endR);
        click(R.id.no_music);
        drawn.clear();
        save("Saved");
        assertEquals(10, (int) drawn.get(0));
        // With the sticker, reverse and music all ended, the second save draws Jitter (10) first.
        // Sample 1 equals movie[1], which is 1, so the sound is unreversed and has no song mixed
        // in.
        assertEquals("the movie's own sound", movie[1], shorts(Files.readAllBytes(saved.toPath()))[1]);

        // A folder where the file should go: the muxer cannot write it. The export ends in the
        // error message alone, with no crash on the encoders' threads.
        saved.delete();
        // A directory at the output path makes the write fail.
        saved.mkdirs();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on any thread are collected through the default handler, which is restored in
        // finally even if the save times out.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        try {
            save("Export failed");
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // Exactly one toast, "Export failed", is shown after the reset in save, and no thread has
        // crashed.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void aStickerThatEndsMidExportHandsOverToTheVisualEffect() throws Exception {
        List<Integer> drawn = exportStickerOverVisual(true);
        save("Saved");
        assertEquals(46, (int) drawn.get(0));
        // Stars is drawn first; once its clock has been moved back, it runs out, and the last
        // frame drawn uses Jitter.
        assertEquals("Jitter after the sticker", 10, (int) drawn.get(drawn.size() - 1));
    }

    /**
     * Robolectric's extractor with a time for each sample, the test movie's frames (8192 bytes)
     * 1/30 s apart, and a seek to the sample at a time.
     */
    @Implements(MediaExtractor.class)
    public static class TimedSamples extends ShadowMediaExtractor {
        /**
         * The per-track read positions are held in a private field of ShadowMediaExtractor,
         * reached by reflection.
         */
        private int[] position() throws Exception {
            return (int[]) field(this, "trackSampleReadPositions");
        }

        @Implementation
        protected long getSampleTime() throws Exception {
            // The read position in bytes is turned into a frame count times 33333 us; position
            // 24576 gives 3 * 33333 = 99999 us.
            return position()[getSampleTrackIndex()] / 8192 * 33333L;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) throws Exception {
            // The inverse: 100000 us gives 100000 / 33333 = 3 frames, so the position becomes
            // 24576 bytes.
            position()[getSampleTrackIndex()] = (int) (timeUs / 33333) * 8192;
        }
    }

    @Test
    @Config(shadows = {TimedSamples.class, EditScreenTest.PresentationLog.class})
    public void saveWithReverseAndFastOrSlowWritesTheFramesRisingAtThatPace() throws Exception {
        openScreen(true);
        player.seekTo(2000);
        click(R.id.reverse);
        // The first save runs fast forward (pace 1). Two decreases then give slow motion for the
        // second (pace 4), with reverse still on.
        click(R.id.increase);
        for (int pace : new int[]{1, 4}) {
            EditScreenTest.PresentationLog.times.clear();
            save("Saved");
            // The movie's 8 frames, last first, each 1/60 s after the one before (SM 1/15 s).
            for (int k = 0; k < 8; k++) {
                // Integer arithmetic: for pace 1, k = 1 gives 33333 / 2 / 1000 = 16 ms; for pace
                // 4, k = 7 gives 7 * 33333 * 4 / 2 / 1000 = 466 ms.
                assertEquals(k * 33333 * pace / 2 / 1000, (long) EditScreenTest.PresentationLog.times.get(k));
            }
            click(R.id.decrease);
            click(R.id.decrease);
        }
        assertTrue(player.controller.isReversed());
    }

    /**
     * Robolectric's SurfaceTexture, noting each texture the encoder's thread updates. As the
     * export hands the encoder a frame it waits until the encoder has done what it was asked:
     * an update asked before the encoder holds the Save's texture finds the last Save's, or none.
     */
    @Implements(SurfaceTexture.class)
    public static class UpdateLog extends ShadowSurfaceTexture {
        /**
         * The list is synchronized because the encoder's thread adds to it while the test thread
         * clears and compares it.
         */
        static final List<SurfaceTexture> updated = Collections.synchronizedList(new ArrayList<>());
        @RealObject
        private SurfaceTexture texture;

        @Implementation
        protected void updateTexImage() {
            // Only updates made on the encoder's thread are recorded, and the real texture object
            // is stored for comparison.
            if ("DZMovieEncoder".equals(Thread.currentThread().getName())) updated.add(texture);
        }

        @Implementation
        protected void getTransformMatrix(float[] matrix) throws Exception {
            if ("DZExporter".equals(Thread.currentThread().getName())) {
                // Each save starts a thread named DZMovieEncoder, so the one with the highest
                // thread id, the latest created, belongs to the current save.
                Looper encoder = ShadowLooper.getAllLoopers().stream()
                        .filter(looper -> "DZMovieEncoder".equals(looper.getThread().getName()))
                        .max(Comparator.comparingLong(looper -> looper.getThread().getId())).get();
                CountDownLatch done = new CountDownLatch(1);
                // Posting a countdown to that looper and waiting for it, at most 10 s, makes the
                // export thread continue only after the encoder has handled every earlier request.
                new Handler(encoder).post(done::countDown);
                assertTrue(done.await(10, TimeUnit.SECONDS));
            }
        }
    }

    @Test
    @Config(shadows = UpdateLog.class)
    public void eachSaveShowsEachFrameOnTheTextureItHandsTheEncoder() throws Exception {
        openScreen(true);
        for (int save = 0; save < 2; save++) {
            UpdateLog.updated.clear();
            save("Saved");
            Object encoder = field(field(field(activity, "exporter"), "session"), "encoder");
            // The movie's 8 frames, each updated on the Save's texture.
            assertEquals(Collections.nCopies(8, field(encoder, "surfaceTexture")), UpdateLog.updated);
        }
    }

    @Test
    public void saveWithFastOrSlowWritesTheSoundAtThatPace() throws Exception {
        openScreen(true);
        File saved = new File(Environment.getExternalStorageDirectory(), "savedExport.mp4");
        click(R.id.increase);
        save("Saved");
        // The movie's second of sound in half a second, as the player plays it.
        assertEquals(sound(true).length / 2, saved.length());
        click(R.id.decrease);
        click(R.id.decrease);
        save("Saved");
        // After two decreases the pace is slow motion, and the same second is written at double
        // length, 352800 bytes.
        assertEquals(sound(true).length * 2, saved.length());
    }
}
