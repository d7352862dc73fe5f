/*
 * Base row holder that stores the adapter it belongs to next to the row's view.
 */
package com.obnevex.vizmato.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class AudioListViewHolder extends RecyclerView.ViewHolder {

    final AudioListAdapter adapter;

    AudioListViewHolder(AudioListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }
}
