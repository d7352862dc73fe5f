/*
 * Hosts two tabs, theme and filter, that swap a ThemeGridFragment and a FilterGridFragment into a
 * child container, with a live preview view alongside. The grid on show receives updateItem calls
 * and gets the preview as its size listener, while the other grid is detached. Orientation
 * notifications are observed between onResume and onPause; they rotate the tab titles and are
 * passed on to the filter grid. The on-demand download callback must be set before onCreateView,
 * since that is the only point where it is handed to the theme grid.
 */
package com.obnevex.vizmato.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.adapters.OnDemandDownloadCallback;
import com.obnevex.vizmato.customui.CustomFrameLayout;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.notificationcentre.NotificationCenter;
import com.obnevex.vizmato.opengl.LivePreviewTextureView;
import com.obnevex.vizmato_framework.recorder.RecorderFragment;
import com.obnevex.vizmatp.R;

public class ThemeFilterGrid extends Fragment {
    /**
     * Passed only to the theme grid, and only if it is set before setupTabLayout runs in
     * onCreateView.
     */
    private OnDemandDownloadCallback mOnDemandResourceDownloadCallback = null;
    private ThemeGridFragment mThemeGrid;
    private FilterGridFragment mFilterGrid;
    /**
     * Points at whichever grid is shown so download progress reaches it; it is null while a swap
     * is in progress.
     */
    private OnDemandUpdateHandler mOnDemandUpdateHandler;
    private LivePreviewTextureView mLivePreviewView;
    private View rootView;
    private TabLayout mTabs;

    private void setupView(View v) {
        mTabs = (TabLayout) v.findViewById(R.id.tabs);
        mLivePreviewView = (LivePreviewTextureView) v.findViewById(R.id.fragment_grid_preview_view);
        setupTabLayout();
    }

    public interface ItemDimensionsListener {
        void onGridSize(int itemWidthInPixel, int itemHeightInPixel, boolean aRatio, boolean changeSize);
    }


    private void bindWidgetsWithAnEvent() {

        // This listener is bound after setupTabLayout, so selecting the first tab there fires no
        // event; onCreateView calls setCurrentTabFragment(0) itself to cover that.
        mTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setCurrentTabFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    private void setupTabLayout() {

        mFilterGrid = new FilterGridFragment();
        mThemeGrid = new ThemeGridFragment();
        if (mOnDemandResourceDownloadCallback != null)
            mThemeGrid.setOnDemandResourceDownloadCallback(mOnDemandResourceDownloadCallback);

        // Passing true selects the theme tab, position 0, when it is created.
        mTabs.addTab(mTabs.newTab().setText(getActivity().getResources().getString(R.string.tab_theme_title)), true);
        mTabs.addTab(mTabs.newTab().setText(getActivity().getResources().getString(R.string.tab_filter_title)));

        changeTabsFont();

    }


    private void changeOrientationOfTagTitle(int angle) {
        // Child 0 of the TabLayout holds one view group per tab, and each TextView inside it is
        // rotated so the titles follow the device angle.
        ViewGroup vg = (ViewGroup) mTabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setRotation(angle);
                }
            }
        }
    }

    private void changeTabsFont() {
        // Walks the same tab views as changeOrientationOfTagTitle and sets the app typeface on
        // each title.
        ViewGroup vg = (ViewGroup) mTabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        getActivity().getApplicationContext().getAssets();
        Typeface tf = DZDazzleApplication.getAppTypeface();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(tf);
                }
            }
        }
    }

    final void setCurrentTabFragment(int tabPosition) {
        // Each case resets the preview, takes the size listener off the hidden grid, swaps the
        // fragment, and then routes updates and the preview to the grid on show. Positions other
        // than 0 and 1 change nothing.
        switch (tabPosition) {
            case 0:
                mLivePreviewView.reset();
                mFilterGrid.setItemDimensionsListener(null);
                mOnDemandUpdateHandler = null;
                replaceFragment(mThemeGrid);
                mOnDemandUpdateHandler = mThemeGrid;
                mThemeGrid.setItemDimensionsListener(mLivePreviewView);
                break;
            case 1:
                mLivePreviewView.reset();
                mThemeGrid.setItemDimensionsListener(null);
                mOnDemandUpdateHandler = null;
                replaceFragment(mFilterGrid);
                mOnDemandUpdateHandler = mFilterGrid;
                mFilterGrid.setItemDimensionsListener(mLivePreviewView);
                break;
        }
    }

    public void changeViewConfigToLandscape(Object object) {
        // The value arrives as an Object and is unboxed to int, so it must be a non-null Integer.
        int notificationValue = (int) object;
        AppUtils.applyOrientation(notificationValue);
        changeOrientationOfTagTitle(DZDazzleApplication.getDeviceAngleIndegree());
        // Only the filter grid is told here; the theme grid observes the same key itself while it
        // is resumed.
        mFilterGrid.changeViewConfigToLandscape(object);
    }

    public void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        // commit schedules the replacement instead of running it at once, so the new grid's view
        // may not exist yet when this returns.
        fragmentTransaction.commit();
    }

    public void setLiveVideoCaptureFragment(RecorderFragment capture, CustomFrameLayout mCustomFrameLayout) {
        capture.setEffectListener(mLivePreviewView);
        mCustomFrameLayout.setPreviewCallback(mLivePreviewView);
    }

    /** Runs the picked instant action (a FilterRepository FILTER_ID) on the live preview. */
    public void setInstantAction(int filterId) {
        mLivePreviewView.setInstantAction(filterId);
    }

    public void setCameraSize(int previewWidth, int previewHeight) {
        mLivePreviewView.setPreviewSize(previewWidth, previewHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.theme_filtergrid_layout, container, false);
        setupView(rootView);
        bindWidgetsWithAnEvent();
        setCurrentTabFragment(0);
        return rootView;
    }

    public void setOnDemandResourceDownloadCallback(OnDemandDownloadCallback listener) {
        mOnDemandResourceDownloadCallback = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The registration names the handler method as a string, which must match
        // changeViewConfigToLandscape. The current angle is then applied at once instead of
        // waiting for the next notification.
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        changeViewConfigToLandscape(DZDazzleApplication.getDeviceAngle());
        mLivePreviewView.resume();
    }

    public void updateItem(int flavourId) {
        if (mOnDemandUpdateHandler != null)
            mOnDemandUpdateHandler.updateItem(flavourId);
    }

    public void updateItem(int progress, int flavourId) {
        if (mOnDemandUpdateHandler != null)
            mOnDemandUpdateHandler.updateItem(progress, flavourId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed here to pair with the registration in onResume.
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
        mLivePreviewView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover a fragment that is destroyed before onCreateView has built the
        // grids.
        if (mFilterGrid != null)
            mFilterGrid.release();

        if (mThemeGrid != null)
            mThemeGrid.release();
    }

    public void update() {
        // Refreshes both grids, whether or not they are shown.
        mThemeGrid.update();
        mFilterGrid.update();
    }
}
