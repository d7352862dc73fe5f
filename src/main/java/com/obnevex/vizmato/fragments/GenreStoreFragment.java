/*
 * Shows one genre's store tracks in a vertical RecyclerView and answers the music gallery's list
 * calls by passing them to a GenreStoreAdapter. The host creates it through newInstance and must
 * call the three setters before the view is created. onCreateView hands the purchase listener and
 * audio callback to the adapter and tells the music callback that the gallery exists. The track
 * list comes from FilterRepository, or on first use is parsed from the genre's JSON in
 * AppPreferences and stored there. Playback moves, scrolling and active-track queries all go
 * through the adapter and mList, so they work only between onCreateView and onDestroyView.
 */
package com.obnevex.vizmato.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.obnevex.vizmato.adapters.AudioPlayerCallback;
import com.obnevex.vizmato.adapters.GenreStoreAdapter;
import com.obnevex.vizmato.dialog.AppPreferences;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato.download.DownloadRequestFactory;
import com.obnevex.vizmato.purchase.PurchaseDialogListener;
import com.obnevex.vizmato.track.AudioTrack2;
import com.obnevex.vizmatp.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A genre's store tracks (the list the server sent for it), each to download, play or buy; the
 * gallery asks for the purchase of an unowned one.
 */
public class GenreStoreFragment extends Fragment implements DZMusicAbstractList {
    /**
     * Argument key for the genre name; onCreateView reads it back, so an instance built without
     * newInstance has no arguments to read.
     */
    static final String KEY_GENRE = "genre";

    private RecyclerView mList;
    private GenreStoreAdapter mAdapter;
    private AudioPlayerCallback mAudioSelectionCallback;
    private DZMusicGallery.MusicSelectionCallback mMusicSelectionCallback;
    private PurchaseDialogListener mPurchaseDialogListener;

    static GenreStoreFragment newInstance(String genreName) {
        GenreStoreFragment fragment = new GenreStoreFragment();
        Bundle args = new Bundle();
        args.putString(KEY_GENRE, genreName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = (RecyclerView) inflater.inflate(R.layout.fragment_genre_store, container, false);
        mList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter gets the listener and callback values held at this moment; a setter called
        // later does not reach it.
        mAdapter = new GenreStoreAdapter(getContext(), mPurchaseDialogListener, loadTracks(getArguments().getString(KEY_GENRE)),
                mAudioSelectionCallback);
        mList.setAdapter(mAdapter);
        mMusicSelectionCallback.onGalleryCreated();
        return mList;
    }

    /** The genre's tracks, parsed once from the stored server list; a store track plays where it downloads to. */
    private ArrayList<AudioTrack2> loadTracks(String genre) {
        // A list already stored for the genre is returned as is, so the JSON is parsed only while
        // the repository holds nothing for that genre.
        ArrayList<AudioTrack2> tracks = FilterRepository.getTracks(genre);
        if (tracks == null) {
            tracks = new ArrayList<>();
            String json = AppPreferences.getInstance(getContext()).getGenreTracks(genre);
            // Missing JSON leaves an empty list, which is still stored below, so later calls do
            // not read preferences again.
            if (json != null) {
                tracks.addAll(Arrays.asList(new Gson().fromJson(json, AudioTrack2[].class)));
            }
            for (AudioTrack2 track : tracks) {
                // Every track gets its local download path, whether or not the file exists yet.
                track.setPath(DownloadRequestFactory.buildLocalPath(track));
            }
            FilterRepository.putTracks(genre, tracks);
        }
        return tracks;
    }

    @Override
    public void onDestroyView() {
        // Adapter resources are released and the purchase dialog is hidden before the view goes
        // away, while both are still reachable.
        mAdapter.releaseResources();
        mPurchaseDialogListener.hidePurchaseDialog();
        super.onDestroyView();
    }

    @Override
    public void requestLayout() {
        mList.requestLayout();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAudioSelectionCallback(AudioPlayerCallback callback) {
        mAudioSelectionCallback = callback;
    }

    void setPurchaseDialogListener(PurchaseDialogListener listener) {
        mPurchaseDialogListener = listener;
    }

    @Override
    public void setMusicSelectionCallback(DZMusicGallery.MusicSelectionCallback callback) {
        mMusicSelectionCallback = callback;
    }

    @Override
    public void update() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateActiveMusic() {
        // The indexed track is handed to the player and then paused, so it is loaded but not
        // playing.
        AudioTrack2 activeTrack = mAdapter.getIndexedTrack();
        if (activeTrack != null) {
            mAudioSelectionCallback.onAudioSelected(activeTrack);
            mAudioSelectionCallback.pausePlayer();
        }
    }

    @Override
    public void scrollToActivePosition() {
        // Index 0 is skipped, because the list already starts at the top.
        if (mAdapter.getCurrentIndex() > 0) {
            mList.scrollToPosition(mAdapter.getCurrentIndex());
        }
    }

    @Override
    public void scrollList(int position) {
        mList.smoothScrollToPosition(position);
    }

    @Override
    public boolean hasPreviousTrack() {
        return mAdapter.hasPrevious();
    }

    @Override
    public boolean hasNextTrack() {
        return mAdapter.hasNext();
    }

    @Override
    public void setPreviousTrackAsActive() {
        mAdapter.playPrevious();
        // A negative selected index scrolls to the top; for example, -1 becomes 0.
        scrollList(Math.max(mAdapter.getSelectedIndex(), 0));
    }

    @Override
    public void setNextTrackAsActive() {
        mAdapter.playNext();
        scrollList(Math.max(mAdapter.getSelectedIndex(), 0));
    }

    @Override
    public String getActiveTrackPath() {
        return mAdapter.getActivePath();
    }

    @Override
    public void disableActiveTrack() {
        mAdapter.clearSelection();
    }

    @Override
    public AudioTrack2 getActiveTrack() {
        return mAdapter.getCurrentTrack();
    }

    @Override
    public void onTogglePlayPause(boolean shouldPlay) {
        // The refresh is posted to the list's queue, so it runs after any layout in progress
        // rather than during it.
        mList.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.refreshCurrentItem();
            }
        });
    }
}
