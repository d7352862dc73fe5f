/*
 * Shows the flavours from FilterRepository in a GridView, passes a pick to the host activity, and
 * relays download start, cancel and status queries to an optional on-demand callback. It
 * implements OnDemandUpdateHandler so that ThemeFilterGrid can push progress into a visible cell,
 * which is found by mapping a flavour id to a child of the grid. Visibility follows the size
 * listener: setting one fades the grid in, and clearing it hides the grid. Orientation is observed
 * between onResume and onPause and switches the adapter's landscape setting.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.adapters.OnDemandDownloadCallback;
import com.obnevex.vizmato.adapters.ThemeGridAdapter2;
import com.obnevex.vizmato.adapters.GridItemViewHolder;
import com.obnevex.vizmato.filter.FilterSelectionListener;
import com.obnevex.vizmato.notificationcentre.NotificationCenter;
import com.obnevex.vizmato.dialog.NavigationBarHelper;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato_framework.resources.DownloadItem;
import com.obnevex.vizmatp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemeGridFragment extends Fragment implements OnDemandUpdateHandler, FilterSelectionListener {
    private static final String TAG = ThemeGridFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private static final int FADE_DURATION = 1000;
    /**
     * The same list is given to the adapter and searched by getItem.
     */
    private ArrayList<HashMap<String, Object>> flavourInfo;
    private GridView mPortraitGrid;
    private FlavourSelectionCallback mCallback;
    private ThemeGridAdapter2 mAdapter;
    private OnDemandDownloadCallback mOnDemandResourceDownloadCallback;
    private ThemeFilterGrid.ItemDimensionsListener mItemDimensionsListener;

    // Returns null when the flavour's cell is not among the grid's current children.
    final GridItemViewHolder getItem(int flavourId) {
        // The list index is offset by the grid's first visible position to get the child index.
        int index = 0;
        for (HashMap<String, Object> flavour : flavourInfo) {
            // An id that is not found leaves index at the list size, and the range check below
            // turns that into null.
            if (((int) flavour.get("FLAVOUR_ID")) == flavourId)
                break;
            index++;
        }
        // Example: a flavour at list index 7 with first visible position 4 maps to child 3. With 6
        // children on screen, that child's tag holder is returned; with 3 children, the result is
        // null.
        index -= mPortraitGrid.getFirstVisiblePosition();
        if (index < 0 || index >= mPortraitGrid.getChildCount())
            return null;
        return (GridItemViewHolder) mPortraitGrid.getChildAt(index).getTag();
    }

    private void setupGridView(View v) {

        mPortraitGrid = (GridView) v.findViewById(R.id.theme_grid_potrait);
        mPortraitGrid.setAdapter(mAdapter);
        // Fades from the current alpha to fully opaque over FADE_DURATION milliseconds.
        mPortraitGrid.animate().alpha(1.0f).setDuration(FADE_DURATION).start();

    }

    private void setupViews(View view) {
        flavourInfo = FilterRepository.getFlavours();
        mAdapter = new ThemeGridAdapter2(getActivity(), flavourInfo, this);
        if (mItemDimensionsListener != null) {

        }

        setupGridView(view);
    }

    public void release() {
        if (mAdapter != null) {
            mAdapter.release();
        }
    }

    public void changeViewConfigToLandscape(Object object) {
        int notificationValue = (int) object;
        boolean landscape = AppUtils.applyOrientation(notificationValue);
        mAdapter.setLandscape(landscape);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_theme_grid, container, false);
        FrameLayout.LayoutParams rootLayoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        // Lowers the bottom margin by the navigation bar height; for example, a margin of 0 and a
        // bar of 48 px gives -48.
        rootLayoutParams.bottomMargin -= NavigationBarHelper.getNavigationBarHeight(getActivity());
        rootView.setLayoutParams(rootLayoutParams);
        setupViews(rootView);
        return rootView;
    }

    public void setOnDemandResourceDownloadCallback(OnDemandDownloadCallback listener) {
        mOnDemandResourceDownloadCallback = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FlavourSelectionCallback, or this cast throws
        // ClassCastException.
        mCallback = (FlavourSelectionCallback) context;
    }

    public void setItemDimensionsListener(ThemeFilterGrid.ItemDimensionsListener listener) {
        mItemDimensionsListener = listener;
        // A listener means this grid is the tab on show, so it fades in; clearing the listener
        // hides the grid at once. Before the view exists, only the field changes.
        if (mItemDimensionsListener != null) {
            if (mPortraitGrid != null) {
                mPortraitGrid.animate().alpha(1.0f).setDuration(FADE_DURATION).start();
            }
        } else {
            if (mPortraitGrid != null)
                mPortraitGrid.setAlpha(0.0f);
        }
    }

    public void update() {
        if (isAdded() && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        changeViewConfigToLandscape(DZDazzleApplication.getDeviceAngle());
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onSelectingHiphop(){}
    @Override
    public void onSelectingFlavour(HashMap<String, Object> info) {
        // Stored application-wide before the host activity is told.
        DZDazzleApplication.setmActiveFlavourInfo(info);
        mCallback.onSelectingFlavour(info);
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> info) {

    }

    @Override
    public void onStartDownload(DownloadItem item, int flavourId) {
        // With no callback set, downloads are neither started nor cancelled, and both status
        // queries return false.
        if (mOnDemandResourceDownloadCallback != null) {
            mOnDemandResourceDownloadCallback.onStartDownload(item, flavourId);
        }
    }

    @Override
    public boolean isDownloading(int flavourId) {
        return mOnDemandResourceDownloadCallback != null && mOnDemandResourceDownloadCallback.isDownloading(flavourId);
    }

    @Override
    public void cancelDownload(int flavourId) {
        if (mOnDemandResourceDownloadCallback != null)
            mOnDemandResourceDownloadCallback.cancelDownload(flavourId);
    }

    @Override
    public boolean isActiveDownload(int flavourId) {
        return mOnDemandResourceDownloadCallback != null && mOnDemandResourceDownloadCallback.isActiveDownload(flavourId);
    }

    @Override
    public void updateItem(final int flavourId) {
        if (isAdded()) {
            // Posted to the grid's queue, so the cell lookup and the reset to zero run on the main
            // thread after any pending layout.
            mPortraitGrid.post(new Runnable() {
                @Override
                public void run() {
                    GridItemViewHolder gridItemViewHolder = getItem(flavourId);
                    if (gridItemViewHolder != null)
                        gridItemViewHolder.updateProgress(0);
                }
            });
        }
    }

    @Override
    public void updateItem(int progress, final int flavourId) {
        if (isAdded()) {
            // Applied directly, without posting; cells that are off screen are skipped.
            GridItemViewHolder gridItemViewHolder = getItem(flavourId);
            if (gridItemViewHolder != null)
                gridItemViewHolder.updateProgress(progress);
        }
    }
}
