/*
 * Shows the video effects in a grid and hands a picked one to the host activity through
 * CustomVideoFlavourCallback. The grid fades in when it is made and whenever an item-dimensions
 * listener is set, and is hidden at once when that listener is cleared. The download methods of
 * OnDemandUpdateHandler do nothing and report that no download is running.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.obnevex.vizmato.adapters.ThemeGridAdapter2;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato.filter.FilterSelectionListener;
import com.obnevex.vizmato_framework.resources.DownloadItem;
import com.obnevex.vizmatp.R;

import java.util.HashMap;

/**
 * Grid of the video effects (the filter tab of ThemeFilterGrid). A picked effect goes to the host
 * activity as a custom video flavour. Video effects have no on-demand resources.
 */
public class FilterGridFragment extends Fragment implements OnDemandUpdateHandler, FilterSelectionListener {
    /**
     * Fade-in time in milliseconds.
     */
    private static final int FADE_DURATION = 1000;
    private GridView mGrid;
    private ThemeGridAdapter2 mAdapter;
    private CustomVideoFlavourCallback mCallback;
    /**
     * Only tested for null, to decide whether the grid is shown or hidden.
     */
    private ThemeFilterGrid.ItemDimensionsListener mItemDimensionsListener;
    /**
     * Last result of AppUtils.applyOrientation, applied to each new adapter.
     */
    private boolean mLandscape;

    public interface CustomVideoFlavourCallback {
        void onSelectingCustomVideoFlavour(HashMap<String, Object> info);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CustomVideoFlavourCallback; any other host fails here
        // with a ClassCastException.
        mCallback = (CustomVideoFlavourCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_theme_grid, container, false);
        // A new adapter is built each time the view is made, and it is given the last landscape
        // flag.
        mAdapter = new ThemeGridAdapter2(getActivity(), FilterRepository.getVideoEffects(), this);
        mAdapter.setLandscape(mLandscape);
        mGrid = (GridView) rootView.findViewById(R.id.theme_grid_potrait);
        mGrid.setAdapter(mAdapter);
        mGrid.animate().alpha(1.0f).setDuration(FADE_DURATION).start();
        return rootView;
    }

    public void setItemDimensionsListener(ThemeFilterGrid.ItemDimensionsListener listener) {
        mItemDimensionsListener = listener;
        if (mGrid != null) {
            // A listener fades the grid in over one second; clearing it hides the grid at once
            // without a fade.
            if (listener != null) {
                mGrid.animate().alpha(1.0f).setDuration(FADE_DURATION).start();
            } else {
                mGrid.setAlpha(0.0f);
            }
        }
    }

    public void release() {
        if (mAdapter != null) {
            mAdapter.release();
        }
    }

    public void update() {
        // Skipped while the fragment is detached or before the view exists.
        if (isAdded() && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * ThemeFilterGrid passes on each "orientation" it observes; a grid not shown yet takes the
     * layout when its view is made.
     */
    public void changeViewConfigToLandscape(Object object) {
        // object must be an Integer; anything else throws on the cast.
        mLandscape = AppUtils.applyOrientation((int) object);
        if (mAdapter != null) {
            mAdapter.setLandscape(mLandscape);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> info) {
        mCallback.onSelectingCustomVideoFlavour(info);
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> info) {
    }

    @Override
    public void updateItem(int flavourId) {
    }

    @Override
    public void updateItem(int progress, int flavourId) {
    }

    @Override
    public void onStartDownload(DownloadItem item, int flavourId) {
    }

    /**
     * False for every id, so no effect is ever reported as downloading.
     */
    @Override
    public boolean isDownloading(int flavourId) {
        return false;
    }

    @Override
    public void cancelDownload(int flavourId) {
    }

    @Override
    public boolean isActiveDownload(int flavourId) {
        return false;
    }
}
