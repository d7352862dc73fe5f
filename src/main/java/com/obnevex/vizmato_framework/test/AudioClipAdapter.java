/*
 * Feeds a horizontal list of sound-clip buttons: labels gives the text and the item count, and
 * each holder made here maps a tapped row to the AudioClip at the same index in clipTypes.
 */
package com.obnevex.vizmato_framework.test;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnevex.vizmato_framework.types.AudioClip;

class AudioClipAdapter extends RecyclerView.Adapter {

    final VZTestEditActivity activity;
    /**
     * labels and clipTypes are parallel arrays of 13 entries each; a label added without a
     * matching clip would throw an index error when its row is tapped.
     */
    String[] labels = new String[]{"Appl", "Boing", "Boo", "Clap", "Fail", "Gigg", "Laugh", "Twang", "ChrWish", "ChrSanta", "Kiss", "LoveU", "No"};
    AudioClip[] clipTypes = new AudioClip[]{AudioClip.VZApplauseAudioClip,
            AudioClip.VZBoingAudioClip,
            AudioClip.VZBooAudioClip,
            AudioClip.VZClapsAudioClip,
            AudioClip.VZFailAudioClip,
            AudioClip.VZGiggleAudioClip,
            AudioClip.VZLaughAudioClip,
            AudioClip.VZTwangAudioClip,
            AudioClip.VZChristmasWishAudioClip,
            AudioClip.VZChristmasSantaAudioClip,
            AudioClip.VZKissAudioClip,
            AudioClip.VZLoveyouAudioClip,
            AudioClip.VZNoAudioClip};


    AudioClipAdapter(VZTestEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds a centered TextView with 20 px padding on every side; the holder wires up its click
     * handling.
     */
    public AudioClipViewHolder createTextView(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(20, 20, 20, 20);
        view.setGravity(Gravity.CENTER);
        return new AudioClipViewHolder(this, view);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       return createTextView(parent,viewType);
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createTextView().
        TextView view = (TextView) holder.itemView;
        view.setText(labels[position]);
    }

}
