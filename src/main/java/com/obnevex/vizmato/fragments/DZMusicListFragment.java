/*
 * Shows a vertical list of audio tracks that can come from one of two adapters: tracks loaded by
 * MusicLibraryLoader, or tracks loaded by FilterRepository. Whichever adapter is attached is held
 * in mAbstractAdapter, and most search, navigation and player queries go to it. Track picks arrive
 * through the AudioPlayerCallback methods and are forwarded to the host's mAudioSelectionCallback.
 * The adapter is chosen only once both a DZMusicListCallback and the built adapters exist, so
 * whichever of setGenreCallback or updateAdapters runs second makes the choice. While onboarding
 * is pending, a coach mark is anchored to the third row, then moved to the done action after a
 * track is picked.
 */
package com.obnevex.vizmato.fragments;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;

import com.obnevex.vizmato.adapters.AudioListAdapter;
import com.obnevex.vizmato.adapters.AudioPlayerCallback;
import com.obnevex.vizmato.adapters.MusicListAdapter;
import com.obnevex.vizmato.adapters.MusicViewHolder2;
import com.obnevex.vizmato.adapters.ViztunesAdapter;
import com.obnevex.vizmato.analytics.ExploreAnalytics;
import com.obnevex.vizmato.coachmark.ArrowPosition;
import com.obnevex.vizmato.coachmark.CoachMarkAlignment;
import com.obnevex.vizmato.coachmark.CoachMarkKeys;
import com.obnevex.vizmato.coachmark.CoachMarkOverlay;
import com.obnevex.vizmato.coachmark.CoachMarkOverlayInterface;
import com.obnevex.vizmato.coachmark.CoachMarkPosition;
import com.obnevex.vizmato.coachmark.CoachMarkSelectionCallback;
import com.obnevex.vizmato.coachmark.CoachMarkState;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato.dialog.PermissionUtils;
import com.obnevex.vizmato.medialibrary.MusicLibraryLoader;
import com.obnevex.vizmato.track.AudioTrack2;
import com.obnevex.vizmatp.R;

import java.util.ArrayList;

/**
 * Passes itself to both adapters as their AudioPlayerCallback, so every pick in a row goes through
 * this fragment before it reaches mAudioSelectionCallback.
 */
public class DZMusicListFragment extends Fragment implements AudioPlayerCallback,
        CoachMarkOverlayInterface, DZMusicAbstractList {
    static final String TAG = DZMusicListFragment.class.getSimpleName();

    private static final boolean VERBOSE = false;

    private MusicListAdapter mLibraryAdapter;
    private ViztunesAdapter mViztunesAdapter;
    /**
     * Always the same object as mLibraryAdapter or mViztunesAdapter, and null until
     * setLibraryAdapter or setViztuneAdapter first runs.
     */
    AudioListAdapter mAbstractAdapter;

    DZMusicGallery.MusicSelectionCallback mMusicSelectionCallback;
    AudioPlayerCallback mAudioSelectionCallback;
    /**
     * Static, so one value is shared by every instance and can be set before any fragment exists.
     */
    static CoachMarkSelectionCallback coachMarkMusicSelectionCallback;
    CoachMarkOverlay coachMarkOverlay;
    FrameLayout mParentLayout;
    RecyclerView mMusicList;
    private DZMusicListCallback mListCallback;
    private Filter.FilterListener mFilterListener;
    FrameLayout coachMarkOverlayLayout;
    /**
     * The handler and runnable hold the coach mark step queued by onAudioSelected, and the run
     * clears handler once the step has been shown.
     */
    Handler handler;
    private Runnable runnable;
    View imageView;
    private SharedPreferences sharedPreferences;
    private MenuItem mDoneItem = null;
    private Menu activityMenu;
    private Menu mMusicMenu;
    /**
     * Label sent to analytics when the coach mark is skipped.
     */
    private String exitPoint = "Music";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);

        sharedPreferences = AppUtils.getPreferences(getActivity().getApplicationContext());
        // The overlay frame belongs to the activity layout. It is made visible and clickable so it
        // blocks touches until setCoachMark either shows the coach mark or gives up.
        if (CoachMarkState.isPending(sharedPreferences)) {
            coachMarkOverlayLayout = (FrameLayout) getActivity().findViewById(R.id.coachMArkOverlay);
            coachMarkOverlayLayout.setVisibility(View.VISIBLE);
            coachMarkOverlayLayout.setClickable(true);
        }

        setupViews(view);

        // Without read access to storage no adapter is built here, so the list stays empty until
        // updateAdapters is called again.
        if (PermissionUtils.hasPermissions(getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            updateAdapters();
        }

        return view;
    }


    private void setupViews(View view) {
        mMusicList = (RecyclerView) view.findViewById(R.id.music_list);
        mMusicList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Adds a gap of music_item_padding pixels below every row, the last one included.
        mMusicList.addItemDecoration(new RecyclerView.ItemDecoration() {
            int verticalSpaceHeight = getContext().getResources().getDimensionPixelSize(R.dimen.music_item_padding);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state ) {
                outRect.bottom = verticalSpaceHeight;
            }
        });
        mMusicList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int scrollAmount = 0;
            private final int SCROLL_THRESHOLD = ViewConfiguration.get(getContext()).getScaledTouchSlop();

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) { }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mMusicSelectionCallback.showController(true);
                }
                else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    mMusicSelectionCallback.showController(false);
                }
            }


        });
    }

    /**
     * Builds each adapter only when it is still null, so later calls reuse the tracks already
     * loaded. It then reports the active track, scrolls to it and notifies the gallery.
     * mMusicSelectionCallback and mAudioSelectionCallback must be set before this runs.
     */
    public void updateAdapters() {
        if(mLibraryAdapter == null) {
            MusicLibraryLoader mediaLib = new MusicLibraryLoader();
            mLibraryAdapter = new MusicListAdapter(getContext(), mediaLib.loadTracks(getContext()),
                    this);


        }

        if(mViztunesAdapter == null) {
            ArrayList<AudioTrack2> viztunes = FilterRepository.loadTracks(getContext());
            mViztunesAdapter = new ViztunesAdapter(getContext(), viztunes,
                    this);

        }

        // The adapter can only be picked once the host's choice is known; otherwise
        // setGenreCallback picks it later.
        if(mListCallback != null) {
            mViztunesAdapter.setCallback(mListCallback);
            updateActiveAdapter();
        }

        updateActiveMusic();

        scrollToActivePosition();
        mMusicSelectionCallback.onGalleryCreated();
    }

    private void updateActiveAdapter() {
        // While onboarding is pending, the FilterRepository list is shown whatever the host chose,
        // and the coach mark starts only if that choice also points to it.
        if (CoachMarkState.isPending(sharedPreferences)) {
            setViztuneAdapter();
            if (mListCallback.isViztunesSelected()) {
                setCoachMark();
            }
        } else {
            if (mListCallback.isViztunesSelected() == true)
                setViztuneAdapter();
            else
                setLibraryAdapter();
            mAbstractAdapter.syncSelection();
        }
    }

    /**
     * Builds the library adapter on first use. It syncs the selection before setAdapter, so the
     * first bind already shows the selected row.
     */
    public void setLibraryAdapter() {
        if(mLibraryAdapter == null) {
            MusicLibraryLoader mediaLib = new MusicLibraryLoader();
            mLibraryAdapter = new MusicListAdapter(getContext(), mediaLib.loadTracks(getContext()),
                    this);
        }


        mAbstractAdapter = mLibraryAdapter;
        mAbstractAdapter.syncSelection();
        mMusicList.setAdapter(mAbstractAdapter);
    }

    /**
     * Does the same for the FilterRepository adapter.
     */
    public void setViztuneAdapter() {
        if(mViztunesAdapter == null) {
            ArrayList<AudioTrack2> viztunes = FilterRepository.loadTracks(getContext());
            mViztunesAdapter = new ViztunesAdapter(getContext(), viztunes,
                    this);
        }

        mAbstractAdapter = mViztunesAdapter;
        mAbstractAdapter.syncSelection();
        mMusicList.setAdapter(mAbstractAdapter);
    }

    public void setCoachMark() {

        // Runs only while the shown flag is still false, so once the overlay has been added this
        // method does nothing.
        if(!AppUtils.getPreferences(getActivity().getApplicationContext()).getBoolean(CoachMarkKeys.MUSIC_COACH_MARK_SHOWN,false)) {
            mMusicList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The anchor is the third row (layout position 2), so that row must already
                    // have a bound view holder. The 700 ms delay gives the list time to lay out
                    // after its adapter was just set. Without that row, or once the screen is
                    // left, the frame is released and the coach mark waits for the next visit.
                    RecyclerView.ViewHolder anchor = isAdded() ? mMusicList.findViewHolderForLayoutPosition(2) : null;
                    if (anchor == null) {
                        coachMarkOverlayLayout.setClickable(false);
                        return;
                    }
                    coachMarkOverlay = new CoachMarkOverlay(getContext(), anchor.itemView, false, getString(R.string.onboarding_music_audio_select),
                            CoachMarkPosition.BOTTOM, 1.0f, ArrowPosition.BOTTOM_TEXT_LEFT);
                    // Lets the overlay's skip action reach skipCoachMarkOverlay.
                    coachMarkOverlay.setiCoachMarkOverlayInterface(DZMusicListFragment.this);
                    if (mAudioSelectionCallback != null) {
                    }
                    setCoachMarkClickListener();
                    // View.setElevation exists only from API 21, so older devices keep the default
                    // stacking.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        coachMarkOverlay.setElevation(30f);
                    }

                    // The overlay goes into the activity's base layout rather than this fragment's
                    // view, so it covers the whole screen. The layout is kept so
                    // skipCoachMarkOverlay can remove it.
                    mParentLayout = (FrameLayout) getActivity().findViewById(R.id.baselayout);

                    mParentLayout.addView(coachMarkOverlay);
                    // Shown once: the key is written as soon as the overlay is up.
                    AppUtils.getPreferences(getActivity().getApplicationContext()).edit().putBoolean(CoachMarkKeys.MUSIC_COACH_MARK_SHOWN, true).apply();
                    // Touches reach the screen again once the overlay is in place.
                    coachMarkOverlayLayout.setClickable(false);
                }
            }, 700);
        }

    }

    /**
     * Used only with the FilterRepository adapter. It expects a bound MusicViewHolder2 at layout
     * position 2, the same row that anchors the coach mark. A tap anywhere on that row is
     * forwarded to its card view, so it acts like a tap on the card.
     */
    final void setCoachMarkClickListener() {
        if(this.mAbstractAdapter instanceof ViztunesAdapter) {

            final MusicViewHolder2 holder = (MusicViewHolder2) mMusicList.findViewHolderForLayoutPosition(2);
            Log.i(TAG, "Listener: "+holder);
            Log.i(TAG, "Listener: "+holder.title.getText());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "onClick: "+ String.valueOf(holder));
                    holder.cardView.callOnClick();
                }
            });
        }
        else {
            Log.i(TAG, "setCoachMarkClickListener: Warning!");
        }
    }


    /**
     * Cancels any queued step as well as removing the overlay. Setting coachMarkOverlay to null
     * also stops onAudioSelected from queueing new steps.
     */
    @Override
    public void skipCoachMarkOverlay() {
        ExploreAnalytics.getInstance(getActivity()).recordStartDetail(exitPoint);
        mParentLayout.removeView(coachMarkOverlay);
        if(handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }

        coachMarkOverlay = null;
    }

    public void applyFilter(String filterTitle) {
        // Filtering runs through the adapter's own Filter. Results are reported to
        // mFilterListener, which stays null until setFilterListener is called.
        mAbstractAdapter.getFilter().filter(filterTitle, mFilterListener);
    }

    public void endSearch() {
        mAbstractAdapter.addNoMusicPlaceholder();
    }

    public void startSearch() {
        mAbstractAdapter.removeNoMusicPlaceholder();
    }

    public void setFilterListener(Filter.FilterListener listener) {
        mFilterListener = listener;
    }

    @Override
    public void updateMusicControls() {
        mAudioSelectionCallback.updateMusicControls();
    }

    @Override
    public void requestLayout() {
        // Re-lays out the list and rebinds every row of the active adapter.
        mMusicList.requestLayout();
        mAbstractAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAudioSelectionCallback(AudioPlayerCallback callback) {
        mAudioSelectionCallback = callback;
    }

    /**
     * If updateAdapters has already built the adapters, the active one is chosen now. Otherwise it
     * is chosen when updateAdapters runs.
     */
    public void setGenreCallback(DZMusicListCallback genreCallback) {
        mListCallback = genreCallback;

        if(mViztunesAdapter != null) {
            updateActiveAdapter();
            mViztunesAdapter.setCallback(mListCallback);
        }
    }

    @Override
    public void setMusicSelectionCallback(DZMusicGallery.MusicSelectionCallback callback) {
        mMusicSelectionCallback = callback;
    }

    @Override
    public void update() {
        mAbstractAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateActiveMusic() {
        // A track that is already indexed is reported as selected and then paused, so the screen
        // opens with it chosen but not playing.
        AudioTrack2 activeTrack = mAbstractAdapter.getIndexedTrack();

        if(activeTrack != null) {
            mAudioSelectionCallback.onAudioSelected(activeTrack);
            mAudioSelectionCallback.pausePlayer();
        }
    }

    @Override
    public void onAudioSelected(final AudioTrack2 track) {
        mAudioSelectionCallback.onAudioSelected(track);

        // While the coach mark is up, picking a track queues the next step, which points at the
        // done action 3500 ms later. A step still queued from an earlier pick is dropped first.
        if (coachMarkOverlay != null) {
            // Cancels a step queued by an earlier pick, so only one step is ever pending.
            if (handler != null) handler.removeCallbacks(runnable);
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    // When it runs, the done action is rewired to report to the coach mark
                    // callback, and the overlay moves to point at it. Clearing handler afterwards
                    // tells onPause that this step has already been shown.
                    imageView = getActivity().findViewById(R.id.action_done);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (coachMarkMusicSelectionCallback != null) {
                                coachMarkMusicSelectionCallback.onMusicSelected();
                            }
                        }
                    });
                    coachMarkOverlay.showAlignedScreen(500, imageView, true, getResources().getString(R.string.onboarding_music_select), ArrowPosition.BOTTOM_LEFT, 1.5f, CoachMarkAlignment.SCREEN_RIGHT_ALIGNED, true);
                    handler = null;
                }
            };
            handler.postDelayed(runnable, 3500);
            if (coachMarkMusicSelectionCallback != activityMenu) {
                coachMarkMusicSelectionCallback.updateSeekBar();
            }
        }
    }

    @Override
    public void onPause() {
        // If the step is still queued when the screen pauses, it is cancelled and the done-action
        // step is shown at once, so it is not lost.
        if(handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            imageView = getActivity().findViewById(R.id.action_done);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (coachMarkMusicSelectionCallback != null) {
                        coachMarkMusicSelectionCallback.onMusicSelected();
                    }
                }
            });
            coachMarkOverlay.showAligned(500, imageView, true, getResources().getString(R.string.onboarding_music_select), ArrowPosition.BOTTOM_LEFT, 1.5f, CoachMarkAlignment.SCREEN_RIGHT_ALIGNED);
        }
        super.onPause();
    }

    @Override
    public void onAudioDeselected() {
        mAudioSelectionCallback.onAudioDeselected();
    }

    @Override
    public void scrollToActivePosition() {
        // An index of 0 or less leaves the scroll position as it is.
        int position = mAbstractAdapter.getCurrentIndex();

        if(position > 0)
            mMusicList.scrollToPosition(position);
    }

    @Override
    public void scrollList(int position) {
        // May be called before onCreateView has found the list, so a missing list is skipped.
        if(mMusicList != null)
        {
            mMusicList.smoothScrollToPosition(position);
        }
    }

    private void getViztunesViewAtIndex(int position) {
        mMusicList.getChildAt(position);
    }

    @Override
    public String getActivePath() {
        return mAudioSelectionCallback.getActivePath();
    }

    @Override
    public boolean isPlaying() {
        return mAudioSelectionCallback.isPlaying();
    }

    @Override
    public void pausePlayer() {
        mAudioSelectionCallback.pausePlayer();
    }

    /**
     * Returns false, rather than failing, when no adapter has been chosen yet.
     */
    public boolean hasMusic() {
        return mAbstractAdapter != null && mAbstractAdapter.hasTracks();
    }

    @Override
    public boolean hasPreviousTrack() {
        return mAbstractAdapter.hasPrevious();
    }

    @Override
    public boolean hasNextTrack() {
        return mAbstractAdapter.hasNext();
    }

    @Override
    public void setPreviousTrackAsActive() {
        // After the selection moves, the list smooth-scrolls so the newly selected row comes into
        // view.
        mAbstractAdapter.playPrevious();
        scrollList(mAbstractAdapter.getSelectedIndex());
    }

    @Override
    public void setNextTrackAsActive() {
        mAbstractAdapter.playNext();
        scrollList(mAbstractAdapter.getSelectedIndex());

    }

    @Override
    public String getActiveTrackPath() {
        return mAbstractAdapter.getActivePath();
    }

    @Override
    public void disableActiveTrack() {
        // Does nothing if no adapter has been chosen yet.
        if( mAbstractAdapter != null) {
            mAbstractAdapter.clearSelection();
        }
    }

    @Override
    public AudioTrack2 getActiveTrack() {
        return mAbstractAdapter.getCurrentTrack();
    }

    @Override
    public void onTogglePlayPause(boolean shouldPlay) {
        // shouldPlay is not used. The refresh is posted to the list's queue, so it runs after the
        // current call returns.
        mMusicList.post(new Runnable() {
            @Override
            public void run() {
                mAbstractAdapter.refreshCurrentItem();
            }
        });
    }


    public static void setCoachMarkMusicSelectionCallback(CoachMarkSelectionCallback coachMarkMusicSelectionCallback) {
        DZMusicListFragment.coachMarkMusicSelectionCallback = coachMarkMusicSelectionCallback;
    }

    /**
     * Implemented by the host. isViztunesSelected decides which adapter is shown, and the callback
     * is also given to the FilterRepository adapter.
     */
    public interface DZMusicListCallback {
        void openGenreList(String genreName);
        boolean isViztunesSelected();
    }
}
