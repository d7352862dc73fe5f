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
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnevex.vizmato.StandIns;
import com.obnevex.vizmato.adapters.ShareReceiver;
import com.obnevex.vizmato.adapters.ThemeFilterAdapter;
import com.obnevex.vizmato.coachmark.CoachMarkOverlay;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilePaths;
import com.obnevex.vizmato_framework.content.ContentSourceProvider;
import com.obnevex.vizmatp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** The library, the edit screen and my videos, each reached from home as the user does. */
@RunWith(RobolectricTestRunner.class)
public class EditScreenTest {

    private static final int TRACK_BYTES = 40000;
    private File videos;
    private File exported;

    @Before
    public void videos() throws IOException {
        // Robolectric's codecs copy their input: the decoded PCM is the track's data.
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, copy));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192, copy));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, copy));
        videos = new File(FilePaths.getBaseDir() + FilePaths.VIDEO_FOLDER);
        exported = new File(FilePaths.getBaseDir() + FilePaths.EXPORT_FOLDER);
        assertTrue(exported.mkdirs());
        recorded("first.mp4", 1000000L);
        recorded("second.mp4", 2000000L);
        new File(videos, "notes.txt").createNewFile();
        // the first-use coach marks have their own test
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(DZEditActivity.EDIT_COACH_MARK_SHOWN, true).commit();
    }

    @After
    public void clear() {
        ShadowMediaCodec.clearCodecs();
        ShadowMediaExtractor.reset();
    }

    /** A recorded 10 s video whose sound is TRACK_BYTES of PCM. */
    private void recorded(String name, long time) throws IOException {
        File file = new File(videos, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        assertTrue(file.setLastModified(time));
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 10000000L);
        byte[] track = new byte[TRACK_BYTES];
        for (int i = 0; i < track.length; i++) track[i] = (byte) i;
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format, track);
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T fromHome(int button, Class<T> screen) {
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("welcomeScreen", true).apply();
        DZMainActivity home = Robolectric.buildActivity(DZMainActivity.class).setup().get();
        home.findViewById(button).performClick();
        return next(home, screen);
    }

    private DZEditActivity openEditScreen() {
        LibraryActivity library = fromHome(R.id.home_library, LibraryActivity.class);
        ListView list = library.findViewById(R.id.library_list);
        shadowOf(list).performItemClick(0);
        return next(library, DZEditActivity.class);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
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
        assertEquals("0:00 / 0:10", text(edit, R.id.edit_duration));

        click(edit, R.id.edit_play);
        assertTrue(edit.isPlaying());
        assertEquals("Pause", text(edit, R.id.edit_play));
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals("0:02 / 0:10", text(edit, R.id.edit_duration));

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
        click(edit, R.id.edit_clip_cut);
        assertEquals(View.VISIBLE, edit.mClipCutOverlay.getVisibility());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        click(edit, R.id.edit_clip_cut);
        assertEquals(View.GONE, edit.mClipCutOverlay.getVisibility());
        // paused past the end of the shortened movie
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        click(edit, R.id.edit_clip_play);
        assertFalse(edit.isPlaying());
        click(edit, R.id.edit_clip_done);

        assertEquals(EditMode.PLAYER, edit.mCurrentMode);
        long duration = edit.getTimeline().getDuration();
        assertEquals(7000, duration, 50);
        assertEquals("the playhead stays within the movie", duration, edit.mPlayerFragment.getCurrentPosition(false));
        String length = AppUtils.formatDuration(duration);
        assertEquals(length + " / " + length, text(edit, R.id.edit_duration));
        assertEquals(View.GONE, edit.findViewById(R.id.edit_clip_panel).getVisibility());
    }

    @Test
    public void clipsAddedFromTheLibraryAreSelectedMovedAndDeleted() {
        DZEditActivity edit = openEditScreen();
        click(edit, R.id.edit_clip);
        click(edit, R.id.edit_clip_add);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, pick.intent).setup().get();
        shadowOf((ListView) library.findViewById(R.id.library_list)).performItemClick(1);
        assertTrue(library.isFinishing());
        shadowOf(edit).receiveResult(pick.intent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
        assertEquals(20000, edit.getTimeline().getDuration());
        assertTrue(text(edit, R.id.edit_duration).endsWith("/ 0:20"));

        RecyclerView clips = edit.findViewById(R.id.edit_clip_list);
        layOut(clips);
        assertEquals(2, clips.getChildCount());
        clips.getChildAt(1).performClick();
        assertEquals(10000, edit.mPlayerFragment.getCurrentPosition(false));
        layOut(clips);
        assertTrue(clips.getChildAt(1).isSelected());

        // dragging the playing clip to the front keeps the playhead on it
        edit.mTimelineController.repositionClip(1, 0);
        assertTrue(edit.getTimeline().getClip(0).getName().endsWith("first.mp4"));
        assertEquals(0, edit.mPlayerFragment.getCurrentPosition(false));

        edit.mTimelineController.deleteClip(1);
        assertEquals(1, edit.getTimeline().getClipCount());
        assertTrue(text(edit, R.id.edit_duration).endsWith("/ 0:10"));
        edit.mTimelineController.deleteClip(0);
        assertEquals("the movie keeps its last clip", 1, edit.getTimeline().getClipCount());
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(72, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 72);
    }

    private static View stripItem(RecyclerView strip, int position) {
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
        int theme = -1, filter = -1, locked = -1, onDemand = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View item = stripItem(strip, i);
            HashMap<String, Object> info = adapter.getItems().get(i);
            boolean free = item.findViewById(R.id.strip_item_lock).getVisibility() == View.GONE;
            boolean isTheme = info.containsKey("FLAVOUR_ID");
            if (Boolean.TRUE.equals(info.get("RESOURCE_IS_ON_DEMAND"))) {
                if (onDemand < 0) onDemand = i;
            } else if (free && isTheme && theme < 0) theme = i;
            else if (free && !isTheme && filter < 0) filter = i;
            else if (!free && locked < 0) locked = i;
        }

        edit.mPlayerFragment.onSurfaceTextureAvailable(new SurfaceTexture(1), 320, 240);
        stripItem(strip, theme).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(adapter.getItems().get(theme).get("FLAVOUR_ID"), edit.getMovieFlavour().get("FLAVOUR_ID"));
        stripItem(strip, filter).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(400, edit.getMovieFlavour().get("FLAVOUR_ID"));
        assertEquals(adapter.getItems().get(filter).get("FILTER_VIDEO_EFFECT"), edit.getMovieFlavour().get("FILTER_VIDEO_EFFECT"));
        click(edit, R.id.edit_play); // while playing, frames go through VideoPlayback with the movie's flavour
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        shadowOf(edit.mPlayerFragment.mGl.getLooper()).idle();
        assertEquals(400, edit.mPlayerFragment.mPlayback.getState());
        click(edit, R.id.edit_play);

        HashMap<String, Object> applied = edit.getMovieFlavour();
        stripItem(strip, locked).performClick();
        ShadowLooper.idleMainLooper();
        assertSame("a locked item is not applied", applied, edit.getMovieFlavour());
        assertEquals(View.VISIBLE, edit.mPurchaseCTA.getVisibility());
        edit.mPurchaseCTA.performClick();
        assertEquals(DZStoreActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // an on-demand theme not on the device downloads first (0% shown); a second tap cancels
        stripItem(strip, onDemand).performClick();
        TextView progress = stripItem(strip, onDemand).findViewById(R.id.strip_item_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("0%", progress.getText().toString());
        stripItem(strip, onDemand).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, stripItem(strip, onDemand).findViewById(R.id.strip_item_progress).getVisibility());
        // tapped again it downloads from the content host, then applies
        File resource = new File(String.valueOf(adapter.getItems().get(onDemand).get("FLAVOUR_AUDIO_PATH")));
        long served = new File(StandIns.data, "content.example/OnDemand/Themes/" + resource.getName() + "/index.mp3").length();
        int downloading = onDemand;
        StandIns.waitFor(() -> !resource.exists());
        stripItem(strip, downloading).performClick();
        StandIns.waitFor(() -> resource.length() == served && stripItem(strip, downloading)
                .findViewById(R.id.strip_item_progress).getVisibility() == View.GONE);
        assertEquals(served, resource.length());
        stripItem(strip, downloading).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(adapter.getItems().get(onDemand).get("FLAVOUR_ID"), edit.getMovieFlavour().get("FLAVOUR_ID"));
    }

    @Test
    public void textModeAddsTextOverTheClipAndReturnsToThePlayer() {
        DZEditActivity edit = openEditScreen();
        click(edit, R.id.edit_play);
        click(edit, R.id.edit_text);
        assertEquals(EditMode.TEXT, edit.mCurrentMode);
        assertFalse("text is typed over a still picture", edit.isPlaying());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_text_panel).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.edit_menu).getVisibility());

        ((EditText) edit.findViewById(R.id.edit_text_input)).setText("Hello");
        click(edit, R.id.edit_text_done);
        assertEquals(EditMode.PLAYER, edit.mCurrentMode);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_menu).getVisibility());
        assertNotNull(edit.getTimeline().getOverlayAt(5000));
    }

    /** Exports the movie and opens my videos with it, as the screen does when the file is saved. */
    private static File export(DZEditActivity edit) throws InterruptedException {
        click(edit, R.id.edit_export);
        assertEquals(EditMode.EXPORT, edit.mCurrentMode);
        click(edit, R.id.edit_clip);
        assertEquals("Hang on...", ShadowToast.getTextOfLatestToast());
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(edit).peekNextStartedActivity();
        }
        assertEquals(EditMode.PLAYER, edit.mCurrentMode);
        DZMyVideosActivity myVideos = next(edit, DZMyVideosActivity.class);
        ListView list = myVideos.findViewById(R.id.my_videos_list);
        assertEquals(1, list.getAdapter().getCount());
        return (File) list.getAdapter().getItem(0);
    }

    @Test
    public void exportedMovieIsFoundInMyVideos() throws Exception {
        File movie = export(openEditScreen());
        assertTrue(movie.getName().startsWith("second_"));
        assertEquals("the whole sound track", TRACK_BYTES, movie.length());
    }

    @Test
    public void musicPickedIsAddedToTheExportedSound() throws Exception {
        File song = new File(FilePaths.getBaseDir() + FilePaths.MUSIC_FOLDER, "song.mp3");
        assertTrue(song.getParentFile().mkdirs() && song.createNewFile());
        byte[] ones = new byte[TRACK_BYTES];
        for (int i = 0; i < ones.length; i += 2) ones[i] = 1;
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getAbsolutePath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), ones);

        DZEditActivity edit = openEditScreen();
        click(edit, R.id.edit_music);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(DZMusicActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(pick.intent, shadowOf(edit).getNextStartedActivity());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra(DZMusicActivity.KEY_MUSIC_PATH, song.getAbsolutePath())
                .putExtra(DZMusicActivity.KEY_MUSIC_TITLE, "Song"));
        assertEquals("Song", text(edit, R.id.edit_music));

        File movie = export(edit);
        assertEquals(TRACK_BYTES, movie.length());
        byte[] start = new byte[4];
        try (java.io.FileInputStream in = new java.io.FileInputStream(movie)) {
            assertEquals(4, in.read(start));
        }
        // the movie's first samples 256 and 770, each with the music's 1 added
        assertArrayEquals(new byte[]{1, 1, 3, 3}, start);
    }

    @Test
    public void firstUseCoachMarksPointAtThePlayerThenAtPulseEffectsUntilSkipped() {
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        DZEditActivity edit = openEditScreen();
        CoachMarkOverlay overlay = edit.coachMarkOverlay;
        assertSame(edit.mParentLayout, overlay.getParent());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue("the surface coach mark plays the movie", edit.isPlaying());
        edit.mPlayerFragment.getSurfaceView().performClick();
        assertEquals("Hang on...", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isPlaying());

        Button target = null;
        Button skip = null;
        for (int i = 0; i < overlay.getChildCount(); i++) {
            View child = overlay.getChildAt(i);
            if (child instanceof Button) {
                if (((Button) child).getText().length() == 0) target = (Button) child;
                else skip = (Button) child;
            }
        }
        target.performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse("the pulse effects coach mark pauses", edit.isPlaying());

        skip.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(overlay.getParent());
        assertTrue(AppUtils.getPreferences(edit).getBoolean(DZEditActivity.EDIT_COACH_MARK_SHOWN, false));
        edit.mPlayerFragment.getSurfaceView().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("the surface plays again", edit.isPlaying());
    }

    @Test
    public void myVideosPlaysAndSharesAMovieAndReportsTheChosenApp() throws Exception {
        File movie = new File(exported, "movie.mp4");
        assertTrue(movie.createNewFile());
        DZMyVideosActivity myVideos = fromHome(R.id.home_my_videos, DZMyVideosActivity.class);
        ListView list = myVideos.findViewById(R.id.my_videos_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("movie.mp4", ((TextView) row.findViewById(R.id.my_video_name)).getText().toString());

        row.findViewById(R.id.my_video_play).performClick();
        Intent play = shadowOf(myVideos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(movie), play.getData());

        row.findViewById(R.id.my_video_share).performClick();
        Intent chooser = shadowOf(myVideos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(movie), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The chooser reports the app picked through the sender it was given (SDK 35 keeps it
        // under this key).
        IntentSender chosen = chooser.getParcelableExtra("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER");
        ComponentName app = new ComponentName("com.example.mail", "com.example.mail.Compose");
        chosen.sendIntent(myVideos, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, app), null, null);
        ShadowLooper.idleMainLooper();
        Intent report = shadowOf(myVideos.getApplication()).getBroadcastIntents().get(0);
        assertEquals(ShareReceiver.class.getName(), report.getComponent().getClassName());
        assertEquals(app, report.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT));
        // the manifest registers the receiver that takes the report
        assertTrue(shadowOf(myVideos.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof ShareReceiver));
    }
}
