/*
 * Wraps one TextView row, gives it the theme's selectable background and a click listener, and on
 * click sends the AudioClip at the row's position to the activity's player.
 */
package com.obnevex.vizmato_framework.test;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.obnevex.vizmato_framework.types.AudioClip;

class AudioClipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final AudioClipAdapter adapter;
    TextView label;

    public AudioClipViewHolder(AudioClipAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        label = (TextView) itemView;
        TypedValue outValue = new TypedValue();

        // Passing true makes resolveAttribute follow references, so outValue.resourceId holds a
        // resource usable as the background.
        adapter.activity.getApplicationContext().getTheme().
                resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        label.setBackgroundResource(outValue.resourceId);
        label.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = getLayoutPosition(); // gets item position
        AudioClip clip = adapter.clipTypes[position];
        adapter.activity.player.setAudioClip(clip);
    }
}
