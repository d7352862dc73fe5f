/*
 * Holds the views of one strip row, looked up once when the row is inflated, so that
 * ThemeFilterAdapter only sets text, visibility and a tap listener each time it binds the row.
 */
package com.obnevex.vizmato.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnevex.vizmatp.R;

/**
 * One theme or filter of the post-editing strip: its name, lock and download progress.
 */
public class FilterViewHolder extends RecyclerView.ViewHolder {
    /**
     * This is the only public field, and ThemeFilterAdapter attaches its tap listener to this view
     * rather than to the whole row.
     */
    public final View filterView;
    final TextView label;
    final View lock;
    final TextView progress;

    /**
     * The constructor is package-private, so rows are built by adapters in this package. The casts
     * assume the layout uses TextViews under these ids.
     */
    FilterViewHolder(View itemView) {
        super(itemView);
        filterView = itemView.findViewById(R.id.strip_item);
        label = (TextView) itemView.findViewById(R.id.strip_item_label);
        lock = itemView.findViewById(R.id.strip_item_lock);
        progress = (TextView) itemView.findViewById(R.id.strip_item_progress);
    }
}
