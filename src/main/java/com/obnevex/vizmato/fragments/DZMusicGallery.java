/*
 * Lets the user pick a music track and hear it before choosing it. The fragment shows one track
 * list at a time, holds the preview MediaPlayer, and keeps the previous, play/pause and next
 * buttons in step. mActiveList is either the built-in list or a genre list pushed on the child
 * back stack. The buttons act on that list, and it reports back through onAudioSelected,
 * pausePlayer and onAudioDeselected, which change the player and then call updateMusicControls.
 * The chosen track stays in mSelectedTrack for getSelectedTrack.
 */
package com.obnevex.vizmato.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.adapters.AudioPlayerCallback;
import com.obnevex.vizmato.dialog.ConfirmCallback;
import com.obnevex.vizmato.dialog.DialogUtils;
import com.obnevex.vizmato.purchase.PurchaseDialogListener;
import com.obnevex.vizmato.track.AudioTrack2;
import com.obnevex.vizmatp.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The music picker: the Viztunes / device music list (or a genre's store list) with search, a
 * preview player for the chosen track and its previous / play / next controller.
 */
public class DZMusicGallery extends Fragment implements AudioPlayerCallback, DZMusicListFragment.DZMusicListCallback,
        PurchaseDialogListener {
    private static final String TAG = DZMusicGallery.class.getSimpleName();
    public static final String KEY_ACTIVE_PATH = "key_active_path";

    /** Told by a list when it is ready and while it scrolls. */
    public interface MusicSelectionCallback {
        void showController(boolean show);

        void onGalleryCreated();
    }

    /**
     * Made once with the fragment and reused, so every view that is created puts this same
     * instance back into the list container.
     */
    private final DZMusicListFragment mMusicList = new DZMusicListFragment();
    /**
     * The list the controller buttons steer. It goes back to mMusicList whenever the genre list is
     * closed, so it matches what the back stack shows.
     */
    private DZMusicAbstractList mActiveList = mMusicList;
    private MediaPlayer mPlayer;
    private AudioTrack2 mSelectedTrack;
    /**
     * Path of the highlighted track, which lists read through getActivePath. It is set from the
     * arguments and from each selected track, and emptied on deselect.
     */
    private String mActivePath = "";
    private boolean mViztunesSelected = true;
    /**
     * True between startSearch and endSearch on mMusicList, so each of them is called only once
     * per search.
     */
    private boolean mSearching;
    private View mController;
    private Button mPrevious;
    private Button mPlayPause;
    private Button mNext;
    private AlertDialog mPurchaseDialog;
    /**
     * Shared by mMusicList and every genre list. A list hides or shows the controller while it
     * scrolls, and asks for a refresh of the buttons once it is ready.
     */
    private final MusicSelectionCallback mSelectionCallback = new MusicSelectionCallback() {
        @Override
        public void showController(boolean show) {
            mController.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onGalleryCreated() {
            updateMusicControls();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or without the key, the active path stays empty.
        if (getArguments() != null) {
            mActivePath = getArguments().getString(KEY_ACTIVE_PATH, "");
        }
        mMusicList.setAudioSelectionCallback(this);
        mMusicList.setMusicSelectionCallback(mSelectionCallback);
        mMusicList.setGenreCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_gallery, container, false);
        TabLayout tabs = (TabLayout) view.findViewById(R.id.music_gallery_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.music_tab_viztunes), true);
        tabs.addTab(tabs.newTab().setText(R.string.music_tab_library));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 is Viztunes and tab 1 is the device library. Any open genre list is popped
                // first, so the list now shown is the one being steered.
                mViztunesSelected = tab.getPosition() == 0;
                closeGenreList();
                mMusicList.setGenreCallback(DZMusicGallery.this);
                updateMusicControls();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        ((EditText) view.findViewById(R.id.music_gallery_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        mController = view.findViewById(R.id.music_gallery_controller);
        mPrevious = (Button) view.findViewById(R.id.music_gallery_previous);
        mPlayPause = (Button) view.findViewById(R.id.music_gallery_play_pause);
        mNext = (Button) view.findViewById(R.id.music_gallery_next);
        mPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActiveList.setPreviousTrackAsActive();
            }
        });
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActiveList.setNextTrackAsActive();
            }
        });
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A playing track is paused; otherwise the current track resumes from where the
                // player stopped. A non-null mSelectedTrack means onAudioSelected prepared mPlayer
                // without failing, because its failure path clears the track.
                if (isPlaying()) {
                    pausePlayer();
                } else if (mSelectedTrack != null) {
                    mPlayer.start();
                    mActiveList.onTogglePlayPause(true);
                    updateMusicControls();
                }
            }
        });
        // On a restore the child back stack may still hold a genre list. Popping it leaves the
        // plain list shown, which matches mActiveList, since that starts as mMusicList.
        if (savedInstanceState != null) {
            closeGenreList();
        }
        // commitNow attaches the list at once, so it exists before the view is returned.
        getChildFragmentManager().beginTransaction().replace(R.id.music_gallery_list, mMusicList).commitNow();
        return view;
    }

    /** Called once the storage permission is granted: the lists are read again. */
    public void reloadLists() {
        mMusicList.updateAdapters();
    }

    /** The chosen track, null for no music. */
    public AudioTrack2 getSelectedTrack() {
        return mSelectedTrack;
    }

    /** Back leaves an open genre list first; false when there is none. */
    public boolean closeGenreList() {
        // Reset before popping, so mActiveList is mMusicList even when there was nothing to pop.
        mActiveList = mMusicList;
        return getChildFragmentManager().popBackStackImmediate();
    }

    private void search(String text) {
        // With no tracks there is nothing to filter, so no search is started.
        if (!mMusicList.hasMusic()) {
            return;
        }
        // Example: typing "a" starts the search and filters by "a". Clearing the field filters by
        // "" and then ends the search, so the empty filter is applied before endSearch.
        if (!text.isEmpty() && !mSearching) {
            mSearching = true;
            mMusicList.startSearch();
        }
        mMusicList.applyFilter(text);
        if (text.isEmpty() && mSearching) {
            mSearching = false;
            mMusicList.endSearch();
        }
    }

    @Override
    public void openGenreList(String genreName) {
        GenreStoreFragment genreList = GenreStoreFragment.newInstance(genreName);
        genreList.setAudioSelectionCallback(this);
        genreList.setMusicSelectionCallback(mSelectionCallback);
        genreList.setPurchaseDialogListener(this);
        mActiveList = genreList;
        // Named after the genre and put on the back stack, so closeGenreList (or Back) returns to
        // the plain list. executePendingTransactions makes sure the genre list is attached before
        // this method returns.
        getChildFragmentManager().beginTransaction().replace(R.id.music_gallery_list, genreList)
                .addToBackStack(genreName).commit();
        getChildFragmentManager().executePendingTransactions();
    }

    @Override
    public boolean isViztunesSelected() {
        return mViztunesSelected;
    }

    @Override
    public void onAudioSelected(AudioTrack2 track) {
        mSelectedTrack = track;
        mActivePath = track.getPath();
        // One player is kept and reset between tracks. prepare is synchronous, so start runs on a
        // ready player.
        try {
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            } else {
                mPlayer.reset();
            }
            mPlayer.setDataSource(track.getPath());
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot preview " + track.getPath(), e);
            mActiveList.onTogglePlayPause(false);
            onAudioDeselected();
            return;
        }
        mActiveList.onTogglePlayPause(true);
        updateMusicControls();
    }

    @Override
    public void pausePlayer() {
        if (isPlaying()) {
            mPlayer.pause();
        }
        mActiveList.onTogglePlayPause(false);
        updateMusicControls();
    }

    @Override
    public boolean isPlaying() {
        // A track must be chosen as well, so a player reset by onAudioDeselected never counts as
        // playing.
        return mPlayer != null && mSelectedTrack != null && mPlayer.isPlaying();
    }

    @Override
    public void onAudioDeselected() {
        mSelectedTrack = null;
        mActivePath = "";
        if (mPlayer != null) {
            mPlayer.reset();
        }
        updateMusicControls();
    }

    @Override
    public void updateMusicControls() {
        // Null until onCreateView has run, so calls made before the view exists do nothing.
        if (mController == null) {
            return;
        }
        // A genre list always counts as having tracks; the plain list does only when it found
        // music. Play/pause needs a chosen track and shows Pause while playing.
        boolean hasTracks = mActiveList != mMusicList || mMusicList.hasMusic();
        mPrevious.setEnabled(hasTracks && mActiveList.hasPreviousTrack());
        mNext.setEnabled(hasTracks && mActiveList.hasNextTrack());
        mPlayPause.setEnabled(mSelectedTrack != null);
        mPlayPause.setText(isPlaying() ? R.string.music_pause : R.string.music_play);
    }

    @Override
    public String getActivePath() {
        return mActivePath;
    }

    /** Offers the store's product for the track; the dialog stays single while the row rebinds. */
    @Override
    public void showPurchaseDialog(String title, final int identifier) {
        // A second request while the dialog is showing is dropped.
        if (mPurchaseDialog != null && mPurchaseDialog.isShowing()) {
            return;
        }
        mPurchaseDialog = DialogUtils.showConfirmDialog(getActivity(), title, getString(R.string.music_purchase_message),
                R.string.cancel, new ConfirmCallback() {
                    @Override
                    public void onPositiveClicked() {
                        GateKeepClass gateKeeper = GateKeepClass.getInstance(getContext());
                        ArrayList<StoreProduct> products = gateKeeper.getProductsForIdentifier(identifier);
                        // The first product for the identifier is bought; if there is none,
                        // confirming does nothing.
                        if (!products.isEmpty()) {
                            gateKeeper.setUpStoreHelper(getActivity());
                            gateKeeper.purchaseProduct(products.get(0));
                        }
                    }
                });
    }

    @Override
    public void hidePurchaseDialog() {
        if (mPurchaseDialog != null) {
            mPurchaseDialog.dismiss();
            mPurchaseDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Frees the preview player, which lives as long as the fragment rather than any one of its
        // views.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }
}
