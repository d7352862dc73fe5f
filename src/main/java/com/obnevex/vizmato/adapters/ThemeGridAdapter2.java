/*
 * Adapts a list of flavour or filter maps to a fixed 3 by 3 theme grid, passing those counts and a
 * true flag to ThemeGridAdapter. getView reuses each cell through its GridItemViewHolder tag. It
 * shows the picture and name, a selected mark when the item matches the application's active
 * flavour, a store lock, and a spinner while the host reports a download. It then styles the cell
 * rotated or upright according to the landscape flag. Taps follow the same rules as the strip, and
 * each ends by redrawing the whole grid.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.filter.FilterSelectionListener;
import com.obnevex.vizmato_framework.resources.DownloadItem;
import com.obnevex.vizmatp.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * The theme grid of the record screen: a cell per flavour (or per video effect of the filter tab)
 * with its picture, name, lock and download progress. A tap picks the item; an on-demand flavour
 * whose resource is not on the device is downloaded first (a second tap cancels the download).
 */
public class ThemeGridAdapter2 extends ThemeGridAdapter {
    private static final int COLUMN_COUNT = 3;
    private static final int ROW_COUNT = 3;
    private boolean landscape;

    public ThemeGridAdapter2(Context context, List<HashMap<String, Object>> items, FilterSelectionListener settings) {
        super(context, items, settings, COLUMN_COUNT, ROW_COUNT, true);
    }

    /**
     * The flag is read only in styleItem when a cell is bound, so this setter does not redraw
     * anything by itself.
     */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void release() {
        clearCache();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated cell gets a holder. A recycled cell keeps its holder as the tag,
        // which is what the getTag calls below read.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.theme_grid_item, parent, false);
            convertView.setTag(new GridItemViewHolder(convertView));
        }
        final HashMap<String, Object> item = items.get(position);
        GridItemViewHolder holder = (GridItemViewHolder) convertView.getTag();
        // Only an Integer resource id is drawn. Any other value leaves whatever picture a recycled
        // cell showed before.
        Object image = item.get("normal_image");
        if (image instanceof Integer) {
            holder.image.setImageResource((Integer) image);
        }
        holder.label.setText(String.valueOf(item.get("FLAVOUR_NAME")));
        holder.selected.setVisibility(isActive(item) ? View.VISIBLE : View.INVISIBLE);
        holder.lock.setVisibility(GateKeepClass.getInstance(context).isLocked(getPurchaseId(item)) ? View.VISIBLE : View.GONE);
        Integer flavourId = (Integer) item.get("FLAVOUR_ID");
        holder.progress.setVisibility(flavourId != null && settings.isDownloading(flavourId) ? View.VISIBLE : View.GONE);
        styleItem(convertView);
        // The listener is set again on each call because a recycled cell may now show a different
        // item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(item);
            }
        });
        return convertView;
    }

    @Override
    protected void styleItem(View convertView) {
        GridItemViewHolder holder = (GridItemViewHolder) convertView.getTag();
        // A landscape cell keeps its label and icons upright for the device angle.
        if (landscape) {
            applyRotation(holder.label, holder.image, holder.lock, holder.selected);
        } else {
            applyUpright(holder.label, holder.image, holder.lock, holder.selected);
        }
    }

    final void onItemClicked(HashMap<String, Object> item) {
        Integer flavourId = (Integer) item.get("FLAVOUR_ID");
        if (flavourId == null) {
            settings.onFilterSelected(item);
            return;
        }
        if (Boolean.TRUE.equals(item.get("RESOURCE_IS_ON_DEMAND")) && !isOnDevice(item)) {
            if (settings.isDownloading(flavourId)) {
                settings.cancelDownload(flavourId);
            } else {
                String path = String.valueOf(item.get("FLAVOUR_AUDIO_PATH"));
                settings.onStartDownload(new DownloadItem(themeSource.getUrl(new File(path).getName()), path), flavourId);
            }
            // The whole grid is redrawn, not just one cell, so the tapped cell's spinner follows
            // the new download state.
            notifyDataSetChanged();
            return;
        }
        settings.onSelectingFlavour(item);
        // Redrawing after a selection moves the selected mark, which isActive reads from the
        // application's active flavour.
        notifyDataSetChanged();
    }

    /**
     * The id the store sells an item under: a flavour's id, a custom flavour's video effect, a
     * filter's id.
     */
    public static int getPurchaseId(HashMap<String, Object> item) {
        // For example, FLAVOUR_ID 7 returns 7, and FLAVOUR_ID 400 with FILTER_VIDEO_EFFECT 12
        // returns 12. An item with no FLAVOUR_ID and no effect falls back to its FILTER_ID.
        Object flavourId = item.get("FLAVOUR_ID");
        if (flavourId == null || (Integer) flavourId == 400) {
            Object effect = item.get("FILTER_VIDEO_EFFECT");
            return effect != null ? (Integer) effect : (Integer) item.get("FILTER_ID");
        }
        return (Integer) flavourId;
    }

    private static boolean isOnDevice(HashMap<String, Object> item) {
        return new File(String.valueOf(item.get("FLAVOUR_AUDIO_PATH"))).exists();
    }

    /**
     * A flavour cell is active when its FLAVOUR_ID equals the active one. A filter cell is active
     * only when the active FLAVOUR_ID is 400 and the video effects are equal. With no active info,
     * no cell is marked.
     */
    private static boolean isActive(HashMap<String, Object> item) {
        HashMap<String, Object> active = DZDazzleApplication.getmActiveFlavourInfo();
        if (active == null) {
            return false;
        }
        if (item.get("FLAVOUR_ID") != null) {
            return item.get("FLAVOUR_ID").equals(active.get("FLAVOUR_ID"));
        }
        return Integer.valueOf(400).equals(active.get("FLAVOUR_ID")) && item.get("FILTER_VIDEO_EFFECT").equals(active.get("FILTER_VIDEO_EFFECT"));
    }
}
