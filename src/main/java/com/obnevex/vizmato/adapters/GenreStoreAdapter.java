/*
 * Backs a store list of one genre's tracks, where each track is either local and playable, or
 * remote and must be downloaded first. onBindViewHolder reads ownership through GateKeepClass and
 * download state from storeManager and the queue. GenreItemViewHolder handles taps, and the
 * QueueListener callbacks rebind the row whose id the queue reports. Next, previous and restored
 * selection show the purchase dialog when the selected track isn't owned and hide it otherwise,
 * and clearSelection hides it.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.download.CloudTransferManager;
import com.obnevex.vizmato.download.DownloadQueue;
import com.obnevex.vizmato.download.DownloadRequestFactory;
import com.obnevex.vizmato.download.QueueListener;
import com.obnevex.vizmato.purchase.PurchaseDialogListener;
import com.obnevex.vizmato.track.AudioTrack2;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmatp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GenreStoreAdapter extends AudioListAdapter implements QueueListener {
    private static final String TAG = GenreStoreAdapter.class.getSimpleName();

    PurchaseDialogListener purchaseDialog;

    DownloadQueue downloadManager;
    DownloadRequestFactory storeManager;
    /**
     * Progress per track id. The same map is handed to the download queue, and onBindViewHolder
     * reads it for enqueued tracks. A value of zero or less shows the indeterminate spinner.
     */
    private HashMap<Integer, Integer> downloadProgress;

    public GenreStoreAdapter(Context context, PurchaseDialogListener purchaseDialogListener, ArrayList<AudioTrack2> files, AudioPlayerCallback player) {
        this.context = context;
        this.player = player;
        this.purchaseDialog = purchaseDialogListener;
        this.allItems = files;
        // displayList starts as the very same list object as allItems, not a copy.
        displayList = allItems;
        // activePath must be set before restoreSelection and the first bind, which match it
        // against each track's path to reselect the previous session's track.
        activePath = this.player.getActivePath();
        storeManager = new DownloadRequestFactory();
        CloudTransferManager.initDownloader(context);
        downloadManager = new DownloadQueue(this);
        downloadProgress = new HashMap<>();
        downloadManager.setProgressMap(downloadProgress);

        // restoreSelection runs last because it may show or hide the purchase dialog, so
        // purchaseDialog must already be assigned.
        restoreSelection();
    }

    boolean isOwned(AudioTrack2 track) {
        // The track starts as owned, but any exception from the ownership check makes it count as
        // unowned. A failed lookup therefore shows purchase icons and the dialog.
        boolean isOwned = true;
        try {
            isOwned = GateKeepClass.getInstance(context).isViztuneOwned(track.getId());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Store", "Handle this!");
            isOwned = false;
        }
        return isOwned;
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    public void releaseResources() {
        downloadManager.cancelAll();
        CloudTransferManager.cancelDownloads();
    }

    @Override
    public AudioListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_viztunes_genre_item, parent, false);
        return new GenreItemViewHolder(this, v);
    }

    @Override
    public void onBindViewHolder(AudioListViewHolder holder, int position) {
        GenreItemViewHolder vHolder = (GenreItemViewHolder) holder;
        AudioTrack2 current = displayList.get(position);
        vHolder.title.setText(current.getTitle());
        vHolder.cardView.setTag(current);
        vHolder.duration.setText(AppUtils.formatDuration(current.getDuration()));
        boolean isOwned = isOwned(current);

        // A remote track that is not yet downloaded is shown flat and in the deselected color with
        // no animation, whatever its selection flag says.
        if (!storeManager.isDownloaded(current) && current.getRemoteSource() != null) {
            vHolder.animView.setVisibility(View.GONE);
            vHolder.cardView.setCardElevation(0);
            vHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_deselect));
            if (vHolder.animation != null) {
                vHolder.animation.stop();
                vHolder.animation = null;
            }
            if (downloadManager.isEnqueued(current.getId())) {
                vHolder.statusIcon.setVisibility(View.GONE);
                // Progress is looked up by track id. A positive value swaps the indeterminate
                // spinner for the determinate ring showing that value.
                int progress = downloadProgress.get(current.getId());
                if (progress <= 0) {
                    vHolder.progressBar.setVisibility(View.VISIBLE);
                    vHolder.determinateProgress.setVisibility(View.GONE);
                } else {
                    vHolder.progressBar.setVisibility(View.GONE);
                    vHolder.determinateProgress.setProgress(progress);
                    vHolder.determinateProgress.setVisibility(View.VISIBLE);
                }
            } else {
                // When the track is not enqueued, an owned track offers a download icon and an
                // unowned one a purchase icon.
                if (isOwned) {
                    vHolder.statusIcon.setImageResource(R.drawable.icon_download_music);
                } else {
                    vHolder.statusIcon.setImageResource(R.drawable.icon_purchase_music);
                }
                vHolder.statusIcon.setVisibility(View.VISIBLE);
                vHolder.determinateProgress.setVisibility(View.GONE);
                vHolder.progressBar.setVisibility(View.GONE);
            }
        } else {
            if (!isOwned) {
                vHolder.statusIcon.setImageResource(R.drawable.icon_purchase_music);
                vHolder.statusIcon.setVisibility(View.VISIBLE);
            } else
                vHolder.statusIcon.setVisibility(View.GONE);
            vHolder.determinateProgress.setVisibility(View.GONE);
            vHolder.progressBar.setVisibility(View.GONE);

            // Because the flag is cleared inside this block, only the first matching bind restores
            // the selection, and later binds of the same row skip it.
            if (activePath.equals(current.getPath()) && pendingSelect) {
                // This is the track from previous session
                currentTrack = current;
                current.setSelected(true);
                player.onAudioSelected(current);
                // This will prevent auto start of player with previous session track
                pendingSelect = false;
                player.pausePlayer();

            }
            if (current.isSelected()) {
                // If current track is selected
                if (!isOwned) {
                    purchaseDialog.showPurchaseDialog(current.getTitle(), current.getId());
                } else {
                    purchaseDialog.hidePurchaseDialog();
                }
                vHolder.animView.setBackgroundResource(R.drawable.music_bar_anim);
                vHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_select));
                vHolder.cardView.setCardElevation(elevation);
                // An unowned selected track keeps the selected color and elevation but shows no
                // animation.
                if (isOwned) {
                    vHolder.animView.setVisibility(View.VISIBLE);
                    vHolder.animation = (AnimationDrawable) vHolder.animView.getBackground();
                    // The start or stop is done by a posted task, which runs after this bind and
                    // then checks whether the player is playing.
                    vHolder.animView.post(new GenreAnimationTask(this, vHolder));
                    vHolder.animView.invalidate();
                    vHolder.animView.postInvalidate();
                    vHolder.animView.requestLayout();
                } else
                    vHolder.animView.setVisibility(View.GONE);
            } else {
                // Clearing the background drops the AnimationDrawable from the view, so a recycled
                // row does not keep the old frames.
                vHolder.animView.setBackgroundResource(0);
                vHolder.animView.setVisibility(View.GONE);
                vHolder.cardView.setCardElevation(0);
                vHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_deselect));
                if (vHolder.animation != null) {
                    vHolder.animation.stop();
                    vHolder.animation = null;
                }
            }
        }
    }

    @Override
    void restoreSelection() {
        super.restoreSelection();
        // currentIndex indexes allItems and is filled by super.restoreSelection. A negative value
        // means nothing was restored, and the dialog is left as it is.
        if (currentIndex > -1) {
            AudioTrack2 track = allItems.get(currentIndex);
            if (!isOwned(track))
                purchaseDialog.showPurchaseDialog(track.getTitle(), track.getId());
            else
                purchaseDialog.hidePurchaseDialog();
        }
    }

    @Override
    public void addNoMusicPlaceholder() {
    }

    @Override
    public void removeNoMusicPlaceholder() {
    }

    @Override
    public boolean hasTracks() {
        return true;
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        purchaseDialog.hidePurchaseDialog();
    }

    @Override
    public void playNext() {
        super.playNext();
        // currentTrack is read after super.playNext, so the dialog follows whatever selection that
        // call leaves.
        AudioTrack2 selected = currentTrack;
        if (selected != null && !isOwned(selected)) {
            purchaseDialog.showPurchaseDialog(selected.getTitle(), selected.getId());
        } else {
            purchaseDialog.hidePurchaseDialog();
        }
    }

    @Override
    public void playPrevious() {
        super.playPrevious();
        AudioTrack2 selected = currentTrack;
        if (selected != null && !isOwned(selected)) {
            purchaseDialog.showPurchaseDialog(selected.getTitle(), selected.getId());
        } else {
            purchaseDialog.hidePurchaseDialog();
        }
    }

    @Override
    public boolean hasNext() {
        // Example: with five tracks and index 2 selected, index 3 is checked. It counts only if it
        // is downloaded or has no remote source, so a remote-only neighbour turns next off.
        boolean hasNext = getSelectedIndex() != displayList.size() - 1;
        if (hasNext) {
            AudioTrack2 audio = displayList.get(getSelectedIndex() + 1);
            // The next track is only playable when it is available locally
            hasNext = false;
            if (storeManager.isDownloaded(audio))
                hasNext = true;
            if (audio.getRemoteSource() == null)
                hasNext = true;
        }
        return hasNext;
    }

    @Override
    public boolean hasPrevious() {
        // This applies the same rule as hasNext to the track just before the selection. Index 0
        // has no previous track.
        boolean hasPrevious = getSelectedIndex() > 0;
        if (hasPrevious) {
            AudioTrack2 audio = displayList.get(getSelectedIndex() - 1);
            // The previous track is only playable when it is available locally
            hasPrevious = false;
            if (storeManager.isDownloaded(audio))
                hasPrevious = true;
            if (audio.getRemoteSource() == null)
                hasPrevious = true;
        }
        return hasPrevious;
    }

    @Override
    public void onItemProgress(int progress, int downloadID) {
        // Every call rebinds the row of its download id so the ring or icon updates. Any value
        // other than -4 also shows the failure toast.
        if (progress != -4) {
            Toast.makeText(context, context.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
        }
        notifyItemChanged(indexOfId(downloadID));
    }

    @Override
    public void onOverallProgress(int progress) {
        notifyItemChanged(indexOfId(progress));
    }

    @Override
    public void onItemComplete(int progress) {
        // Rebinding on completion lets onBindViewHolder see the downloaded file and show the row
        // as playable.
        notifyItemChanged(indexOfId(progress));
    }

    @Override
    public void onItemError(int id) {
        notifyItemChanged(indexOfId(id));
        player.updateMusicControls();
    }

    /**
     * This scans displayList linearly for the track with this id and returns -1 when none matches.
     */
    private int indexOfId(int id) {
        for (int i = 0; i < displayList.size(); i++) {
            if (displayList.get(i).getId() == id)
                return i;
        }
        return -1;
    }
}
