/*
 * Follows the user from the home screen through the library into the edit screen and on to my
 * videos under Robolectric. Codecs copy their input, so exported sound bytes can be compared with
 * what was recorded. Setup writes two one-byte video files with different modified times, each
 * given a 10 s audio track through the media extractor shadow, plus a text file that the library
 * must leave out. Helpers open each screen from the intent the previous one started, lay out
 * recycler views so their items are bound, press and release pulse effects, and drain the player's
 * GL and sound loopers by hand. Sound checks read 16-bit little-endian samples; picture checks use
 * shadows that log presentation times and requested frames.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnevex.multimedia.timeline.ClipTimeline;
import com.obnevex.multimedia.timeline.CutSegment;
import com.obnevex.multimedia.timeline.Effect;
import com.obnevex.vizmato.StandIns;
import com.obnevex.vizmato.adapters.ShareReceiver;
import com.obnevex.vizmato.adapters.ThemeFilterAdapter;
import com.obnevex.vizmato.coachmark.CoachMarkOverlay;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilePaths;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato_framework.content.ContentSourceProvider;
import com.obnevex.vizmatp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The library, the edit screen and my videos, each reached from home as the user does. */
@RunWith(RobolectricTestRunner.class)
public class EditScreenTest {

    /**
     * Playback and export checks compare whole-track lengths with this; with pass-through codecs
     * an export of one clip holds exactly 40000 bytes.
     */
    private static final int TRACK_BYTES = 40000;
    private File videos;
    private File exported;

    @Before
    public void videos() throws IOException {
        // Robolectric's codecs copy their input: the decoded PCM is the track's data.
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        // Pass-through AAC decoder and encoders plus an AVC encoder, so exporting never alters
        // sample values, only their order, speed or mix.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, copy));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192, copy));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, copy));
        videos = new File(FilePaths.getBaseDir() + FilePaths.VIDEO_FOLDER);
        exported = new File(FilePaths.getBaseDir() + FilePaths.EXPORT_FOLDER);
        // mkdirs must create the export folder, so no earlier export is present. export() relies
        // on my videos then holding exactly one file.
        assertTrue(exported.mkdirs());
        // second.mp4 has the later modified time, so the library lists it first and openEditScreen
        // edits it.
        recorded("first.mp4", 1000000L);
        recorded("second.mp4", 2000000L);
        // Not a video, so the library must leave it out and show a count of 2.
        new File(videos, "notes.txt").createNewFile();
        // the first-use coach marks have their own test
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(DZEditActivity.EDIT_COACH_MARK_SHOWN, true).commit();
    }

    @After
    public void clear() {
        // Codecs and extractor tracks are registered statically in their shadows, so they are
        // cleared after each test.
        ShadowMediaCodec.clearCodecs();
        ShadowMediaExtractor.reset();
    }

    /** A recorded 10 s video whose sound is TRACK_BYTES of PCM. */
    private void recorded(String name, long time) throws IOException {
        byte[] track = new byte[TRACK_BYTES];
        // Byte i holds i mod 256 as a signed byte. Later tests rebuild this pattern as own to
        // compare it with heard or exported sound.
        for (int i = 0; i < track.length; i++) track[i] = (byte) i;
        recorded(name, time, track);
    }

    /** A recorded 10 s video with this sound. */
    private void recorded(String name, long time, byte[] track) throws IOException {
        File file = new File(videos, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds one byte; its sound comes only from the extractor track registered
            // below, keyed by the absolute path.
            out.write(1);
        }
        // The modified time decides the library order, newest first.
        assertTrue(file.setLastModified(time));
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        // 10000000 µs is the 10 s that the screen shows as 0:10.
        format.setLong(MediaFormat.KEY_DURATION, 10000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format, track);
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the intent the previous screen started, checks that it names the expected class,
        // and builds that screen from it as the system would.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T fromHome(int button, Class<T> screen) {
        // welcomeScreen is set before home is built, as in the launcher test, so home shows its
        // buttons.
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("welcomeScreen", true).apply();
        DZMainActivity home = Robolectric.buildActivity(DZMainActivity.class).setup().get();
        home.findViewById(button).performClick();
        return next(home, screen);
    }

    private DZEditActivity openEditScreen() {
        LibraryActivity library = fromHome(R.id.home_library, LibraryActivity.class);
        ListView list = library.findViewById(R.id.library_list);
        // Position 0 is the newest recording, second.mp4 unless a test records a newer one.
        shadowOf(list).performItemClick(0);
        return next(library, DZEditActivity.class);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted, without moving the clock.
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void libraryFromHomeListsTheRecordedVideos() {
        LibraryActivity library = fromHome(R.id.home_library, LibraryActivity.class);
        ListView list = library.findViewById(R.id.library_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("newest first", "second.mp4", list.getAdapter().getItem(0));
    }

    @Test
    public void editScreenPlaysPausesAndResumes() {
        DZEditActivity edit = openEditScreen();
        assertTrue(edit.getIntent().getData().getPath().endsWith("Videos/second.mp4"));
        // The screen opens paused at zero of the 10 s movie.
        assertEquals("0:00 / 0:10", text(edit, R.id.edit_duration));

        click(edit, R.id.edit_play);
        assertTrue(edit.isPlaying());
        assertEquals("Pause", text(edit, R.id.edit_play));
        // 2.1 s on the clock move the shown position to 0:02.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals("0:02 / 0:10", text(edit, R.id.edit_duration));

        // Tapping the surface pauses; the position then stays the same however long the clock
        // runs.
        edit.mPlayerFragment.getSurfaceView().performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(edit.isPlaying());
        assertEquals("Play", text(edit, R.id.edit_play));
        long paused = edit.mPlayerFragment.getCurrentPosition(false);
        assertTrue(paused >= 2100);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(paused, edit.mPlayerFragment.getCurrentPosition(false));

        click(edit, R.id.edit_play);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(edit.isPlaying());
        // Resuming continues from the paused position, so 1 s later it is at least 1000 ms further
        // on.
        assertTrue(edit.mPlayerFragment.getCurrentPosition(false) >= paused + 1000);
    }

    @Test
    public void cuttingAPartInClipModeShortensTheMovie() {
        DZEditActivity edit = openEditScreen();
        click(edit, R.id.edit_clip);
        assertEquals(EditMode.CLIP, edit.mCurrentMode);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_clip_panel).getVisibility());
        assertTrue("clip mode plays from the start", edit.isPlaying());

        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // The first press starts the cut at about 1 s, and the second ends it 3000 ms later, so
        // about 3 s of the 10 s clip are removed.
        click(edit, R.id.edit_clip_cut);
        assertEquals(View.VISIBLE, edit.mClipCutOverlay.getVisibility());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        click(edit, R.id.edit_clip_cut);
        assertEquals(View.GONE, edit.mClipCutOverlay.getVisibility());
        // paused past the end of the shortened movie
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        // Play does not start while the playhead lies past the shortened end.
        click(edit, R.id.edit_clip_play);
        assertFalse(edit.isPlaying());
        click(edit, R.id.edit_clip_done);

        assertEquals(EditMode.PLAYER, edit.mCurrentMode);
        long duration = edit.getTimeline().getDuration();
        // 10000 − 3000 = 7000 ms, within 50 ms for the player's tick timing.
        assertEquals(7000, duration, 50);
        assertEquals("the playhead stays within the movie", duration, edit.mPlayerFragment.getCurrentPosition(false));
        String length = AppUtils.formatDuration(duration);
        // Both halves show the same formatted length, 0:07 / 0:07 for 7000 ms, because the
        // playhead is held at the end.
        assertEquals(length + " / " + length, text(edit, R.id.edit_duration));
        assertEquals(View.GONE, edit.findViewById(R.id.edit_clip_panel).getVisibility());
    }

    @Test
    public void clipsAddedFromTheLibraryAreSelectedMovedAndDeleted() {
        DZEditActivity edit = openEditScreen();
        click(edit, R.id.edit_clip);
        // The add button starts the library for a result. Picking position 1 (first.mp4) finishes
        // it, and its code and intent are handed back to the edit screen.
        click(edit, R.id.edit_clip_add);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, pick.intent).setup().get();
        shadowOf((ListView) library.findViewById(R.id.library_list)).performItemClick(1);
        assertTrue(library.isFinishing());
        shadowOf(edit).receiveResult(pick.intent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
        // Two 10 s clips give 20000 ms.
        assertEquals(20000, edit.getTimeline().getDuration());
        assertTrue(text(edit, R.id.edit_duration).endsWith("/ 0:20"));

        RecyclerView clips = edit.findViewById(R.id.edit_clip_list);
        // Laid out at 800 × 72 px so both clip items are bound.
        layOut(clips);
        assertEquals(2, clips.getChildCount());
        clips.getChildAt(1).performClick();
        // Tapping the second clip seeks to its start, 10000 ms after the first clip begins.
        assertEquals(10000, edit.mPlayerFragment.getCurrentPosition(false));
        layOut(clips);
        // Laid out again so the rebound item shows the selected state.
        assertTrue(clips.getChildAt(1).isSelected());

        // dragging the playing clip to the front keeps the playhead on it
        edit.mTimelineController.repositionClip(1, 0);
        assertTrue(edit.getTimeline().getClip(0).getName().endsWith("first.mp4"));
        // The clip being played now starts at 0, and the playhead moved with it.
        assertEquals(0, edit.mPlayerFragment.getCurrentPosition(false));

        // Index 1 is now second.mp4; removing it leaves the 10 s first.mp4.
        edit.mTimelineController.deleteClip(1);
        assertEquals(1, edit.getTimeline().getClipCount());
        assertTrue(text(edit, R.id.edit_duration).endsWith("/ 0:10"));
        edit.mTimelineController.deleteClip(0);
        assertEquals("the movie keeps its last clip", 1, edit.getTimeline().getClipCount());
    }

    private static void layOut(View view) {
        // Exact 800 × 72 px measure and layout, so a recycler view binds the items that fit in
        // that width.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(72, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 72);
    }

    private static View stripItem(RecyclerView strip, int position) {
        // Scrolling first and laying out again binds the holder for that position; without it
        // findViewHolderForAdapterPosition would return null.
        strip.scrollToPosition(position);
        layOut(strip);
        return strip.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void themeAndFilterFromTheStripApplyOrAskForAPurchaseAndOnDemandThemesDownload() throws Exception {
        StandIns.start();
        // as on a fresh start: no theme grid has set the content source yet
        ContentSourceProvider.getInstance().setBaseUrl("");
        DZEditActivity edit = openEditScreen();
        RecyclerView strip = edit.findViewById(R.id.them_filter_recyclerview);
        ThemeFilterAdapter adapter = (ThemeFilterAdapter) strip.getAdapter();
        // Index of the first item of each kind found, −1 until found. An on-demand item counts
        // only as on-demand, whatever its lock or kind.
        int theme = -1, filter = -1, locked = -1, onDemand = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View item = stripItem(strip, i);
            HashMap<String, Object> info = adapter.getItems().get(i);
            // An item is free when its lock icon is GONE, and a theme when its data has
            // FLAVOUR_ID.
            boolean free = item.findViewById(R.id.strip_item_lock).getVisibility() == View.GONE;
            boolean isTheme = info.containsKey("FLAVOUR_ID");
            if (Boolean.TRUE.equals(info.get("RESOURCE_IS_ON_DEMAND"))) {
                if (onDemand < 0) onDemand = i;
            } else if (free && isTheme && theme < 0) theme = i;
            else if (free && !isTheme && filter < 0) filter = i;
            else if (!free && locked < 0) locked = i;
        }

        // The player needs a 320 × 240 surface before flavours reach its picture.
        edit.mPlayerFragment.onSurfaceTextureAvailable(new SurfaceTexture(1), 320, 240);
        stripItem(strip, theme).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(adapter.getItems().get(theme).get("FLAVOUR_ID"), edit.getMovieFlavour().get("FLAVOUR_ID"));
        stripItem(strip, filter).performClick();
        ShadowLooper.idleMainLooper();
        // Picking a filter sets the movie's flavour id to 400 and copies the filter's video
        // effect.
        assertEquals(400, edit.getMovieFlavour().get("FLAVOUR_ID"));
        assertEquals(adapter.getItems().get(filter).get("FILTER_VIDEO_EFFECT"), edit.getMovieFlavour().get("FILTER_VIDEO_EFFECT"));
        click(edit, R.id.edit_play); // while playing, frames go through VideoPlayback with the movie's flavour
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // GL work runs on the player's own looper, so it is drained by hand before the playback
        // state is read.
        shadowOf(edit.mPlayerFragment.mGl.getLooper()).idle();
        assertEquals(400, edit.mPlayerFragment.mPlayback.getState());
        // The second tap pauses again.
        click(edit, R.id.edit_play);

        // Kept to check by identity that the next taps leave this same flavour object in place.
        HashMap<String, Object> applied = edit.getMovieFlavour();
        stripItem(strip, locked).performClick();
        ShadowLooper.idleMainLooper();
        assertSame("a locked item is not applied", applied, edit.getMovieFlavour());
        // A locked item shows the purchase call to action, and tapping it starts the store
        // activity.
        assertEquals(View.VISIBLE, edit.mPurchaseCTA.getVisibility());
        edit.mPurchaseCTA.performClick();
        assertEquals(DZStoreActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // an on-demand theme not on the device downloads first (0% shown); a tap while its first bytes are in cancels
        File resource = new File(String.valueOf(adapter.getItems().get(onDemand).get("FLAVOUR_AUDIO_PATH")));
        // The content host's answers are held, so the download stays at its start and shows 0%.
        StandIns.holdAnswers();
        stripItem(strip, onDemand).performClick();
        TextView progress = stripItem(strip, onDemand).findViewById(R.id.strip_item_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("0%", progress.getText().toString());
        StandIns.waitForPartOf(resource);
        // A tap while bytes are arriving cancels: progress hides and the flavour is unchanged.
        stripItem(strip, onDemand).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, stripItem(strip, onDemand).findViewById(R.id.strip_item_progress).getVisibility());
        assertSame(applied, edit.getMovieFlavour());
        // tapped again the cut download does not pass for the theme: it downloads from the content host, then applies
        int downloading = onDemand;
        // A further tap starts the download again, and nothing is applied while it runs.
        stripItem(strip, downloading).performClick();
        assertSame(applied, edit.getMovieFlavour());
        StandIns.releaseAnswers();
        long served = new File(StandIns.data, "content.example/OnDemand/Themes/" + resource.getName() + "/index.mp3").length();
        // Waits until the whole served file is on the device and the progress is hidden.
        StandIns.waitFor(() -> resource.length() == served && stripItem(strip, downloading)
                .findViewById(R.id.strip_item_progress).getVisibility() == View.GONE);
        assertEquals(served, resource.length());
        // Only once the theme is fully downloaded does a tap apply it.
        stripItem(strip, downloading).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(adapter.getItems().get(onDemand).get("FLAVOUR_ID"), edit.getMovieFlavour().get("FLAVOUR_ID"));
    }

    @Test
    public void aThemePickedWhilePausedIsDrawnOnThePausedFrame() {
        DZEditActivity edit = openEditScreen();
        // A surface is given first, so the pick made while paused reaches the GL thread.
        EditPlayerFragment player = withSurface(edit);
        selectTheme(edit, 404);
        shadowOf(player.mGl.getLooper()).idle();
        // Draining only the GL looper is enough: the paused frame's playback state now equals the
        // theme id 404.
        assertEquals(404, player.mPlayback.getState());
    }

    @Test
    public void leavingAndQuicklyComingBackKeepsTheNewPictureAndSound() throws InterruptedException {
        DZEditActivity edit = openEditScreen();
        EditPlayerFragment player = withSurface(edit);
        // Threads of the first surface, checked to have ended after the surface is replaced.
        Thread oldGl = player.mGl.getLooper().getThread();
        Thread oldSound = player.mSound.getLooper().getThread();
        int theme = player.mPlayback.getState();
        // the old GL thread is still busy when the surface comes back
        ShadowLooper busy = shadowOf(player.mGl.getLooper());
        // The old GL looper is paused, so its queued work is still pending when the surface is
        // destroyed and a new one is made. That work runs only once the new threads exist.
        busy.pause();
        player.onSurfaceTextureDestroyed(null);
        withSurface(edit);
        busy.unPause();
        // Waits up to 5 s for each old thread to finish.
        oldSound.join(5000);
        oldGl.join(5000);
        assertFalse(oldGl.isAlive());
        // The old threads finishing late must not clear the new sound or reset the new picture's
        // state.
        assertNotNull("the new sound is kept", player.mSound);
        assertEquals("the new picture is kept", theme, player.mPlayback.getState());
    }

    @Test
    public void textModeAddsTextOverTheClipAndReturnsToThePlayer() {
        DZEditActivity edit = openEditScreen();
        EditPlayerFragment player = withSurface(edit);
        click(edit, R.id.edit_play);
        click(edit, R.id.edit_text);
        assertEquals(EditMode.TEXT, edit.mCurrentMode);
        assertFalse("text is typed over a still picture", edit.isPlaying());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_text_panel).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.edit_menu).getVisibility());

        ((EditText) edit.findViewById(R.id.edit_text_input)).setText("Hello");
        // Done returns to player mode and shows the menu again.
        click(edit, R.id.edit_text_done);
        assertEquals(EditMode.PLAYER, edit.mCurrentMode);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_menu).getVisibility());
        // The caption added at the playhead covers 5000 ms. Seeking there and draining both player
        // loopers draws it, and its width is then asserted to be the surface's 320 px.
        Effect caption = edit.getTimeline().getOverlayAt(5000);
        player.seekTo(5000);
        drawAndMix(player);
        assertEquals("the player draws the caption over its picture", 320, caption.getWidth(), 0f);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Gives the player a surface: it draws and mixes its sound on its own threads from then on. */
    private static EditPlayerFragment withSurface(DZEditActivity edit) {
        EditPlayerFragment player = edit.mPlayerFragment;
        // 320 × 240 is the surface size that the caption width check compares against.
        player.onSurfaceTextureAvailable(new SurfaceTexture(1), 320, 240);
        shadowOf(player.mGl.getLooper()).idle();
        return player;
    }

    /** Lets the player's GL and sound threads finish what they were given. */
    private static void drawAndMix(EditPlayerFragment player) {
        shadowOf(player.mGl.getLooper()).idle();
        shadowOf(player.mSound.getLooper()).idle();
    }

    /** The item of a pulse effect in the player's list. */
    private static View pulseEffect(DZEditActivity edit, int id) {
        RecyclerView list = edit.findViewById(R.id.edit_pulse_effects);
        // The item is matched by the display name the filter repository gives the id, so the order
        // of the list does not matter.
        Object name = FilterRepository.getFilterById(id).get("FILTER_NAME");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = stripItem(list, i);
            if (((TextView) item).getText().toString().equals(name)) return item;
        }
        throw new AssertionError("no pulse effect " + id);
    }

    private static void touch(View view, int action) {
        // A down or up event at (0, 0) with zero times; the item reacts only to the action.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void pulseEffectsHeldWhilePlayingGoOnTheTimelineAndIntoThePlayersPicture() {
        DZEditActivity edit = openEditScreen();
        EditPlayerFragment player = withSurface(edit);
        ClipTimeline timeline = edit.getTimeline();
        View shake = pulseEffect(edit, 13);
        click(edit, R.id.edit_play);
        idle(1000);
        // The position at the press, about 1000 ms in.
        long held = player.getCurrentPosition(false);
        touch(shake, MotionEvent.ACTION_DOWN);
        idle(500);
        drawAndMix(player);
        assertFalse("the player draws the held effect", player.mPlayback.isSupportedEffect(13));
        idle(500);
        long letGo = player.getCurrentPosition(false);
        touch(shake, MotionEvent.ACTION_UP);
        // Idles past the 10 s end, so the movie stops with the held span on the timeline.
        idle(10000);
        assertFalse(edit.isPlaying());
        // Checked 50 ms inside each end of the held span and 50 ms after it, where no effect is
        // set.
        assertEquals(13, timeline.getPanAt(held + 50));
        assertEquals(13, timeline.getPanAt(letGo - 50));
        assertEquals(0, timeline.getPanAt(letGo + 50));

        // held again from before it, an effect ends where the one added starts
        click(edit, R.id.edit_play);
        // heldBefore lies before held, so holding for held − heldBefore + 500 ms runs about 500 ms
        // into the earlier effect.
        long heldBefore = player.getCurrentPosition(false);
        View flicker = pulseEffect(edit, 12);
        touch(flicker, MotionEvent.ACTION_DOWN);
        idle(held - heldBefore + 500);
        // Running into an existing effect shows the conflict toast, and the new effect stops where
        // the old one starts.
        assertEquals(edit.getString(R.string.edit_pulse_conflict), ShadowToast.getTextOfLatestToast());
        touch(flicker, MotionEvent.ACTION_UP);
        assertEquals(12, timeline.getPanAt(held - 50));
        assertEquals(13, timeline.getPanAt(held + 50));
        // a locked one offers its purchase
        touch(pulseEffect(edit, 18), MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, edit.mPurchaseCTA.getVisibility());
    }

    /** Robolectric's EGL extension, noting each frame's presentation time (ms). */
    @Implements(EGLExt.class)
    public static class PresentationLog {
        /**
         * Synchronized, because the GL thread adds to it while the test thread reads it.
         */
        public static final List<Long> times = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long nanos) {
            // Nanoseconds to whole milliseconds; for example 33333333 ns becomes 33.
            times.add(nanos / 1000000);
            return true;
        }
    }

    @Test
    @Config(shadows = PresentationLog.class)
    public void fastAndSlowHeldWhilePlayingPassAtTwiceAndHalfThePaceInThePlayerAndTheExport() throws Exception {
        // One 4 × 4 frame for each millisecond of second.mp4, with times in µs, so any frame time
        // asked for during export has a bitmap.
        for (long ms = 0; ms < 10000; ms++) {
            ShadowMediaMetadataRetriever.addFrame(new File(videos, "second.mp4").getAbsolutePath(), ms * 1000,
                    Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        }
        DZEditActivity edit = openEditScreen();
        EditPlayerFragment player = withSurface(edit);
        View fastItem = pulseEffect(edit, 49);
        View slowItem = pulseEffect(edit, 50);
        click(edit, R.id.edit_play);
        idle(1000);
        long fast = player.getCurrentPosition(false);
        // Clock time of the press, compared later with how far the movie moved.
        long pressed = SystemClock.uptimeMillis();
        touch(fastItem, MotionEvent.ACTION_DOWN);
        idle(600);
        long slow = player.getCurrentPosition(false);
        long held = SystemClock.uptimeMillis() - pressed;
        // Held about 600 ms, about 1200 ms of movie pass, within 40 ms.
        assertEquals("held fast, twice the movie passes", 2 * held, slow - fast, 40);
        touch(fastItem, MotionEvent.ACTION_UP);
        pressed = SystemClock.uptimeMillis();
        touch(slowItem, MotionEvent.ACTION_DOWN);
        idle(600);
        long normal = player.getCurrentPosition(false);
        held = SystemClock.uptimeMillis() - pressed;
        // Held about 600 ms, about 300 ms of movie pass.
        assertEquals("held slow, half", held / 2, normal - slow, 40);
        touch(slowItem, MotionEvent.ACTION_UP);
        pressed = SystemClock.uptimeMillis();
        idle(300);
        // After release, the movie moves with the clock again.
        assertEquals(SystemClock.uptimeMillis() - pressed, player.getCurrentPosition(false) - normal, 40);
        idle(10000);
        ClipTimeline timeline = edit.getTimeline();
        // Fast covers fast to slow, slow covers slow to normal, and nothing follows normal.
        assertEquals(49, timeline.getPanAt(slow - 50));
        assertEquals(50, timeline.getPanAt(slow + 50));
        assertEquals(0, timeline.getPanAt(normal + 50));

        PresentationLog.times.clear();
        export(edit);
        List<Long> times = new ArrayList<>(PresentationLog.times);
        // 300 frames for the 10 s movie, one every 33.3 ms, so without speed changes the last
        // would be at 299 × 33.3 ≈ 9966 ms.
        assertEquals(300, times.size());
        // The fast stretch takes half its movie time and the slow one twice its movie time. With
        // slow − fast = 1200 and normal − slow = 300, the last frame lands at 9966 − 600 + 300 =
        // 9666 ms.
        assertEquals("the fast stretch is shown in half its time, the slow one in twice it",
                9966 - (slow - fast) / 2 + (normal - slow), times.get(299), 70);
    }

    /** Holds slow for 400 ms from this moment: the movie passes half of it, laid on the timeline from the press. */
    private static void holdSlow(DZEditActivity edit, View slowItem) {
        long from = edit.mPlayerFragment.getCurrentPosition(false);
        touch(slowItem, MotionEvent.ACTION_DOWN);
        idle(400);
        // 400 ms held give 200 ms of movie within 1 ms, wherever in a tick the press falls.
        assertEquals("held slow, half", 200, edit.mPlayerFragment.getCurrentPosition(false) - from, 1);
        touch(slowItem, MotionEvent.ACTION_UP);
        // The slow effect (id 50) is on the timeline from just after the press position.
        assertEquals(50, edit.getTimeline().getPanAt(from + 1));
        // No conflict toast was shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slowHeldAtAnyMomentOfThePlayersTickPassesAtHalfThePaceAloneAndAfterFast() {
        DZEditActivity edit = openEditScreen();
        long start = SystemClock.uptimeMillis();
        click(edit, R.id.edit_play);
        // the player's ticks are 33 ms apart from the start: pressed 25, then 20 ms after one
        idle(Math.floorMod(25 - (SystemClock.uptimeMillis() - start), 33));
        holdSlow(edit, pulseEffect(edit, 50));
        View fastItem = pulseEffect(edit, 49);
        touch(fastItem, MotionEvent.ACTION_DOWN);
        // Pressed 25 + 400 = 425 ms after start and held 290 ms to 715 = 21 × 33 + 22, which is
        // the release 22 ms after a tick.
        idle(290);
        touch(fastItem, MotionEvent.ACTION_UP);
        // let go 22 ms after a tick: the rest of that tick is at normal pace
        long released = edit.mPlayerFragment.getCurrentPosition(false);
        idle(40);
        // 40 ms on the clock give 40 ms of movie within 1 ms, so no part of that tick runs at fast
        // pace.
        assertEquals(40, edit.mPlayerFragment.getCurrentPosition(false) - released, 1);
        // The next slow press is placed 20 ms after a tick.
        idle(Math.floorMod(20 - (SystemClock.uptimeMillis() - start), 33));
        holdSlow(edit, pulseEffect(edit, 50));
    }

    @Test
    public void aMovieWithHauntedPlaysToItsEndAtHalfThePaceAsItsSound() {
        DZEditActivity edit = openEditScreen();
        selectTheme(edit, 402);
        click(edit, R.id.edit_play);
        // At half pace the remaining 10000 − position ms of movie take twice as long. Idling one
        // 33 ms tick short leaves it playing; from position 0 it idles 19967 ms and then 66 more.
        idle(2 * (10000 - edit.mPlayerFragment.getCurrentPosition(false)) - 33);
        assertTrue(edit.isPlaying());
        idle(2 * 33);
        assertFalse("the rest of the 10 s movie takes twice its time, as its sound does", edit.isPlaying());
    }

    /** Samples that are all 1. */
    private static byte[] ones(int bytes) {
        byte[] pcm = new byte[bytes];
        // Even bytes are 1 and odd bytes 0, so each little-endian 16-bit sample is 1 and 8192
        // bytes make 4096 samples.
        for (int i = 0; i < pcm.length; i += 2) pcm[i] = 1;
        return pcm;
    }

    /** Gives the sound effect the app's start put where the repository names it 4096 samples of 1. */
    private static void soundEffect(int id) throws IOException {
        // The path the repository gives for the id must already be a file. Its sound is given here
        // as an extractor track keyed by that path.
        File file = new File((String) FilterRepository.getVoiceFilter(id).get("FLAVOUR_AUDIO_PATH"));
        assertTrue(file.isFile());
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), ones(8192));
    }

    private static int sum(byte[] pcm) {
        int sum = 0;
        // The low byte is read unsigned and the high byte signed; bytes 0 and 1 give 256.
        for (int i = 0; i + 1 < pcm.length; i += 2) sum += (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
        return sum;
    }

    private static void selectTheme(DZEditActivity edit, int flavourId) {
        RecyclerView strip = edit.findViewById(R.id.them_filter_recyclerview);
        // The item is found by flavour id through the adapter, then the movie flavour must carry
        // that id.
        stripItem(strip, ((ThemeFilterAdapter) strip.getAdapter()).getPositionForId(flavourId)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(flavourId, edit.getMovieFlavour().get("FLAVOUR_ID"));
    }

    /** Writes what the app plays into heard, until the listener returned is removed. */
    private static ShadowAudioTrack.OnAudioDataWrittenListener speaker(ByteArrayOutputStream heard) {
        // Called from the thread writing audio, so each write into heard is synchronized on it.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
            synchronized (heard) {
                heard.write(data, 0, data.length);
            }
        };
        // The listener is registered statically in the shadow, so each test removes its own.
        ShadowAudioTrack.addAudioDataListener(speaker);
        return speaker;
    }

    @Test
    public void aHeldSoundEffectAndTheThemesVoiceAreHeardInThePlayer() throws Exception {
        soundEffect(107);
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = speaker(heard);
        DZEditActivity edit = openEditScreen();
        EditPlayerFragment player = withSurface(edit);
        View applause = pulseEffect(edit, 107);
        player.resumePlayer();
        touch(applause, MotionEvent.ACTION_DOWN);
        // The position at the press, where the effect's span starts on the timeline.
        long held = player.getCurrentPosition(false);
        idle(300);
        drawAndMix(player);
        ShadowLooper.idleMainLooper();
        byte[] movie = heard.toByteArray();
        // The sound written is exactly one recorded track long.
        assertEquals(TRACK_BYTES, movie.length);
        byte[] own = new byte[TRACK_BYTES];
        for (int i = 0; i < own.length; i++) own[i] = (byte) i;
        // The sum of the recorded samples plus 4096 × 1: the effect was mixed in once, not
        // repeated.
        assertEquals("the effect's 4096 samples of 1 are heard once", sum(own) + 4096, sum(movie));
        // Bytes from 30000 on are unchanged, so all the effect's samples fall before them.
        assertArrayEquals("after it the movie's own sound", Arrays.copyOfRange(own, 30000, TRACK_BYTES),
                Arrays.copyOfRange(movie, 30000, TRACK_BYTES));
        ClipTimeline timeline = edit.getTimeline();
        // At the press the timeline gives the held effect's id; at 5000 ms it gives 100.
        assertEquals(107, timeline.getSpeedAt(held));
        assertEquals("its end closes it", 100, timeline.getSpeedAt(5000));
        touch(applause, MotionEvent.ACTION_UP);

        // Funnytalk's voice changes the movie's own sound
        selectTheme(edit, 404);
        heard.reset();
        // Played again from 0 after picking 404; the bytes from 30000 on must now differ from the
        // recorded ones.
        player.seekTo(0);
        idle(300);
        drawAndMix(player);
        assertFalse(Arrays.equals(Arrays.copyOfRange(own, 30000, TRACK_BYTES),
                Arrays.copyOfRange(heard.toByteArray(), 30000, TRACK_BYTES)));
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    /** Sound of 44.1 kHz stereo is, in its middle half, a tone of the frequency (rising zero crossings) at rms 5657. */
    private static void assertTone(double frequency, byte[] pcm) {
        // Left channel only: bytes 4i and 4i + 1 of each 4-byte stereo frame.
        short[] left = new short[pcm.length / 4];
        for (int i = 0; i < left.length; i++) left[i] = (short) ((pcm[4 * i] & 0xff) | (pcm[4 * i + 1] << 8));
        int crossings = 0;
        double sum = 0;
        // Only the middle half is read, so left.length / 2 samples are counted and each step
        // checks its previous sample.
        for (int i = left.length / 4; i < left.length * 3 / 4; i++) {
            if (left[i - 1] < 0 && left[i] >= 0) crossings++;
            sum += left[i] * left[i];
        }
        // Rising zero crossings per counted sample, times 44100. With 11025 counted samples and
        // 110 crossings, 110 × 44100 / 11025 = 440 Hz, allowed 2 %.
        assertEquals("frequency", frequency, crossings * 44100.0 / (left.length / 2), frequency * 0.02);
        // The rms over the same span must be 5657, allowed 20 %.
        assertEquals("level", 5657, Math.sqrt(sum / (left.length / 2)), 5657 * 0.2);
    }

    @Test
    public void chaplinAndHauntedPlayAndExportAtTwiceAndHalfThePaceWithTheirVoicesAtTheirHeightAndLevel() throws Exception {
        // a second of 440 Hz at rms 5657
        byte[] tone = new byte[176400];
        // 176400 bytes are 44100 frames of 4 bytes, 16-bit stereo.
        for (int i = 0; i < tone.length / 4; i++) {
            // Amplitude 8000 gives rms 8000 / √2 ≈ 5657. Both channels get the same sample, low
            // byte first.
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
            tone[4 * i] = tone[4 * i + 2] = (byte) sample;
            tone[4 * i + 1] = tone[4 * i + 3] = (byte) (sample >> 8);
        }
        // Modified time 3000000 is the newest, so openEditScreen opens tone.mp4 rather than
        // second.mp4.
        recorded("tone.mp4", 3000000L, tone);
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = speaker(heard);
        DZEditActivity edit = openEditScreen();
        EditPlayerFragment player = withSurface(edit);
        // Chaplin's voice is fast's: an octave down, heard in half the time
        selectTheme(edit, 401);
        player.resumePlayer();
        idle(300);
        drawAndMix(player);
        // Half of the 176400 bytes are heard, still at 440 Hz.
        assertEquals(tone.length / 2, heard.size());
        assertTone(440, heard.toByteArray());
        // Haunted's is slow's, no shift: heard in twice the time, an octave down, at its level
        player.pausePlayer();
        selectTheme(edit, 402);
        heard.reset();
        player.seekTo(0);
        player.resumePlayer();
        idle(300);
        drawAndMix(player);
        // Twice the bytes are heard, and the tone is at 220 Hz.
        assertEquals(tone.length * 2, heard.size());
        assertTone(220, heard.toByteArray());
        ShadowAudioTrack.removeAudioDataListener(speaker);
        player.pausePlayer();

        selectTheme(edit, 401);
        // With pass-through codecs the exported file's bytes are read directly as samples. Theme
        // 401 gives the same half-length 440 Hz sound as in the player.
        File movie = export(edit);
        byte[] sound = java.nio.file.Files.readAllBytes(movie.toPath());
        assertEquals(tone.length / 2, sound.length);
        assertTone(440, sound);
    }

    /** Exports the movie and opens my videos with it, as the screen does when the file is saved. */
    private static File export(DZEditActivity edit) throws InterruptedException {
        click(edit, R.id.edit_export);
        // While exporting, another mode button is refused with the Hang on... toast.
        assertEquals(EditMode.EXPORT, edit.mCurrentMode);
        click(edit, R.id.edit_clip);
        assertEquals("Hang on...", ShadowToast.getTextOfLatestToast());
        Intent next = null;
        // Polls up to 600 × 50 ms = 30 s of real time while export runs on other threads. peek
        // leaves the intent for next() to take.
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(edit).peekNextStartedActivity();
        }
        // Once saved, the screen is back in player mode and has started my videos.
        assertEquals(EditMode.PLAYER, edit.mCurrentMode);
        DZMyVideosActivity myVideos = next(edit, DZMyVideosActivity.class);
        ListView list = myVideos.findViewById(R.id.my_videos_list);
        // The export folder was empty at setup, so its only file is this export.
        assertEquals(1, list.getAdapter().getCount());
        return (File) list.getAdapter().getItem(0);
    }

    @Test
    public void exportedMovieIsFoundInMyVideos() throws Exception {
        File movie = export(openEditScreen());
        // The exported file's name starts with the source video's name and an underscore.
        assertTrue(movie.getName().startsWith("second_"));
        // With pass-through codecs the file holds exactly the 40000 bytes of sound.
        assertEquals("the whole sound track", TRACK_BYTES, movie.length());
    }

    /** Robolectric's frame source, noting each frame asked for as name@ms. */
    @Implements(MediaMetadataRetriever.class)
    public static class FrameLog extends ShadowMediaMetadataRetriever {
        static final List<String> frames = Collections.synchronizedList(new ArrayList<>());
        private String name;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            // Only the file name is kept, so entries read like second.mp4@0.
            name = new File(path).getName();
            super.setDataSource(path);
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            // Microseconds to milliseconds.
            frames.add(name + "@" + timeUs / 1000);
            return super.getFrameAtTime(timeUs, option);
        }
    }

    @Test
    @Config(shadows = FrameLog.class)
    public void theExportDrawsTheCutClipsInOrderWithTheCaptionAndHasTheThemesVoice() throws Exception {
        FrameLog.frames.clear();
        // A frame at time 0 is registered for each video, so the retriever has a picture for both
        // clips.
        for (String name : new String[]{"first.mp4", "second.mp4"}) {
            ShadowMediaMetadataRetriever.addFrame(new File(videos, name).getAbsolutePath(), 0,
                    Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        }
        DZEditActivity edit = openEditScreen();
        selectTheme(edit, 404);
        click(edit, R.id.edit_text);
        ((EditText) edit.findViewById(R.id.edit_text_input)).setText("Hi");
        click(edit, R.id.edit_text_done);
        // The caption covering 0 ms, whose width is checked after export.
        Effect caption = edit.getTimeline().getOverlayAt(0);
        // in clip mode a part of the clip is cut and the other video added after it
        click(edit, R.id.edit_clip);
        idle(1000);
        click(edit, R.id.edit_clip_cut);
        idle(3000);
        click(edit, R.id.edit_clip_cut);
        click(edit, R.id.edit_clip_add);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The pick is also recorded as a plain start. It is taken here, so the next() call inside
        // export() sees only my videos.
        shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(videos, "first.mp4"))));
        click(edit, R.id.edit_clip_done);
        // The cut made on second.mp4; its bounds are in ms, as are the logged frame times.
        CutSegment cut = edit.getTimeline().getClip(0).getCuts().get(0);

        File movie = export(edit);
        // each frame in turn: second.mp4 from 0 to its end without the cut part, then first.mp4
        List<String> frames = new ArrayList<>(FrameLog.frames);
        long last = -1;
        String clip = "second.mp4";
        // Frame times must rise within each clip and skip the cut in second.mp4. The switch to
        // first.mp4 happens once, only after second.mp4 passed 9900 ms, and then last starts again
        // at −1.
        for (String frame : frames) {
            long time = Long.parseLong(frame.split("@")[1]);
            if (!frame.startsWith(clip)) {
                assertTrue(frame, last > 9900 && clip.equals("second.mp4") && frame.startsWith("first.mp4"));
                clip = "first.mp4";
                last = -1;
            }
            assertTrue(frame, time > last && (time < cut.getCutStart() || time >= cut.getCutEnd() || clip.equals("first.mp4")));
            last = time;
        }
        // The export starts with the frame at 0 of second.mp4.
        assertEquals("second.mp4@0", frames.get(0));
        assertTrue(clip.equals("first.mp4") && last > 9900);
        // The caption is drawn over the exported picture, and its width there is 640.
        assertEquals("the caption is drawn over the exported picture", 640, caption.getWidth(), 0f);

        // The first 4096 bytes of the file are compared with the recorded pattern; theme 404's
        // voice must have changed them.
        byte[] sound = new byte[4096];
        try (java.io.FileInputStream in = new java.io.FileInputStream(movie)) {
            assertEquals(sound.length, in.read(sound));
        }
        byte[] own = new byte[sound.length];
        for (int i = 0; i < own.length; i++) own[i] = (byte) i;
        assertFalse("Funnytalk's voice", Arrays.equals(own, sound));
    }

    @Test
    public void musicPickedIsAddedToTheExportedSound() throws Exception {
        File song = new File(FilePaths.getBaseDir() + FilePaths.MUSIC_FOLDER, "song.mp3");
        // The music file must be new and is empty. Its sound is the extractor track below: 40000
        // bytes of samples equal to 1.
        assertTrue(song.getParentFile().mkdirs() && song.createNewFile());
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getAbsolutePath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), ones(TRACK_BYTES));

        DZEditActivity edit = openEditScreen();
        click(edit, R.id.edit_music);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(DZMusicActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker start is recorded both for a result and as a plain start, and both must be
        // the same intent.
        assertEquals(pick.intent, shadowOf(edit).getNextStartedActivity());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra(DZMusicActivity.KEY_MUSIC_PATH, song.getAbsolutePath())
                .putExtra(DZMusicActivity.KEY_MUSIC_TITLE, "Song"));
        // The music button shows the returned title.
        assertEquals("Song", text(edit, R.id.edit_music));

        File movie = export(edit);
        // Mixing keeps the length of the movie's sound, 40000 bytes.
        assertEquals(TRACK_BYTES, movie.length());
        byte[] start = new byte[4];
        try (java.io.FileInputStream in = new java.io.FileInputStream(movie)) {
            // Recorded bytes 0, 1, 2, 3 are samples 256 and 770. Adding 1 gives 257 and 771, which
            // are written low byte first as 1, 1 and 3, 3.
            assertEquals(4, in.read(start));
        }
        // the movie's first samples 256 and 770, each with the music's 1 added
        assertArrayEquals(new byte[]{1, 1, 3, 3}, start);
    }

    @Test
    public void firstUseCoachMarksPointAtThePlayerThenAtPulseEffectsUntilSkipped() throws Exception {
        // All preferences are cleared, so both edit coach marks count as unseen.
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        DZEditActivity edit = openEditScreen();
        CoachMarkOverlay overlay = edit.coachMarkOverlay;
        // The overlay is attached straight to the screen's parent layout.
        assertSame(edit.mParentLayout, overlay.getParent());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue("the surface coach mark plays the movie", edit.isPlaying());
        edit.mPlayerFragment.getSurfaceView().performClick();
        // While the coach mark runs, a surface tap is refused with the Hang on... toast and
        // playback goes on.
        assertEquals("Hang on...", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isPlaying());

        Button target = null;
        Button skip = null;
        for (int i = 0; i < overlay.getChildCount(); i++) {
            View child = overlay.getChildAt(i);
            if (child instanceof Button) {
                // The target button has no text; the button with text is skip.
                if (((Button) child).getText().length() == 0) target = (Button) child;
                else skip = (Button) child;
            }
        }
        target.performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // The next coach mark, on pulse effects, pauses playback.
        assertFalse("the pulse effects coach mark pauses", edit.isPlaying());
        // and circles the first pulse effect once its (real-time) animation ends
        View first = ((RecyclerView) edit.findViewById(R.id.edit_pulse_effects)).getChildAt(0);
        int[] at = new int[2];
        first.getLocationOnScreen(at);
        // The animation runs in real time, so the loop sleeps and idles for up to 400 × 5 ms until
        // the target gets a size.
        for (int i = 0; i < 400 && target.getMinWidth() == 0; i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
        }
        // The target's centre must lie within 2 px of the first pulse effect's centre on screen,
        // on both axes.
        assertEquals(at[0] + first.getWidth() / 2f, target.getX() + target.getMinWidth() / 2f, 2f);
        assertEquals(at[1] + first.getHeight() / 2f, target.getY() + target.getMinHeight() / 2f, 2f);

        skip.performClick();
        ShadowLooper.idleMainLooper();
        // Skip detaches the overlay and records the coach mark as seen.
        assertNull(overlay.getParent());
        assertTrue(AppUtils.getPreferences(edit).getBoolean(DZEditActivity.EDIT_COACH_MARK_SHOWN, false));
        // With the overlay gone, surface taps start playback again.
        edit.mPlayerFragment.getSurfaceView().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("the surface plays again", edit.isPlaying());
    }

    @Test
    public void myVideosPlaysAndSharesAMovieAndReportsTheChosenApp() throws Exception {
        File movie = new File(exported, "movie.mp4");
        byte[] bytes = {1, 2, 3};
        try (FileOutputStream out = new FileOutputStream(movie)) {
            out.write(bytes);
        }
        DZMyVideosActivity myVideos = fromHome(R.id.home_my_videos, DZMyVideosActivity.class);
        ListView list = myVideos.findViewById(R.id.my_videos_list);
        // The row is built straight from the adapter, without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("movie.mp4", ((TextView) row.findViewById(R.id.my_video_name)).getText().toString());

        // Play starts a view intent on the movie.
        row.findViewById(R.id.my_video_play).performClick();
        Intent play = shadowOf(myVideos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // other apps get the movie as a content URI they may read, not a file URI (which throws on Android 7+)
        assertEquals("content", play.getData().getScheme());
        // The read-grant flag must be set on the intent.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The content URI opens through the resolver to the same three bytes that were written.
        try (java.io.InputStream in = myVideos.getContentResolver().openInputStream(play.getData())) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        row.findViewById(R.id.my_video_share).performClick();
        Intent chooser = shadowOf(myVideos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent streams the same content URI as play, with the same read grant.
        assertEquals(play.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The chooser reports the app picked through the sender it was given (SDK 35 keeps it
        // under this key).
        IntentSender chosen = chooser.getParcelableExtra("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER");
        ComponentName app = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Sending through the chooser's sender with a chosen component is what the chooser does
        // when the user picks an app.
        chosen.sendIntent(myVideos, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, app), null, null);
        ShadowLooper.idleMainLooper();
        // The sender delivers a broadcast aimed at ShareReceiver that carries the chosen
        // component.
        Intent report = shadowOf(myVideos.getApplication()).getBroadcastIntents().get(0);
        assertEquals(ShareReceiver.class.getName(), report.getComponent().getClassName());
        assertEquals(app, report.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT));
        // the manifest registers the receiver that takes the report
        assertTrue(shadowOf(myVideos.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof ShareReceiver));
    }
}
