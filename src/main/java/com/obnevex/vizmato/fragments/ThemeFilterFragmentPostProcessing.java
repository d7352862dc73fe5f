/*
 * Shows a horizontal RecyclerView strip of theme filters for post-editing, passes selections to
 * two callbacks set from outside, and tracks per-item download state through a DownloadHandler
 * created in onCreate. The handler and this fragment share mProgressList. Download events
 * (onStarted, onUpdated, onCompleted, onFailed) refresh the matching row, which the adapter finds
 * by turning a flavour id into a position. The fragment also holds a Facebook share dialog, whose
 * results come back through onActivityResult and the CallbackManager.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obnevex.vizmato.adapters.ThemeFilterAdapter;
import com.obnevex.vizmato.adapters.FilterViewHolder;
import com.obnevex.vizmato.download.DownloadHandler;
import com.obnevex.vizmato.download.DownloadHandler.DownloadListener;
import com.obnevex.vizmato.filter.FilterSelectionListener;
import com.obnevex.vizmato_framework.resources.DownloadItem;
import com.obnevex.vizmatp.R;

import java.util.HashMap;

public class ThemeFilterFragmentPostProcessing extends Fragment implements DownloadListener, FilterSelectionListener {

    private static final String TAG = ThemeFilterFragmentPostProcessing.class.getSimpleName();
    private static final boolean VERBOSE = false;
    RecyclerView mRecyclerView;
    ThemeFilterAdapter mAdapter;
    private FilterGridFragment.CustomVideoFlavourCallback mCustomVideoFlavourCallback;
    private FlavourSelectionCallback mFlavourSelectionCallback;
    /**
     * Progress per flavour id, shared with the download handler in setView; this fragment never
     * writes to it and only reads it in onUpdated.
     */
    private HashMap<Integer, Integer> mProgressList = new HashMap<>();
    private DownloadHandler mDownloadHandler;
    ShareDialog shareDialog;
    CallbackManager callbackManager;

    /**
     * Turns a theme id into its adapter position and then into the bound holder; RecyclerView
     * returns null when that position has no laid-out holder, such as when it is scrolled off
     * screen.
     */
    private FilterViewHolder getItem(int themeId) {
        int position = mAdapter.getPositionForId(themeId);
        return (FilterViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
    }

    // Entries without a FLAVOUR_ID are matched by their FILTER_VIDEO_EFFECT instead.
    private int getItemPosition(int flavourId) {
        int position = 0;
        for (HashMap<String, Object> flavour : mAdapter.getItems()) {
            boolean hasFlavourId = flavour.containsKey("FLAVOUR_ID");
            boolean hasFilterVideoEffect = !flavour.containsKey("FLAVOUR_ID");
            // Example: for items [{FLAVOUR_ID 5}, {FILTER_VIDEO_EFFECT 9}], id 9 passes the first
            // entry and returns 1, while id 3 matches nothing and the loop ends by returning 2,
            // the item count.
            if (hasFlavourId && ((int) flavour.get("FLAVOUR_ID")) == flavourId)
                return position;
            else if (hasFilterVideoEffect && ((int) flavour.get("FILTER_VIDEO_EFFECT")) == flavourId)
                return position;
            position++;
        }
        return position;
    }

    private void setView(View layout) {

        mAdapter = new ThemeFilterAdapter(getActivity(), this);

        // mDownloadHandler already exists here because onCreate runs before onCreateView.
        mDownloadHandler.setProgressList(mProgressList);

        mRecyclerView = (RecyclerView) layout.findViewById(R.id.them_filter_recyclerview);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                super.smoothScrollToPosition(recyclerView, state, position);
            }
        });
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDownloadHandler = new DownloadHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.theme_filter_layout_postediting, container, false);

        // The manager collects Facebook results, and onActivityResult must forward to it for the
        // share callback below to fire.
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("facebook test", "onSuccess: " + result.getPostId());
            }

            @Override
            public void onCancel() {
                Log.d("facebook test", "onCancel: ");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("facebook test", "onError: ");
            }
        });
        setView(layout);
        return layout;
    }

    @Override
    public void onDestroyView() {
        mDownloadHandler.release();
        super.onDestroyView();
    }

    public void scrollRecyclerView(final int position) {
        // Posting puts the scroll on the view's message queue, so it runs after any pending layout
        // of the list.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(position);
            }
        });
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> info) {
        // Selections pass straight through, so both callbacks must be set with their setters
        // before the user picks an item.
        mFlavourSelectionCallback.onSelectingFlavour(info);
    }


    @Override
    public void onFilterSelected(HashMap<String, Object> info) {
        mCustomVideoFlavourCallback.onSelectingCustomVideoFlavour(info);
    }

    public void openThemeFilter() {
        mAdapter.showThemeFilters();
        // Scrolls after showThemeFilters so the position is taken from the list the adapter now
        // shows.
        mRecyclerView.scrollToPosition(mAdapter.getThemeFilterPosition());
    }

    public void update() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void setmCustomVideoFlavourCallback(FilterGridFragment.CustomVideoFlavourCallback mCustomVideoFlavourCallback) {
        this.mCustomVideoFlavourCallback = mCustomVideoFlavourCallback;
    }

    public void setmFlavourSelectionCallback(FlavourSelectionCallback mFlavourSelectionCallback) {
        this.mFlavourSelectionCallback = mFlavourSelectionCallback;
    }

    @Override
    public void onStartDownload(DownloadItem item, int flavourId) {
        mDownloadHandler.startDownload(item, flavourId);
    }

    @Override
    public void onFailed(int reason, final int flavourId) {
        // -4 marks a cancelled download, which needs no message
        if (reason != -4)
            Toast.makeText(getContext(), getString(R.string.download_failure), Toast.LENGTH_SHORT).show();

        // Rebinds only the row for this flavour so it is drawn again from its current download
        // state.
        mAdapter.notifyItemChanged(mAdapter.getPositionForId(flavourId));
    }

    @Override
    public boolean isDownloading(int flavourId) {
        return mDownloadHandler.isDownloading(flavourId);
    }

    @Override
    public boolean isActiveDownload(int flavourId) {
        return mDownloadHandler.isActive(flavourId);
    }

    @Override
    public void onStarted(final int flavourId) {
        // Posted so the reset to zero runs on the main thread through the list's queue.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.updateProgress(0, flavourId);
            }
        });
    }

    @Override
    public void onUpdated(final int flavourId) {
        // Reads the latest value that the handler stored for this id in the shared map.
        mAdapter.updateProgress(mProgressList.get(flavourId), flavourId);
    }

    @Override
    public void onCompleted(int flavourId) {
        mAdapter.notifyItemChanged(mAdapter.getPositionForId(flavourId));
    }

    public View getFilterView(int position) {
        FilterViewHolder view = (FilterViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
        return view.filterView;
    }

    @Override
    public void cancelDownload(int flavourId) {
        mDownloadHandler.cancel(flavourId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onSelectingHiphop() {
        // The link is shared in Facebook's feed mode only when the dialog reports that it can show
        // link content; otherwise nothing happens.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://www.google.co.in"))
                    .build();

            shareDialog.show(linkContent, ShareDialog.Mode.FEED);
        }
    }
}
