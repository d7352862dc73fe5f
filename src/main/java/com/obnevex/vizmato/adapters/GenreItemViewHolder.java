/*
 * Holds one track row of GenreStoreAdapter and reacts to a tap on its card. A track that is
 * downloaded, or has no remote source, toggles between selected and deselected, keeping the
 * adapter's currentTrack, activePath, player and purchase dialog in step. Any other track instead
 * queues a download through the adapter. The views are filled in by
 * GenreStoreAdapter.onBindViewHolder, and the animation field is also used by GenreAnimationTask.
 */
package com.obnevex.vizmato.adapters;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.customui.DeterminateCircularProgressBar;
import com.obnevex.vizmato.download.DownloadRequest;
import com.obnevex.vizmato.track.AudioTrack2;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmatp.R;

class GenreItemViewHolder extends AudioListViewHolder implements View.OnClickListener {

    final GenreStoreAdapter owner;
    TextView title;
    TextView duration;
    RelativeLayout parentLayout;
    CardView cardView;
    ImageView animView;
    ImageView statusIcon;
    ProgressBar progressBar;
    DeterminateCircularProgressBar determinateProgress;
    /**
     * The row's bar animation. It is null until the row is bound as selected, and it is reset to
     * null when the row is bound as deselected or remote-only.
     */
    AnimationDrawable animation;

    GenreItemViewHolder(GenreStoreAdapter adapter, View v) {
        super(adapter, v);
        owner = adapter;
        title = (TextView) v.findViewById(R.id.music_genre_item_title);
        parentLayout = (RelativeLayout) v.findViewById(R.id.music_genre_item_parent_layout);
        duration = (TextView) v.findViewById(R.id.music_genre_item_duration);
        cardView = (CardView) v.findViewById(R.id.music_genre_item_card_view);
        animView = (ImageView) v.findViewById(R.id.music_genre_item_anim);
        statusIcon = (ImageView) v.findViewById(R.id.music_genre_item_status);
        progressBar = (ProgressBar) v.findViewById(R.id.music_genre_item_progress);
        determinateProgress = (DeterminateCircularProgressBar) v.findViewById(R.id.music_genre_item_determinate);

        Typeface type = DZDazzleApplication.getAppTypeface();
        title.setTypeface(type);
        duration.setTypeface(type);
        determinateProgress.setProgressColor(AppUtils.getColor(adapter.context, R.color.app_accent_pink));
        determinateProgress.setInnerStrokeWidth(adapter.context.getResources().getDimension(R.dimen.music_genre_progress_inner_width));
        determinateProgress.setOuterStrokeWidth(adapter.context.getResources().getDimension(R.dimen.music_genre_progress_outer_width));
        duration.setVisibility(View.VISIBLE);
        // Only the card listens for clicks, so onClick's view is the card, and its tag is the
        // track bound to this row.
        cardView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        // NO_POSITION means the row has no current adapter position, for example while it is being
        // removed, so the tap is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        AudioTrack2 current = owner.displayList.get(position);
        if (owner.storeManager.isDownloaded(current) || current.getRemoteSource() == null) {
            // The card's tag is the track set in onBindViewHolder, so it is normally the same
            // object as current.
            AudioTrack2 selected = (AudioTrack2) view.getTag();
            if (selected.isSelected()) {
                selected.setSelected(false);
                owner.player.onAudioDeselected();
                // With the path cleared, no row matches it again in later binds.
                owner.activePath = "";
                owner.currentTrack = null;
                owner.purchaseDialog.hidePurchaseDialog(); // Hide the purchase dialog if shown when stopping the music
            } else {
                // The previous track is kept so that its row can be rebound after its selection
                // flag is cleared.
                AudioTrack2 previous = owner.currentTrack;
                if (owner.currentTrack != null) {
                    owner.currentTrack.setSelected(false);
                    owner.currentTrack = null;
                }
                owner.activePath = selected.getPath();
                owner.currentTrack = selected;
                selected.setSelected(true);
                owner.notifyItemChanged(owner.displayList.indexOf(previous));
                owner.player.onAudioSelected(selected);
                if (!owner.isOwned(current)) {
                    owner.purchaseDialog.showPurchaseDialog(current.getTitle(), current.getId()); // Show the purchase dialog if required when playing the music
                }
            }
            // This rebinds the tapped row so it shows its new selected or deselected look.
            owner.notifyItemChanged(getAdapterPosition());
        } else {
            // Every tap on a remote track calls cancelAll. A request is then built and enqueued
            // under the track id, unless that id is already enqueued.
            owner.downloadManager.cancelAll();
            if (!owner.downloadManager.isEnqueued(current.getId())) {
                DownloadRequest request = owner.storeManager.createRequest(current);
                owner.downloadManager.enqueue(request, current.getId());
            }
        }
    }
}
