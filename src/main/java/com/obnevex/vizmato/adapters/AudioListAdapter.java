/*
 * Keeps a RecyclerView track list in which null entries are placeholder rows, and one selection
 * held in currentTrack, in activePath and in each track's selected flag. allItems holds every row
 * and displayList holds the rows that positions index. The two are the same list until the filter
 * publishes a narrower one. Selection changes reach the player through onAudioSelected and
 * onAudioDeselected. restoreSelection only marks a match with pendingSelect, and a subclass's row
 * bind finishes the selection.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.Filterable;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.track.AudioTrack2;

import java.util.ArrayList;

public abstract class AudioListAdapter extends RecyclerView.Adapter<AudioListViewHolder> implements Filterable {

    private final String className = this.getClass().getSimpleName();
    ArrayList<AudioTrack2> displayList;
    ArrayList<AudioTrack2> allItems;
    AudioPlayerCallback player;
    AudioTrack2 currentTrack;
    /**
     * Set only by restoreSelection and syncSelection, where -1 means no match. playNext and
     * playPrevious use local variables of the same name, so they never update it.
     */
    int currentIndex = -1;
    Context context;
    float elevation;

    private AudioListFilter filter;

    String activePath;
    /**
     * Consumed by the first bind of the matching row, which selects the track and notifies the
     * player once.
     */
    boolean pendingSelect;

    public AudioListAdapter() {
        currentTrack = null;
        activePath = null;
        pendingSelect = false;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The first displayed track whose path equals activePath wins. Placeholders are skipped, and
     * with no match all state stays as it was.
     */
    void restoreSelection() {
        for (AudioTrack2 track : displayList) {
            if (track != null && track.getPath().equals(activePath)) {
                currentIndex = displayList.indexOf(track);
                track.setStartPosition((int) DZDazzleApplication.getmActiveFlavourInfo().get("track_start_position"));
                pendingSelect = true;
                return;
            }
        }
    }

    /**
     * A matching track becomes current only if the flavour info map holds "track_start_position".
     * Every non-matching track is deselected, while the match keeps its flag as it is.
     */
    public void syncSelection() {
        activePath = player.getActivePath();
        currentIndex = -1;
        currentTrack = null;
        for (AudioTrack2 track : displayList) {
            if (track != null) {
                if (track.getPath().equals(activePath)) {
                    if (DZDazzleApplication.getmActiveFlavourInfo().containsKey("track_start_position")) {
                        currentIndex = displayList.indexOf(track);
                        currentTrack = track;
                    }
                } else
                    track.setSelected(false);
            }
        }
    }

    public abstract void addNoMusicPlaceholder();

    public abstract void removeNoMusicPlaceholder();

    public abstract boolean hasTracks();

    public void clearSelection() {
        if (currentTrack != null) {
            currentTrack.setSelected(false);
            currentTrack = null;
            activePath = "";
            notifyDataSetChanged();
        }
    }

    public void playNext() {
        int currentIndex = displayList.lastIndexOf(currentTrack);
        // With nothing selected, lastIndexOf(null) finds the last placeholder. With the list
        // [null, a, b] the index is 0 and with [null, null, a] it is 1, so playback moves to a.
        // Without a placeholder the index is -1, so it moves to index 0.
        if (currentTrack != null && currentIndex < displayList.size() - 1) {
            displayList.get(currentIndex).setSelected(false);
            currentTrack = null;
        }
        if (currentIndex < displayList.size() - 1) {
            AudioTrack2 track = displayList.get(++currentIndex);
            track.setSelected(true);
            activePath = track.getPath();
            currentTrack = track;
            player.onAudioSelected(track);
        }
        notifyDataSetChanged();
    }

    /**
     * Example: in [null, a, b], with b selected the selection moves to a. With a selected the row
     * above is the placeholder, so the else branch deselects instead.
     */
    public void playPrevious() {
        if (currentTrack != null)
            currentTrack.setSelected(false);
        int currentIndex = displayList.indexOf(currentTrack);
        if (currentIndex > 0 && displayList.get(currentIndex - 1) != null) {
            AudioTrack2 track = displayList.get(--currentIndex);
            track.setSelected(true);
            activePath = track.getPath();
            currentTrack = track;
            player.onAudioSelected(track);
        } else {
            player.onAudioDeselected();
            activePath = "";
            currentTrack = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new AudioListFilter(this);
        return filter;
    }

    public void refreshCurrentItem() {
        notifyItemChanged(displayList.indexOf(currentTrack));
    }

    /**
     * Searches on each call, unlike currentIndex. With nothing selected, indexOf(null) returns the
     * first placeholder's index, or -1 when there is none.
     */
    public int getSelectedIndex() {
        return displayList.indexOf(currentTrack);
    }

    /**
     * Derived from currentTrack, not from the activePath field, so it is null whenever nothing is
     * selected.
     */
    public String getActivePath() {
        return (currentTrack != null) ? currentTrack.getPath() : null;
    }

    public AudioTrack2 getCurrentTrack() {
        return currentTrack;
    }

    public abstract boolean hasNext();

    public abstract boolean hasPrevious();

    /**
     * Reads the stored currentIndex, so it reflects the last restore or sync rather than later
     * clicks or next/previous moves.
     */
    public AudioTrack2 getIndexedTrack() {
        return (currentIndex != -1) ? displayList.get(currentIndex) : null;
    }
}
