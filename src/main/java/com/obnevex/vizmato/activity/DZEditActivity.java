/*
 * Edits one video file: onCreate reads its length and picture size with MediaExtractor, wraps it
 * in a Movie that DZDazzleApplication also hands out, and wires the player fragment, the theme
 * strip and the panels of each mode. changeMode is the one switch between modes: it swaps the
 * FragmentHelper panel, pauses or resumes the player and, for EXPORT, starts the export on its own
 * thread, after which onExported or onExportFailed restore the controls and go back to PLAYER.
 * Many view changes are posted as runnables on mUiHandler, so they run after the current event.
 * Themes and filters from the strip go through GateKeepClass.isLocked, and a locked one shows the
 * purchase call to action instead of being applied.
 */
package com.obnevex.vizmato.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.obnevex.multimedia.timeline.ClipSegment;
import com.obnevex.multimedia.timeline.ClipTimeline;
import com.obnevex.multimedia.timeline.Effect;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.adapters.ThemeGridAdapter2;
import com.obnevex.vizmato.coachmark.CoachMarkOverlay;
import com.obnevex.vizmato.coachmark.CoachMarkOverlayInterface;
import com.obnevex.vizmato.coachmark.CoachMarkPosition;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilePaths;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato.editor.PlayerHost;
import com.obnevex.vizmato.fragments.FilterGridFragment;
import com.obnevex.vizmato.fragments.FlavourSelectionCallback;
import com.obnevex.vizmato.fragments.ThemeFilterFragmentPostProcessing;
import com.obnevex.vizmatp.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The edit screen for one video (the intent's data): the player, the modes PLAYER, TEXT, CLIP
 * and EXPORT, the clip list of the timeline, text over a clip and the export into the exported
 * videos folder, which my videos lists.
 */
public class DZEditActivity extends AppCompatActivity implements PlayerHost, EditPlayerFragment.PlayerListener,
        CoachMarkOverlayInterface, FlavourSelectionCallback, FilterGridFragment.CustomVideoFlavourCallback {

    /** The text layer's effect type on the timeline. */
    private static final int TEXT_EFFECT = 201;
    /** Preference set once the edit screen's coach marks have been seen or skipped. */
    static final String EDIT_COACH_MARK_SHOWN = "edit_coach_mark_shown";
    /**
     * How long the overlay waits before the player coach mark is shown.
     */
    private static final long COACH_MARK_DELAY_MS = 1000;
    /**
     * The flavour that a filter from the strip is merged into.
     */
    private static final int CUSTOM_FLAVOUR = 400;
    /**
     * Request code of the library pick; onActivityResult appends its video as a clip.
     */
    static final int REQUEST_ADD_CLIP = 1;
    /**
     * Request code of the music pick; onActivityResult sets its path as the movie's music.
     */
    static final int REQUEST_MUSIC = 2;

    ViewGroup mParentLayout;
    TextView mPurchaseCTA;
    CoachMarkOverlay coachMarkOverlay;
    /**
     * Also a marker: once non-null, taps on the coach-mark overlay do nothing.
     */
    Handler handler;

    View mPlayPauseButton;
    View mClipCutOverlay;
    /**
     * The player holder's last laid-out size; the layout listener compares against it to skip
     * layouts that keep the size.
     */
    int mPlayerWidth;
    int mPlayerHeight;
    EditPlayerFragment mPlayerFragment;
    /**
     * EXPORT stays current until onExported or onExportFailed switch back to PLAYER.
     */
    EditMode mCurrentMode = EditMode.PLAYER;
    TimelineController mTimelineController;
    FragmentHelper mCurrentFragmentHelper;
    /**
     * Read by onPlayerPaused, which clears it and restarts the player once.
     */
    boolean mEnterClip;

    /**
     * Created with the activity, so its runnables run on the UI thread after the event that posted
     * them.
     */
    private final Handler mUiHandler = new Handler();
    private Movie mMovie;
    private FragmentHelper mPlayerHelper;
    private FragmentHelper mTextHelper;
    private FragmentHelper mClipHelper;
    private TextView mDurationText;
    private EditText mTextInput;
    /**
     * Fallback size for the export when no track reports one.
     */
    private int mVideoWidth = 640;
    private int mVideoHeight = 480;

    /** The play state shown by the current mode's panel. */
    static class FragmentHelper {
        /**
         * The view that showPanel scales in or out when the mode changes.
         */
        final View panel;
        private final TextView playToggle;

        FragmentHelper(View panel, TextView playToggle) {
            this.panel = panel;
            this.playToggle = playToggle;
        }

        /**
         * Selected state and label follow the player: "pause" while playing, "play" otherwise.
         */
        void setPlaying(boolean playing) {
            playToggle.setSelected(playing);
            playToggle.setText(playing ? R.string.edit_pause : R.string.edit_play);
        }
    }

    /**
     * The intent must carry a data URI whose path names the video file; an unreadable one ends the
     * screen before any view is looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        File video = new File(getIntent().getData().getPath());
        long duration = readVideo(video);
        // readVideo returns 0 on a read failure, and a file with no reported duration also lands
        // here.
        if (duration <= 0) {
            Toast.makeText(this, R.string.edit_unreadable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mMovie = new Movie(video.getPath(), duration);
        // From here the movie is what DZDazzleApplication.getMovie returns.
        DZDazzleApplication.setMovie(mMovie);

        mParentLayout = (ViewGroup) findViewById(R.id.edit_parent);
        mPlayPauseButton = findViewById(R.id.edit_play_pause);
        mPurchaseCTA = (TextView) findViewById(R.id.edit_purchase_cta);
        mPurchaseCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DZEditActivity.this, DZStoreActivity.class));
            }
        });
        mClipCutOverlay = findViewById(R.id.edit_clip_cut_overlay);
        mDurationText = (TextView) findViewById(R.id.edit_duration);
        mTextInput = (EditText) findViewById(R.id.edit_text_input);
        mPlayerHelper = new FragmentHelper(findViewById(R.id.edit_menu), (TextView) findViewById(R.id.edit_play));
        mTextHelper = new FragmentHelper(findViewById(R.id.edit_text_panel), (TextView) findViewById(R.id.edit_text_play));
        mClipHelper = new FragmentHelper(findViewById(R.id.edit_clip_panel), (TextView) findViewById(R.id.edit_clip_play));
        // The screen opens in PLAYER mode with the menu panel.
        mCurrentFragmentHelper = mPlayerHelper;
        mTimelineController = new TimelineController(this, (RecyclerView) findViewById(R.id.edit_clip_list));

        // The player fragment comes from the layout and is used without a null check.
        mPlayerFragment = (EditPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.edit_player_container);
        findViewById(R.id.edit_player_holder).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Without this check every layout pass would post another clip-overlay resize.
                if (mPlayerWidth == right - left && mPlayerHeight == bottom - top) return;
                mPlayerWidth = right - left;
                mPlayerHeight = bottom - top;
                // The clip overlay only needs its size while CLIP mode shows it.
                if (mCurrentMode == EditMode.CLIP) mUiHandler.post(new ResizeClipOverlayRunnable(DZEditActivity.this));
            }
        });
        // The strip's share dialog (its HipHop share) needs the Facebook SDK.
        if (!FacebookSdk.isInitialized()) {
            // Initialized only once per process; later screens skip it.
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        ThemeFilterFragmentPostProcessing strip = (ThemeFilterFragmentPostProcessing)
                getSupportFragmentManager().findFragmentById(R.id.edit_strip_container);
        // After a recreation the fragment manager already holds the strip, so only a missing one
        // is added; the callbacks are set again either way.
        if (strip == null) {
            strip = new ThemeFilterFragmentPostProcessing();
            getSupportFragmentManager().beginTransaction().add(R.id.edit_strip_container, strip).commit();
        }
        strip.setmFlavourSelectionCallback(this);
        strip.setmCustomVideoFlavourCallback(this);
        // The player starts with the pulse effects of the movie's current flavour.
        mPlayerFragment.showPulseEffects(mMovie.getFlavour());
        bindControls();
        // Seeks to the player's current position once the controls are bound.
        onMovieChanged();
        // Coach marks show until skipCoachMarkOverlay stores this preference.
        if (!AppUtils.getPreferences(this).getBoolean(EDIT_COACH_MARK_SHOWN, false)) {
            showCoachMarks();
        }
    }

    /** First use: the player surface, then where pulse effects are added. */
    private void showCoachMarks() {
        // The first mark points at the player surface.
        coachMarkOverlay = new CoachMarkOverlay(this, mPlayerFragment.getSurfaceView(), false, " ", CoachMarkPosition.TOP);
        coachMarkOverlay.setiCoachMarkOverlayInterface(this);
        coachMarkOverlay.setOverlayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handler is set just below when the overlay is added, so from then on this tap
                // returns here.
                if (handler != null) return;
                if (mPlayerFragment.isPlaying()) {
                    // Playing: move on to the pulse-effects mark; paused: end the coach marks.
                    handler = mUiHandler;
                    handler.post(new ShowPulseEffectsCoachMarkRunnable(DZEditActivity.this, 0));
                } else {
                    skipCoachMarkOverlay();
                }
            }
        });
        mParentLayout.addView(coachMarkOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        handler = mUiHandler;
        // Posting through handler also sets the marker checked by the overlay's click listener.
        handler.postDelayed(new ShowPlayerCoachMarkRunnable(this), COACH_MARK_DELAY_MS);
    }

    @Override
    public void skipCoachMarkOverlay() {
        // Nothing to do when the overlay was never made or has already left its parent.
        if (coachMarkOverlay == null || coachMarkOverlay.getParent() == null) return;
        mUiHandler.post(new RemoveCoachMarkRunnable(this));
        // Stored so that onCreate shows no coach marks again.
        AppUtils.getPreferences(this).edit().putBoolean(EDIT_COACH_MARK_SHOWN, true).apply();
        // Gives the surface and the buttons their normal actions again.
        bindControls();
    }

    /** The video's length in ms and picture size, from its tracks; 0 when it cannot be read. */
    private long readVideo(File video) {
        MediaExtractor extractor = new MediaExtractor();
        // The longest track wins: an audio track of 10,020,000 us beside a video track of
        // 10,000,000 us gives 10,020 ms.
        long durationUs = 0;
        try {
            extractor.setDataSource(video.getAbsolutePath());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
                // The movie takes the picture size of its first video.
                if (mMovie == null && format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT)) {
                    // Only while mMovie is null, in onCreate; a clip added later leaves the export
                    // size as it was.
                    mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                }
            }
        } catch (IOException e) {
            // The caller treats 0 as unreadable.
            return 0;
        } finally {
            // Runs on the failure return as well, so the extractor is always released.
            extractor.release();
        }
        // Microseconds to milliseconds by integer division: 1,999 us becomes 1 ms.
        return durationUs / 1000;
    }

    /** The controls' own actions; while exporting they only ask the user to hang on. */
    private void bindControls() {
        // One listener serves the surface and the play buttons of all three panels.
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayer();
            }
        };
        mPlayerFragment.getSurfaceView().setOnClickListener(toggle);
        findViewById(R.id.edit_play).setOnClickListener(toggle);
        findViewById(R.id.edit_text_play).setOnClickListener(toggle);
        findViewById(R.id.edit_clip_play).setOnClickListener(toggle);
        findViewById(R.id.edit_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode switches from buttons are posted, so they run after this click.
                mUiHandler.post(new SwitchToTextModeRunnable(DZEditActivity.this));
            }
        });
        findViewById(R.id.edit_text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text lands on the clip under the playhead before the switch back to PLAYER.
                addText(mTextInput.getText().toString());
                mUiHandler.post(new SwitchToPlayerModeRunnable(DZEditActivity.this));
            }
        });
        findViewById(R.id.edit_clip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMode(EditMode.CLIP);
            }
        });
        findViewById(R.id.edit_clip_cut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cut overlay follows the state the toggle has just set.
                mTimelineController.toggleCut();
                mClipCutOverlay.setVisibility(mTimelineController.isCutOpen() ? View.VISIBLE : View.GONE);
            }
        });
        findViewById(R.id.edit_clip_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paused before leaving; onActivityResult handles the chosen video under
                // REQUEST_ADD_CLIP.
                mPlayerFragment.pausePlayer();
                startActivityForResult(new Intent(DZEditActivity.this, LibraryActivity.class)
                        .putExtra(LibraryActivity.KEY_UPDATE_MOVIE, true), REQUEST_ADD_CLIP);
            }
        });
        findViewById(R.id.edit_clip_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUiHandler.post(new SwitchToPlayerModeRunnable(DZEditActivity.this));
            }
        });
        findViewById(R.id.edit_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayerFragment.pausePlayer();
                // The current music path goes along to the picker.
                startActivityForResult(new Intent(DZEditActivity.this, DZMusicActivity.class)
                        .putExtra(DZMusicActivity.KEY_MUSIC_PATH, mMovie.getMusicPath()), REQUEST_MUSIC);
            }
        });
        findViewById(R.id.edit_export).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMode(EditMode.EXPORT);
            }
        });
    }

    private void showHangOn() {
        // The surface gets its own listener; the five buttons below share another, and
        // bindControls later replaces them all.
        mPlayerFragment.getSurfaceView().setOnClickListener(new ShowHangOnClickListener(this));
        HangOnClickListener hangOn = new HangOnClickListener(this);
        for (int id : new int[]{R.id.edit_play, R.id.edit_text, R.id.edit_clip, R.id.edit_music, R.id.edit_export}) {
            findViewById(id).setOnClickListener(hangOn);
        }
    }

    /**
     * The flavour map the movie holds now.
     */
    HashMap<String, Object> getMovieFlavour() {
        return mMovie.getFlavour();
    }

    @Override
    public ClipTimeline getTimeline() {
        return mMovie.getTimeline();
    }

    @Override
    public Player getPlayer() {
        return mPlayerFragment;
    }

    boolean isPlaying() {
        return mPlayerFragment.isPlaying();
    }

    /**
     * Pausing happens at once and only the panel's state update is posted; resuming is posted
     * whole.
     */
    void togglePlayer() {
        if (mPlayerFragment.isPlaying()) {
            mPlayerFragment.pausePlayer();
            mUiHandler.post(new SyncPlayingStateRunnable(this));
        } else {
            mUiHandler.post(new ResumePlayerRunnable(this));
        }
        // The big play/pause mark fades out over the player.
        mPlayPauseButton.setVisibility(View.VISIBLE);
        // The mark grows to twice its size while fading out; ResetPlayPauseButtonRunnable runs at
        // the end.
        mPlayPauseButton.animate().alpha(0f).scaleX(2f).scaleY(2f)
                .withEndAction(new ResetPlayPauseButtonRunnable(this));
    }

    void changeMode(EditMode mode) {
        EditMode previous = mCurrentMode;
        // Set before the work below, so ExportTask and posted runnables see the new mode.
        mCurrentMode = mode;
        // Leaving CLIP lets the movie and the clip list settle the edits, hides the cut overlay
        // and seeks again, as clips may have changed.
        if (previous == EditMode.CLIP && mode != EditMode.CLIP) {
            mMovie.onLeaveClipMode();
            mTimelineController.onLeaveClipMode();
            mClipCutOverlay.setVisibility(View.GONE);
            onMovieChanged();
        }
        // PLAYER and EXPORT share the menu panel.
        FragmentHelper helper = mode == EditMode.TEXT ? mTextHelper : mode == EditMode.CLIP ? mClipHelper : mPlayerHelper;
        // The panel is swapped only when it changes: PLAYER to EXPORT keeps the menu shown.
        if (helper != mCurrentFragmentHelper) {
            showPanel(mCurrentFragmentHelper.panel, false);
            showPanel(helper.panel, true);
            mCurrentFragmentHelper = helper;
        }
        if (mode == EditMode.TEXT) {
            mPlayerFragment.pausePlayer();
        } else if (mode == EditMode.CLIP) {
            // Posted, so they run after the panel swap.
            mUiHandler.post(new ResizeClipOverlayRunnable(this));
            mUiHandler.post(new ToggleClipPlaybackRunnable(this));
        } else if (mode == EditMode.EXPORT) {
            export();
        }
        // isPlaying is read now, before the posted runnables have run.
        mCurrentFragmentHelper.setPlaying(isPlaying());
    }

    /** A video picked in the library joins the movie as its last clip; the music picked becomes its background. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK answer is expected to carry data; any other result is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK) {
            // No path: the movie keeps only its own sound.
            mMovie.setMusicPath(data.getStringExtra(DZMusicActivity.KEY_MUSIC_PATH));
            // The music button shows the picked title, or its own label when none came back.
            String title = data.getStringExtra(DZMusicActivity.KEY_MUSIC_TITLE);
            ((TextView) findViewById(R.id.edit_music)).setText(title != null ? title : getString(R.string.edit_music));
            return;
        }
        // Cancelled picks and unknown requests leave the movie as it was.
        if (requestCode != REQUEST_ADD_CLIP || resultCode != RESULT_OK) return;
        String path = data.getData().getPath();
        // Read again for its length; mMovie is set by now, so the export size stays.
        long duration = readVideo(new File(path));
        if (duration <= 0) {
            Toast.makeText(this, R.string.edit_unreadable, Toast.LENGTH_SHORT).show();
            return;
        }
        // Inserting at the clip count appends: with three clips the new one goes in at index 3.
        getTimeline().insertClip(new ClipSegment(path, duration), getTimeline().getClipCount());
        // The clip list redraws from the changed timeline.
        mTimelineController.onClipsChanged();
    }

    /** A theme from the strip. */
    @Override
    public void onSelectingFlavour(HashMap<String, Object> info) {
        // A theme's own map is both the flavour to apply and the item checked for a lock.
        applyFlavour(info, info);
    }

    /** A filter from the strip: the custom flavour (400) with the filter's video effect. */
    @Override
    public void onSelectingCustomVideoFlavour(HashMap<String, Object> info) {
        // A copy of the base flavour, so the repository's map stays unchanged; the filter's keys
        // override matching ones.
        HashMap<String, Object> flavour = new HashMap<>(FilterRepository.getFlavour(CUSTOM_FLAVOUR));
        flavour.putAll(info);
        // The lock check uses the filter's own info, not the merged map.
        applyFlavour(flavour, info);
    }

    /** A locked item shows the purchase call to action instead of being applied. */
    private void applyFlavour(HashMap<String, Object> flavour, HashMap<String, Object> item) {
        // A locked item changes nothing on the movie.
        if (offerPurchase(item)) return;
        mMovie.setFlavour(flavour);
        // Kept app-wide as the active flavour too.
        DZDazzleApplication.setmActiveFlavourInfo(flavour);
        mPlayerFragment.showPulseEffects(flavour);
        // Only a paused player gets the fresh seek to its position.
        if (!mPlayerFragment.isPlaying()) onMovieChanged();
    }

    /** A locked theme, filter or pulse effect shows the purchase call to action (true); a free one hides it. */
    boolean offerPurchase(HashMap<String, Object> item) {
        // isLocked is false for content that no product sells, so such items are free.
        if (GateKeepClass.getInstance(this).isLocked(ThemeGridAdapter2.getPurchaseId(item))) {
            // Themes carry FLAVOUR_NAME, filters FILTER_NAME.
            Object name = item.containsKey("FLAVOUR_NAME") ? item.get("FLAVOUR_NAME") : item.get("FILTER_NAME");
            // The CTA sits just above the strip: strip top at 1,500 px and a 120 px CTA put it at
            // 1,380.
            mUiHandler.post(new PurchaseCtaRunnable(this, true, getString(R.string.edit_purchase_cta, name),
                    findViewById(R.id.edit_strip_container).getY() - mPurchaseCTA.getHeight()));
            return true;
        }
        // A free item hides any CTA a locked one left showing.
        mUiHandler.post(new PurchaseCtaRunnable(this, false, null, 0));
        return false;
    }

    /** Shows a panel, or scales it out and hides it. */
    private void showPanel(View panel, boolean show) {
        if (show) {
            panel.setVisibility(View.VISIBLE);
            // Undoes the scale of 0 left by an earlier hide.
            panel.animate().scaleY(1f);
        } else {
            // Hidden only once the scale-out has finished.
            panel.animate().scaleY(0f).withEndAction(new HideViewWhenScaledOutRunnable(this, 0f, panel));
        }
    }

    /** Lays the text over the clip under the playhead. */
    private void addText(String text) {
        // Blank or whitespace-only text adds nothing.
        if (text.trim().isEmpty()) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDimension(R.dimen.edit_text_size));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Sized to the text: a measure of 99.2 px gives 101 px, and ascent -30 with descent 8
        // gives 38 px; the height is never below 1.
        Bitmap picture = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 1,
                Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent)), Bitmap.Config.ARGB_8888);
        // The baseline at minus the ascent puts the top of the tallest glyph at row 0.
        new Canvas(picture).drawText(text, 0, -metrics.ascent, paint);
        ClipSegment clip = getTimeline().findClip(mPlayerFragment.getCurrentPosition(false));
        // The text covers the whole clip under the playhead, as the text effect type.
        getTimeline().applyEffectRange(clip.getStart(), clip.getEnd(), false, TEXT_EFFECT,
                new Effect(picture, 0, 0, 1f));
        // Cleared for the next text.
        mTextInput.setText("");
    }

    private void export() {
        // Playback stops and the controls only answer "hang on" while the export runs.
        mPlayerFragment.pausePlayer();
        showHangOn();
        mDurationText.setText(R.string.edit_exporting);
        // Named after the first clip: "/sdcard/trip.mp4" gives "trip", then
        // "trip_yyyyMMdd_HHmmss.mp4"; replace drops every ".mp4" in the name.
        String name = new File(getTimeline().getClip(0).getName()).getName().replace(".mp4", "");
        // Locale.US keeps the digits of the time stamp ASCII.
        File output = new File(FilePaths.getBaseDir() + FilePaths.EXPORT_FOLDER,
                name + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        // Off the UI thread, at the size read from the first video.
        new Thread(new ExportTask(this, mMovie, output, mVideoWidth, mVideoHeight), "Export").start();
    }

    void onExported(File movie) {
        // Restores the controls that showHangOn took over, then leaves EXPORT.
        bindControls();
        changeMode(EditMode.PLAYER);
        onMovieChanged();
        Toast.makeText(this, getString(R.string.edit_exported, movie.getName()), Toast.LENGTH_SHORT).show();
        // Opens my videos, which lists the exported file.
        startActivity(new Intent(this, DZMyVideosActivity.class));
    }

    void onExportFailed(String message) {
        // Same recovery as a finished export, with the error shown instead.
        bindControls();
        changeMode(EditMode.PLAYER);
        onMovieChanged();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** The clips or their lengths changed: the playhead stays within the movie. */
    void onMovieChanged() {
        // Seeking to the same position makes the player apply the current timeline.
        mPlayerFragment.seekTo(mPlayerFragment.getCurrentPosition(false));
    }

    @Override
    public void onPositionChanged(long position) {
        // Shown as "position / total length" of the timeline.
        mDurationText.setText(AppUtils.formatDuration(position) + " / " + AppUtils.formatDuration(getTimeline().getDuration()));
    }

    @Override
    public void onPlayerPaused() {
        // A set mEnterClip turns this one pause into a restart.
        if (mEnterClip) {
            mEnterClip = false;
            mPlayerFragment.restartPlayer();
        }
    }

    @Override
    public void onPlaybackEnded() {
        // The panel's play state is brought back in line after the event.
        mUiHandler.post(new SyncPlayingStateSecondRunnable(this));
    }
}
