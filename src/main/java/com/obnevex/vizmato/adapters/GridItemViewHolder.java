package com.obnevex.vizmato.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnevex.vizmatp.R;

/**
 * The views of one theme grid cell, kept as the cell's tag.
 */
public class GridItemViewHolder {
    final ImageView image;
    final TextView label;
    final ImageView lock;
    final View selected;
    final ProgressBar progress;

    GridItemViewHolder(View cell) {
        image = (ImageView) cell.findViewById(R.id.grid_item_image);
        label = (TextView) cell.findViewById(R.id.grid_item_label);
        lock = (ImageView) cell.findViewById(R.id.grid_item_lock);
        selected = cell.findViewById(R.id.grid_item_selected);
        progress = (ProgressBar) cell.findViewById(R.id.grid_item_progress);
    }

    /**
     * Shows the download progress of the cell's resource in percent; 100 ends it.
     */
    public void updateProgress(int percent) {
        progress.setProgress(percent);
        progress.setVisibility(percent < 100 ? View.VISIBLE : View.GONE);
    }
}
