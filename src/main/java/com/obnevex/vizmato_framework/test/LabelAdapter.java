/*
 * Fills a RecyclerView with plain TextViews built in code, one per label. Each tap turns the row's
 * position into an onPick call, so a subclass's labels must match its own array entry for entry.
 */
package com.obnevex.vizmato_framework.test;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A horizontal list of text items; a click hands the item's position to onPick.
 */
abstract class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final VZTestEditActivity activity;
    final String[] labels;

    LabelAdapter(VZTestEditActivity activity, String[] labels) {
        this.activity = activity;
        this.labels = labels;
    }

    abstract void onPick(int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(20, 20, 20, 20);
        view.setGravity(Gravity.CENTER);
        TypedValue outValue = new TypedValue();
        // Resolves the platform's selectable item background through the theme so every row gives
        // touch feedback.
        activity.getApplicationContext().getTheme().
                resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        view.setBackgroundResource(outValue.resourceId);
        // ViewHolder is abstract, hence the empty anonymous subclass; it is final so the listener
        // below can reach it.
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when clicked, so a recycled view reports the row it now
                // shows.
                onPick(holder.getLayoutPosition());
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(labels[position]);
    }
}
