/*
 * Holds a track row of ViztunesAdapter, including the no-music row at position 0, and handles taps
 * on its card. A tap on the no-music row deselects any track. A tap on a track toggles it, keeping
 * the adapter's currentTrack, activePath and player in step. The whole list is then rebound.
 */
package com.obnevex.vizmato.adapters;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.track.AudioTrack2;
import com.obnevex.vizmatp.R;

public class MusicViewHolder2 extends AudioListViewHolder implements View.OnClickListener {

    final ViztunesAdapter owner;
    public TextView title;
    public CardView cardView;
    TextView description;
    RelativeLayout parentLayout;
    TextView duration;
    ImageView animView;
    View ellipse;
    /**
     * Bar animation of a selected row. It is set in bind and cleared to null when the row is bound
     * as deselected.
     */
    AnimationDrawable animation;

    MusicViewHolder2(ViztunesAdapter adapter, View v) {
        super(adapter, v);
        owner = adapter;
        title = (TextView) v.findViewById(R.id.music_title);
        description = (TextView) v.findViewById(R.id.music_description);
        parentLayout = (RelativeLayout) v.findViewById(R.id.parent_layout);
        duration = (TextView) v.findViewById(R.id.duration);
        cardView = (CardView) v.findViewById(R.id.card_view);
        animView = (ImageView) v.findViewById(R.id.music_anim);
        ellipse = v.findViewById(R.id.ellipse);

        Typeface type = DZDazzleApplication.getAppTypeface();
        title.setTypeface(type);
        description.setTypeface(type);
        duration.setTypeface(type);

        cardView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The no-music row is recognized by a null first item in allItems together with adapter
        // position 0. Its card tag is null, so it must be handled before the tag is read.
        if (owner.allItems.size() > 0 && owner.allItems.get(0) == null && getAdapterPosition() == 0) {
            // Handle for no music placeholder click here
            owner.player.onAudioDeselected();
            if (owner.currentTrack != null) {
                owner.currentTrack.setSelected(false);
                owner.currentTrack = null;
            }
        } else {
            AudioTrack2 selected = (AudioTrack2) view.getTag();
            if (selected.isSelected()) {
                selected.setSelected(false);
                owner.player.onAudioDeselected();
                owner.activePath = "";
                owner.currentTrack = null;
            } else {
                if (owner.currentTrack != null) {
                    owner.currentTrack.setSelected(false);
                    owner.currentTrack = null;
                }
                owner.activePath = selected.getPath();
                owner.currentTrack = selected;
                selected.setSelected(true);
                owner.player.onAudioSelected(selected);
            }
        }
        // The whole list is rebound because one tap changes several rows: the old and new selected
        // tracks, and the no-music row, whose color depends on currentTrack.
        owner.notifyDataSetChanged();
    }
}
