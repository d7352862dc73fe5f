package com.obnevex.vizmato.adapters;

import android.widget.Filter;

import com.obnevex.vizmato.track.AudioTrack2;

import java.util.ArrayList;

class AudioListFilter extends Filter {
    final AudioListAdapter adapter;

    AudioListFilter(AudioListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults result = new FilterResults();
        ArrayList<AudioTrack2> filterList;
        // A null or empty constraint shows allItems itself, not a copy. Otherwise it keeps the
        // placeholder rows (null) and the tracks whose title or artist contains the text, ignoring case.
        if (constraint != null && constraint.length() > 0) {
            filterList = new ArrayList<>();
            for (AudioTrack2 track : adapter.allItems) {
                if (track == null || track.getTitle().toLowerCase().contains(constraint.toString().toLowerCase()) || track.getArtist().toLowerCase().contains(constraint.toString().toLowerCase())) {
                    filterList.add(track);
                }
            }
            result.count = filterList.size();
            result.values = filterList;
        } else {
            result.count = adapter.allItems.size();
            result.values = adapter.allItems;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Replaces the displayed list. Indexes taken from the old list no longer match it.
        adapter.displayList = (ArrayList<AudioTrack2>) results.values;
        adapter.notifyDataSetChanged();
    }
}
