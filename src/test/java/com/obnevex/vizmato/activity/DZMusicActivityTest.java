/*
 * Drives the background music picker under Robolectric as the edit screen opens it, and reads what
 * the user would see row by row. Setup inserts two songs into the media store, makes every media
 * player report 30 s, marks the coach mark as seen and gives the bundled track's length to the
 * metadata retriever. tearDown destroys the activity and nulls the static self-typed fields of
 * three classes, so state from one test does not reach the next. Helpers lay the list out tall
 * enough to bind every row and flatten each row's visible texts into one string. Tests can then
 * compare whole rows across tab switches, taps, search, results, downloads and coach-mark timing.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreInfo;
import com.obnevex.vizmato.StandIns;
import com.obnevex.vizmato.coachmark.CoachMarkKeys;
import com.obnevex.vizmato.dialog.AppPreferences;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilePaths;
import com.obnevex.vizmato.fragments.DZMusicGallery;
import com.obnevex.vizmatp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The background music picker, opened as the edit screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class DZMusicActivityTest {

    private Application app;
    /**
     * Set by open(); tearDown calls through it, so every test must open the activity at least
     * once.
     */
    private ActivityController<DZMusicActivity> controller;
    private DZMusicActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is opened, so the picker starts with storage read access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Every data source reports a 30000 ms duration, so any path the picker previews can be
        // prepared by the media player shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Marked as seen so no overlay covers the list; the coach-mark tests set it back to false
        // before opening.
        coachMarkShown(true);
        // Durations are in ms: 181000 shows as 3:01 and 95000 as 1:35 in the device tab rows.
        song("Blue Road", "Ana Reyes", 181000L, "blue_road.mp3");
        song("Night Drive", "The Larks", 95000L, "night_drive.mp3");
        // the bundled track the application put in files/Music; Robolectric's retriever is told its duration
        File bundled = new File(app.getFilesDir(), "Music/sunny_steps.mp3");
        // The retriever shadow is keyed by the data source built from the file's path and answers
        // 42000 ms, which the first tab shows as 0:42.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(bundled.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "42000");
    }

    @After
    public void tearDown() throws Exception {
        // Takes the activity through pause, stop and destroy before the static state is reset.
        controller.pause().stop().destroy();
        // For each of the three classes, every static field whose type is that class itself is set
        // to null. State written through AppPreferences.getInstance, as in the genre tests, then
        // starts again from a new object.
        for (Class<?> singleton : new Class<?>[]{GateKeepClass.class, StoreInfo.class, AppPreferences.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    // These fields may be private, so access is opened before writing.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private void song(String title, String artist, long duration, String fileName) {
        // Inserts one row into the external audio table with IS_MUSIC set to 1; no audio file is
        // written.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void coachMarkShown(boolean shown) {
        // commit rather than apply, so the value is stored synchronously before open() builds the
        // activity.
        AppUtils.getPreferences(app).edit().putBoolean(CoachMarkKeys.MUSIC_COACH_MARK_SHOWN, shown).commit();
    }

    private void open(String currentPath) {
        Intent intent = new Intent(app, DZMusicActivity.class);
        // With a null path no current track is passed in, as when no music has been chosen yet.
        if (currentPath != null) intent.putExtra(DZMusicActivity.KEY_MUSIC_PATH, currentPath);
        // setup() runs create, start, post-create, resume and visible, so the fragment and lists
        // exist when idle() runs the posted work.
        controller = Robolectric.buildActivity(DZMusicActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        // Runs every task posted to the main looper without moving the clock, which is where the
        // list updates and clicks finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        // The main list is looked up by music_list; when that id is absent, the first RecyclerView
        // found depth-first under music_gallery_list is used instead.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.music_list);
        if (list == null) {
            ViewGroupFinder finder = new ViewGroupFinder();
            list = finder.find(activity.findViewById(R.id.music_gallery_list));
        }
        // The list is measured and laid out at exactly 1080 × 4000 px on every call, so all rows
        // of these short lists get a bound holder. A row below the bottom would have none, and
        // rows() or tapRow() would fail on it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static class ViewGroupFinder {
        /**
         * Depth-first, children in index order: returns the first RecyclerView reached, or null
         * when the subtree has none.
         */
        RecyclerView find(View view) {
            if (view instanceof RecyclerView) return (RecyclerView) view;
            if (view instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    RecyclerView found = find(group.getChildAt(i));
                    if (found != null) return found;
                }
            }
            return null;
        }
    }

    /** The texts of each row, in order. */
    private List<String> rows() {
        RecyclerView list = list();
        List<String> rows = new ArrayList<>();
        // Positions come from the adapter count, so each adapter item must have a bound holder
        // after list() has laid the list out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(texts(row));
        }
        return rows;
    }

    private static String texts(View view) {
        // A TextView counts only when VISIBLE; INVISIBLE and GONE ones give an empty string.
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = texts(group.getChildAt(i));
                // Non-empty child texts are joined with | in child order, and empty ones add no
                // separator. Title, artist and duration views give, for example, title|artist|3:01
                // with no gaps for hidden views.
                if (!child.isEmpty()) text.append(text.length() > 0 ? "|" : "").append(child);
            }
        }
        return text.toString();
    }

    private void tapRow(int position, int cardId) {
        // cardId is the clickable view inside the row: device and bundled rows use card_view,
        // genre rows music_genre_item_card_view.
        list().findViewHolderForAdapterPosition(position).itemView.findViewById(cardId).performClick();
        idle();
    }

    private void selectTab(int position) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.music_gallery_tabs);
        tabs.getTabAt(position).select();
        idle();
    }

    private DZMusicGallery gallery() {
        // The gallery fragment holds the selection and the playback state that the tests read.
        return (DZMusicGallery) activity.getSupportFragmentManager().findFragmentById(R.id.music_gallery);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void listsViztunesAndDeviceMusic() {
        open(null);

        // First tab: the no-music row, a header, the bundled track (42000 ms from the retriever as
        // 0:42) and a card with two genre names. Only the first four rows are compared.
        assertEquals(Arrays.asList("No music", "Popular tracks", "Sunny Steps|Viztunes|0:42", "Happy|Energetic"),
                rows().subList(0, 4));
        selectTab(1);
        // The device tab lists the no-music row, then each inserted song as title|artist|duration.
        assertEquals(Arrays.asList("No music", "Blue Road|Ana Reyes|3:01", "Night Drive|The Larks|1:35"), rows());
    }

    @Test
    public void tapPreviewsAndSelectsTapAgainDeselectsNoMusicRowClears() {
        open(null);
        selectTab(1);

        // Row 1 of the device tab is the first inserted song. Tapping its card selects and
        // previews it, and shows its playing animation.
        tapRow(1, R.id.card_view);
        assertTrue(gallery().getSelectedTrack().getPath().contains("/Music/blue_road"));
        assertTrue(gallery().isPlaying());
        assertEquals(View.VISIBLE, list().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.music_anim).getVisibility());

        // Tapping the selected row again deselects it and stops the preview.
        tapRow(1, R.id.card_view);
        assertNull(gallery().getSelectedTrack());
        assertFalse(gallery().isPlaying());

        tapRow(2, R.id.card_view);
        // Row 0, no music, clears a selection made just before, and the active path becomes an
        // empty string.
        tapRow(0, R.id.card_view);
        assertNull(gallery().getSelectedTrack());
        assertEquals("", gallery().getActivePath());
    }

    @Test
    public void nextAndPreviousFollowTheList() {
        open(null);
        // With nothing selected, next picks the first track of the first tab, the bundled one. Its
        // file must exist and hold bytes.
        click(R.id.music_gallery_next);
        assertEquals("Sunny Steps", gallery().getSelectedTrack().getTitle());
        assertTrue(new File(gallery().getSelectedTrack().getPath()).length() > 0);
        // Previous is disabled while the first track of the tab is selected.
        assertFalse(activity.findViewById(R.id.music_gallery_previous).isEnabled());

        selectTab(1);
        // On the device tab next starts again from its first song, and at the last song next is
        // disabled.
        click(R.id.music_gallery_next);
        assertEquals("Blue Road", gallery().getSelectedTrack().getTitle());
        click(R.id.music_gallery_next);
        assertEquals("Night Drive", gallery().getSelectedTrack().getTitle());
        assertFalse(activity.findViewById(R.id.music_gallery_next).isEnabled());
        click(R.id.music_gallery_previous);
        assertEquals("Blue Road", gallery().getSelectedTrack().getTitle());
    }

    @Test
    public void searchMatchesTitleOrArtistOnBothTabs() {
        open(null);
        EditText search = (EditText) activity.findViewById(R.id.music_gallery_search);

        // Search matches case-insensitively on the title; the no-music row and the header stay on
        // the first tab.
        search.setText("steps");
        idle();
        assertEquals(Arrays.asList("No music", "Popular tracks", "Sunny Steps|Viztunes|0:42"), rows().subList(0, 3));
        search.setText("");
        idle();

        selectTab(1);
        // Upper case matches an artist. On the device tab only the matching song is left, without
        // the no-music row.
        search.setText("LARKS");
        idle();
        assertEquals(Arrays.asList("Night Drive|The Larks|1:35"), rows());
        search.setText("");
        idle();
        // Clearing the search restores the no-music row and both songs.
        assertEquals(3, rows().size());
    }

    @Test
    public void doneHandsTheChosenTrackBack() {
        open(null);
        selectTab(1);
        tapRow(2, R.id.card_view);

        // The done menu item finishes with RESULT_OK and an intent carrying the selected path and
        // title.
        shadowOf(activity).clickMenuItem(R.id.action_done);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getStringExtra(DZMusicActivity.KEY_MUSIC_PATH).contains("/Music/night_drive"));
        assertEquals("Night Drive", result.getStringExtra(DZMusicActivity.KEY_MUSIC_TITLE));
    }

    @Test
    public void turnedTheListStillPicksATrack() {
        open(null);
        // Recreated as on rotation; activity is read again so the helpers find the new views and
        // the new fragment.
        controller.recreate();
        activity = controller.get();
        idle();
        selectTab(1);

        tapRow(1, R.id.card_view);
        assertTrue(gallery().getSelectedTrack().getPath().contains("/Music/blue_road"));
        assertTrue(gallery().isPlaying());
    }

    @Test
    public void aTrackThatCannotPlayLeavesNothingToPlay() {
        open(null);
        selectTab(1);
        // The track is selected once to learn its path, deselected, and only then is the player
        // shadow told to throw IOException for that path.
        tapRow(1, R.id.card_view);
        String path = gallery().getSelectedTrack().getPath();
        tapRow(1, R.id.card_view);
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));

        // Now the preview fails: nothing stays selected and play/pause is disabled.
        tapRow(1, R.id.card_view);
        assertNull(gallery().getSelectedTrack());
        assertFalse(activity.findViewById(R.id.music_gallery_play_pause).isEnabled());
    }

    @Test
    public void genreCardOpensItsStoreListAndATrackDownloadsAndPlays() throws Exception {
        StandIns.start();
        StandIns.resetSingletons();
        // 40000 zero bytes are written where the track's bucket and key point.
        byte[] audio = new byte[40000];
        File object = new File(StandIns.objects, "vizmato-cloud/viztunes/happy/7.mp3");
        object.getParentFile().mkdirs();
        Files.write(object.toPath(), audio);
        // The track's JSON names its folder, bucket and key; its folder happy decides the local
        // path asserted below.
        AppPreferences.getInstance(app).setGenreTracks("Energetic",
                "[{\"id\": 7, \"title\": \"Garage Riff\", \"duration\": 30000, \"folder\": \"happy\","
                        + " \"bucket\": \"vizmato-cloud\", \"key\": \"viztunes/happy/7.mp3\"}]");
        open(null);

        RecyclerView list = list();
        // Row 3 is the card with two genres. Its second background must have a drawable, and its
        // second holder opens the genre whose tracks were set.
        View card = list.findViewHolderForAdapterPosition(3).itemView;
        assertNotNull(card.findViewById(R.id.music_second_genre_background).getBackground());
        card.findViewById(R.id.music_second_genre_holder).performClick();
        idle();

        // A genre list shows each track as title|duration, with 30000 ms shown as 0:30.
        assertEquals(Arrays.asList("Garage Riff|0:30"), rows());
        View status = list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.music_genre_item_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        // Not yet on the device, the row shows the download icon.
        assertEquals(R.drawable.icon_download_music, shadowOf(((android.widget.ImageView) status).getDrawable()).getCreatedFromResId());

        // The first tap starts the download and shows progress; waitFor polls until progress is
        // gone.
        tapRow(0, R.id.music_genre_item_card_view);
        assertEquals(View.VISIBLE, list().findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.music_genre_item_progress).getVisibility());
        StandIns.waitFor(() -> list().findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.music_genre_item_progress).getVisibility() == View.GONE);

        // A second tap on the downloaded row selects and plays the file.
        tapRow(0, R.id.music_genre_item_card_view);
        assertEquals("Garage Riff", gallery().getSelectedTrack().getTitle());
        // in its genre folder inside the app folder
        assertEquals(FilePaths.getBaseDir() + "/happy/7.mp3", gallery().getSelectedTrack().getPath());
        assertTrue(new File(gallery().getSelectedTrack().getPath()).exists());
        assertTrue(gallery().isPlaying());

        // Back leaves the genre list, and the main list with the no-music row returns.
        activity.onBackPressed();
        idle();
        assertEquals("No music", rows().get(0));
    }

    @Test
    public void anUnownedTrackAsksToBeBought() throws Exception {
        AppPreferences.getInstance(app).setGenreTracks("Happy",
                "[{\"id\": 1005, \"title\": \"Funk Junk\", \"duration\": 60000}]");
        open(null);
        // The first genre holder of the card on row 3 opens this genre's list.
        list().findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.music_first_genre_holder).performClick();
        idle();

        tapRow(0, R.id.music_genre_item_card_view);
        // Tapping a track that is not owned shows a dialog titled with the track's name.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Funk Junk", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        dialog.dismiss();
        // After the dialog is dismissed, done does not finish the activity and a dialog is showing
        // again.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void musicCoachMarkShowsOnceOnTheFirstViztunesTrack() {
        coachMarkShown(false);
        open(null);
        // The coach mark is added once 800 ms have passed on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));

        // The overlay is the third child of baselayout; the next two tests read the same index.
        View overlay = ((android.view.ViewGroup) activity.findViewById(R.id.baselayout)).getChildAt(2);
        assertNotNull(overlay);
        // Once shown, it is recorded as seen.
        assertTrue(AppUtils.getPreferences(app).getBoolean(CoachMarkKeys.MUSIC_COACH_MARK_SHOWN, false));

        // Row 2 is the bundled track; 3600 ms are then let pass on the main looper.
        tapRow(2, R.id.card_view);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3600));
        // Done is clicked as a view found by id, and the result path ends with the bundled track's
        // file name.
        activity.findViewById(R.id.action_done).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra(DZMusicActivity.KEY_MUSIC_PATH).endsWith("sunny_steps.mp3"));
    }

    @Test
    public void twoQuickPicksThenSkipLeaveNoStepBehind() {
        coachMarkShown(false);
        open(null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        android.view.ViewGroup base = (android.view.ViewGroup) activity.findViewById(R.id.baselayout);

        // Three quick taps on the same row select, deselect and select again; each only runs
        // posted work without moving the clock.
        tapRow(2, R.id.card_view);
        tapRow(2, R.id.card_view);
        tapRow(2, R.id.card_view);
        ArrayList<View> skip = new ArrayList<>();
        // Skip is found by its text inside the overlay.
        base.getChildAt(2).findViewsWithText(skip, "Skip", View.FIND_VIEWS_WITH_TEXT);
        skip.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3600));

        // Only the two original children of baselayout remain, so no overlay step was left added.
        assertEquals(2, base.getChildCount());
        assertEquals("Sunny Steps", gallery().getSelectedTrack().getTitle());
    }

    @Test
    public void leavingBeforeTheCoachMarkShowsKeepsItForTheNextVisit() {
        coachMarkShown(false);
        open(null);
        // The activity is left and destroyed before the 800 ms pass, and the flag stays false.
        activity.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        assertFalse(AppUtils.getPreferences(app).getBoolean(CoachMarkKeys.MUSIC_COACH_MARK_SHOWN, false));

        open(null);
        // On the next visit the overlay is added again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        assertNotNull(((android.view.ViewGroup) activity.findViewById(R.id.baselayout)).getChildAt(2));
    }

    @Test
    @Config(qualifiers = "w360dp-h240dp")
    public void aWindowTooShortForTheThirdRowSkipsTheCoachMarkAndFreesTheScreen() {
        coachMarkShown(false);
        open(null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));

        assertFalse(activity.findViewById(R.id.coachMArkOverlay).isClickable());
        assertFalse(AppUtils.getPreferences(app).getBoolean(CoachMarkKeys.MUSIC_COACH_MARK_SHOWN, false));
    }
}
