/*
 * Music list whose row 0 can be a "no music" placeholder, followed by track cards. The constructor
 * copies the tracks, prepends the null placeholder, uses that list as displayList and looks for
 * the player's active track with restoreSelection. The first bind of that track's row then selects
 * it, sends it to the player and pauses the player. A selected card is coloured, raised and shows
 * the bar animation, which runs only while the player is playing. The placeholder add and remove
 * methods edit allItems.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.track.AudioTrack2;
import com.obnevex.vizmatp.R;

import java.util.ArrayList;

public class MusicListAdapter extends AudioListAdapter {

    private static final String TAG = MusicListAdapter.class.getSimpleName();

    public MusicListAdapter(Context context, ArrayList<AudioTrack2> tracks, AudioPlayerCallback playerCallback) {
        super();
        // A copy, so prepending the null placeholder leaves the caller's list unchanged.
        this.allItems = new ArrayList<>(tracks);
        this.allItems.add(0, null);
        this.context = context;
        player = playerCallback;
        // Same object as allItems, so placeholder edits show at once until a non-empty filter
        // replaces displayList.
        this.displayList = allItems;
        this.elevation = this.context.getResources().getDimension(R.dimen.music_elevation);
        // activePath must be set before restoreSelection runs, because that method matches tracks
        // against it.
        activePath = player.getActivePath();
        restoreSelection();
    }

    public AudioListViewHolder createMusicViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dz_phone_music_single_layout, parent, false);
        return new MusicViewHolder(this, view);
    }

    public void bindMusicItem(AudioListViewHolder holder, int position) {
        MusicViewHolder viewHolder = (MusicViewHolder) holder;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.cardView.getLayoutParams();
        // The placeholder is checked in displayList, the list that position indexes.
        if (displayList.size() > 0 && displayList.get(0) == null && position == 0) {
            // Placeholder row: shorter card, no-music text and details hidden. It looks selected
            // only while no track is current.
            params.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_no_music_height);
            viewHolder.titleView.setText(R.string.no_music_text);
            viewHolder.animView.setVisibility(View.GONE);
            if (currentTrack != null) {
                viewHolder.cardView.setCardBackgroundColor((AppUtils.getColor(context, R.color.music_deselect)));
            } else {
                viewHolder.cardView.setCardBackgroundColor((AppUtils.getColor(context, R.color.music_select)));
            }
            // A null tag, because clicks on this row are recognised by position rather than by
            // tag.
            viewHolder.cardView.setTag(null);
            viewHolder.descriptionView.setVisibility(View.GONE);
            viewHolder.durationView.setVisibility(View.GONE);
            viewHolder.ellipseView.setVisibility(View.GONE);
        } else {
            viewHolder.descriptionView.setVisibility(View.VISIBLE);
            viewHolder.durationView.setVisibility(View.VISIBLE);
            viewHolder.ellipseView.setVisibility(View.VISIBLE);
            params.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_height);
            AudioTrack2 audioTrack = displayList.get(position);
            viewHolder.titleView.setText(audioTrack.getTitle());
            viewHolder.descriptionView.setText(audioTrack.getArtist());
            viewHolder.cardView.setTag(audioTrack);
            viewHolder.durationView.setText(AppUtils.formatDuration(audioTrack.getDuration()));
            // Finishes a restored selection: the track becomes current, the player receives it and
            // is then paused, and pendingSelect is cleared so later binds skip this step.
            if (activePath.equals(audioTrack.getPath()) && pendingSelect) {
                currentTrack = audioTrack;
                // Posted rather than called directly, because RecyclerView throws if the adapter
                // is notified during a bind. Redrawing row 0 lets the placeholder lose its
                // selected colour now that currentTrack is set.
                viewHolder.titleView.post(new NotifyFirstItemRunnable(this));
                audioTrack.setSelected(true);
                player.onAudioSelected(audioTrack);
                pendingSelect = false;
                player.pausePlayer();
            }

            if (audioTrack.isSelected() ) {
                viewHolder.cardView.setCardBackgroundColor((AppUtils.getColor(context, R.color.music_select)));
                viewHolder.cardView.setCardElevation(elevation);
                viewHolder.animView.setVisibility(View.VISIBLE);
                // The animation is reused from the view's background; if there is none, the bar
                // drawable is set first. Either way it runs only while the player is playing.
                viewHolder.barAnimation = (AnimationDrawable) viewHolder.animView.getBackground();
                if (viewHolder.barAnimation != null) {
                    if (!player.isPlaying()) {
                        viewHolder.barAnimation.stop();
                    } else
                        viewHolder.barAnimation.start();
                } else {
                        viewHolder.animView.setBackgroundResource(R.drawable.music_bar_anim);
                        viewHolder.barAnimation = (AnimationDrawable) viewHolder.animView.getBackground();
                        if (!player.isPlaying())
                            viewHolder.barAnimation.stop();
                        else
                            viewHolder.barAnimation.start();
                }
            } else {
                viewHolder.animView.setVisibility(View.GONE);
                viewHolder.cardView.setCardElevation(0);
                viewHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_deselect));
                // Holders are recycled across rows, so an animation kept from an earlier selected
                // bind is stopped and dropped.
                if (viewHolder.barAnimation != null) {
                    viewHolder.barAnimation.stop();
                    viewHolder.barAnimation = null;
                }
            }
        }
        viewHolder.cardView.setLayoutParams(params);
    }

    @Override
    public void removeNoMusicPlaceholder() {
        // Removes the placeholder only when it sits at index 0 of allItems.
        if (allItems.size() > 0 && allItems.get(0) == null) {
            allItems.remove(0);
            notifyDataSetChanged();
        }
    }

    @Override
    public void addNoMusicPlaceholder() {
        // Adds a placeholder only when the list is empty or index 0 holds a track, so repeated
        // calls don't stack them.
        if (allItems.size() == 0 || allItems.size() > 0 && allItems.get(0) != null) {
            allItems.add(0, null);
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasTracks() {
        // Examples: [a] and [null, a] give true, while [] and [null] give false.
        return (allItems.size() > 0 && allItems.get(0) != null) || (allItems.size() > 1 && allItems.get(0) == null);
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    @Override
    public boolean hasNext() {
        // False only when the selection is the last row. With nothing selected the index is the
        // placeholder's 0, so [null] gives false and [null, a] gives true.
        return getSelectedIndex() != (displayList.size() - 1);
    }

    /**
     * Example: in [null, a, b], a selected gives 1 against 1, so false. With nothing selected
     * getSelectedIndex is 0, so the result is true.
     */
    @Override
    public boolean hasPrevious() {
        //the first item in the list may be a "no music" placeholder
        return (displayList.size() > 0 && displayList.get(0) == null ? 1 : 0) != getSelectedIndex();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type, and the placeholder is styled in bindMusicItem instead.
        return 0;
    }

    @Override
    public void onBindViewHolder(AudioListViewHolder holder, int position) {
        bindMusicItem(holder, position);
    }

    @Override
    public AudioListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMusicViewHolder(parent, viewType);
    }
}
