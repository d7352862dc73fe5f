/*
 * Row holder for the music list that finds the card's views once, gives the text views the
 * application typeface and handles card clicks. A click on the placeholder deselects the current
 * track and tells the player. A click on a selected track deselects it. Any other track becomes
 * the only selected one and is sent to the player. Every click ends with a full redraw so that
 * both the old and the new rows repaint.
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

class MusicViewHolder extends AudioListViewHolder implements View.OnClickListener {

    TextView titleView;
    TextView descriptionView;
    RelativeLayout parentLayout;
    TextView durationView;
    CardView cardView;
    View ellipseView;
    ImageView animView;
    /**
     * Animation last shown on this row. bindMusicItem stops and clears it when the row is rebound
     * to an unselected track.
     */
    AnimationDrawable barAnimation;
    final MusicListAdapter owner;

    MusicViewHolder(MusicListAdapter adapter, View itemView) {
        super(adapter, itemView);
        owner = adapter;

        titleView = (TextView) itemView.findViewById(R.id.music_title);
        descriptionView = (TextView) itemView.findViewById(R.id.music_description);
        parentLayout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
        durationView = (TextView) itemView.findViewById(R.id.duration);
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        animView = (ImageView) itemView.findViewById(R.id.music_anim);
        ellipseView = itemView.findViewById(R.id.ellipse);
        Typeface appTypeface = DZDazzleApplication.getAppTypeface();
        titleView.setTypeface(appTypeface);
        descriptionView.setTypeface(appTypeface);
        durationView.setTypeface(appTypeface);
        cardView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The placeholder is recognised by a null at row 0 of displayList and the click's adapter
        // position. Unlike the track branch, this branch leaves activePath as it was.
        if (owner.displayList.size() > 0 && owner.displayList.get(0) == null && getAdapterPosition() == 0) {
            owner.player.onAudioDeselected();
            if (owner.currentTrack != null) {
                owner.currentTrack.setSelected(false);
                owner.currentTrack = null;
            }
        } else {
            // The tag set in bindMusicItem for track rows.
            AudioTrack2 track = (AudioTrack2) v.getTag();
            if (track.isSelected()) {
                track.setSelected(false);
                owner.player.onAudioDeselected();
                owner.activePath = "";
                owner.currentTrack = null;
            } else {

                // The previous track is cleared first so that only one track carries the selected
                // flag.
                if (owner.currentTrack != null) {
                    owner.currentTrack.setSelected(false);
                    owner.currentTrack = null;
                }
                owner.activePath = track.getPath();
                owner.currentTrack = track;
                track.setSelected(true);
                owner.player.onAudioSelected(track);
            }
        }
        owner.notifyDataSetChanged();
    }
}
