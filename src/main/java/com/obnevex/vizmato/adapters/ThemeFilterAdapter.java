/*
 * Backs the strip of themes followed by filters. The constructor points the content source at the
 * theme URL, loads the flavours, records their count and appends the video effects. As a result,
 * positions below themeCount are themes and the rest are filters. Each row shows a name, a lock
 * from the store gate and, for a theme whose download the listener reports as running, the last
 * percent kept in the progress map. Taps go through onItemClicked, which selects a filter, starts
 * or cancels a download, or selects a flavour.
 */
package com.obnevex.vizmato.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato.filter.FilterSelectionListener;
import com.obnevex.vizmato_framework.content.ContentSourceProvider;
import com.obnevex.vizmato_framework.resources.DownloadItem;
import com.obnevex.vizmatp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The post-editing strip: the themes (FilterRepository.getFlavours), then the filters
 * (getVideoEffects). A tap picks the item; an on-demand theme whose resource is not on the
 * device downloads first, and a second tap cancels the download.
 */
public class ThemeFilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

    private final Activity activity;
    private final FilterSelectionListener listener;
    /**
     * Each entry is a key-value map. Themes carry FLAVOUR_ keys and filters carry FILTER_ keys,
     * and the methods tell them apart by whether FLAVOUR_ID or FLAVOUR_NAME is present.
     */
    private final List<HashMap<String, Object>> items = new ArrayList<>();
    /**
     * Holds the last reported percent for each flavour id. Entries are only ever put, so a flavour
     * keeps its old percent until a new update replaces it.
     */
    private final HashMap<Integer, Integer> progress = new HashMap<>();
    private final int themeCount;
    private boolean filtersShown;

    public ThemeFilterAdapter(Activity activity, FilterSelectionListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Set before any download URL is built, because onItemClicked asks ContentSourceProvider
        // for a URL by file name.
        ContentSourceProvider.getInstance().setBaseUrl(ThemeGridAdapter.THEME_CONTENT_URL);
        items.addAll(FilterRepository.getFlavours());
        // Taken before showThemeFilters appends the filters, so it counts themes only. For
        // example, 12 flavours give themeCount 12, and the first filter sits at position 12.
        themeCount = items.size();
        showThemeFilters();
    }

    /**
     * Returns the live list, not a copy, so any caller that changes it must also notify the
     * adapter.
     */
    public List<HashMap<String, Object>> getItems() {
        return items;
    }

    /** Adds the filters after the themes, once. */
    public void showThemeFilters() {
        // The flag stops a second call from appending the effects again and duplicating every
        // filter row.
        if (filtersShown) return;
        filtersShown = true;
        items.addAll(FilterRepository.getVideoEffects());
        notifyDataSetChanged();
    }

    /** Where the filters start. */
    public int getThemeFilterPosition() {
        return themeCount;
    }

    /** Themes match on FLAVOUR_ID, filters on FILTER_VIDEO_EFFECT; -1 when none does. */
    public int getPositionForId(int id) {
        for (int position = 0; position < items.size(); position++) {
            HashMap<String, Object> item = items.get(position);
            // Both kinds are compared against the same id. If a theme's FLAVOUR_ID equals a
            // filter's FILTER_VIDEO_EFFECT, the theme is returned, because themes come first.
            Object key = item.containsKey("FLAVOUR_ID") ? item.get("FLAVOUR_ID") : item.get("FILTER_VIDEO_EFFECT");
            if (key != null && (Integer) key == id) return position;
        }
        return -1;
    }

    public void updateProgress(int percent, int flavourId) {
        // The percent is stored before the row is refreshed, because onBindViewHolder reads it
        // back from this map.
        progress.put(flavourId, percent);
        notifyItemChanged(getPositionForId(flavourId));
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(activity).inflate(R.layout.theme_filter_strip_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        final HashMap<String, Object> item = items.get(position);
        Object name = item.containsKey("FLAVOUR_NAME") ? item.get("FLAVOUR_NAME") : item.get("FILTER_NAME");
        holder.label.setText(String.valueOf(name));
        // The purchase id comes from ThemeGridAdapter2.getPurchaseId, so the strip and the grid
        // ask the store about the same id for an item.
        holder.lock.setVisibility(GateKeepClass.getInstance(activity).isLocked(ThemeGridAdapter2.getPurchaseId(item))
                ? View.VISIBLE : View.GONE);
        Integer flavourId = (Integer) item.get("FLAVOUR_ID");
        // Filters have no FLAVOUR_ID, so they never show progress. A running download with no
        // reported percent yet shows 0.
        if (flavourId != null && listener.isDownloading(flavourId)) {
            Integer percent = progress.get(flavourId);
            holder.progress.setText(activity.getString(R.string.strip_progress, percent == null ? 0 : percent));
            holder.progress.setVisibility(View.VISIBLE);
        } else {
            holder.progress.setVisibility(View.GONE);
        }
        holder.filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A filter is selected at once. An on-demand theme whose audio file is absent is not selected:
     * the first tap starts a download from the content URL of the file's name into that path, and
     * a tap while it runs cancels it. Only once the file exists does a tap select the flavour.
     */
    private void onItemClicked(HashMap<String, Object> item) {
        Integer flavourId = (Integer) item.get("FLAVOUR_ID");
        if (flavourId == null) {
            listener.onFilterSelected(item);
            return;
        }
        String path = String.valueOf(item.get("FLAVOUR_AUDIO_PATH"));
        if (Boolean.TRUE.equals(item.get("RESOURCE_IS_ON_DEMAND")) && !new File(path).exists()) {
            if (listener.isDownloading(flavourId)) {
                listener.cancelDownload(flavourId);
            } else {
                listener.onStartDownload(new DownloadItem(
                        ContentSourceProvider.getInstance().getUrl(new File(path).getName()), path), flavourId);
            }
            // Refreshing only the tapped row shows or hides its progress text straight after the
            // download starts or is cancelled.
            notifyItemChanged(getPositionForId(flavourId));
            return;
        }
        listener.onSelectingFlavour(item);
    }
}
