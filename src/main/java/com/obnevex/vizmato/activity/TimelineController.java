/*
 * Keeps a horizontal clip list in step with the movie's timeline and sends each edit through a
 * ClipEditor. The list reads the timeline from the activity on every bind and count, so it shows
 * whatever the timeline holds after an edit. The ClipEditor reports back through
 * ClipEditorListener: a seek moves the player, and a change of clips redraws the list and tells
 * the activity. A flag tracks whether a cut awaits its end, and it is reset whenever clip mode
 * starts or ends.
 */
package com.obnevex.vizmato.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnevex.multimedia.timeline.ClipSegment;
import com.obnevex.multimedia.timeline.ClipTimeline;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.j.clip.ClipEditor;
import com.obnevex.vizmato.j.clip.ClipEditorListener;
import com.obnevex.vizmatp.R;

import java.io.File;

/**
 * The edit screen's clip list, joined to the movie's timeline through a ClipEditor: tap a clip to
 * select it, drag it sideways to move it, swipe it up to delete it, and cut a part while in clip
 * mode (first press opens the cut at the playhead, the second closes it).
 */
class TimelineController implements ClipEditorListener {

    private final DZEditActivity activity;
    final ClipEditor mClipEditor;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    /**
     * True between the press that opens a cut and the press that ends it; only this flag and the
     * list change when clip mode resets it.
     */
    private boolean mCutOpen;

    TimelineController(DZEditActivity editActivity, RecyclerView clipList) {
        activity = editActivity;
        mClipEditor = new ClipEditor(editActivity, this);
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_clip_item, parent, false);
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                // Each label is the clip file's name plus its length from end minus start, so a
                // clip from 2000 to 7000 ms shows the formatting of 5000.
                ClipSegment clip = timeline().getClip(position);
                TextView label = (TextView) holder.itemView;
                label.setText(new File(clip.getName()).getName() + " "
                        + AppUtils.formatDuration(clip.getEnd() - clip.getStart()));
                // The highlight follows the timeline's selected index; -1 highlights no clip.
                label.setSelected(position == timeline().getSelectedIndex());
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, because a drag only moves items
                        // without rebinding, which leaves the bound position stale.
                        selectClip(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return timeline().getClipCount();
            }
        };
        clipList.setLayoutManager(new LinearLayoutManager(editActivity, LinearLayoutManager.HORIZONTAL, false));
        clipList.setAdapter(mAdapter);
        // Sideways drags reorder clips and an upward swipe deletes one.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.UP) {
            @Override
            public boolean onMove(RecyclerView view, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // Returning true makes the helper keep the move, so a long drag calls this once
                // for each place the item passes.
                repositionClip(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                deleteClip(holder.getAdapterPosition());
            }
        }).attachToRecyclerView(clipList);
    }

    private ClipTimeline timeline() {
        return activity.getTimeline();
    }

    void selectClip(int position) {
        timeline().setSelectedIndex(position);
        mClipEditor.selectClip(position);
        mAdapter.notifyDataSetChanged();
    }

    void repositionClip(int from, int to) {
        mClipEditor.repositionClip(from, to);
        // Moves the item without rebinding, so its click listener keeps working through the
        // adapter position.
        mAdapter.notifyItemMoved(from, to);
    }

    void deleteClip(int position) {
        // The movie keeps at least one clip.
        if (timeline().getClipCount() > 1) {
            mClipEditor.deleteClip(position);
        } else {
            // A swiped item has already left the screen, so the list is redrawn to bring the last
            // clip back.
            mAdapter.notifyDataSetChanged();
        }
    }

    /** Opens a cut at the playhead, or closes the open one there. */
    void toggleCut() {
        long position = activity.mPlayerFragment.getCurrentPosition(false);
        if (!mCutOpen) {
            // The start of a cut is given both player readings, while its end uses only the false
            // one.
            mClipEditor.addCutSegment(position, activity.mPlayerFragment.getCurrentPosition(true));
        } else {
            mClipEditor.endOpenCutSegment(position);
        }
        // The flag flips after either call, so presses alternate between opening and closing a
        // cut.
        mCutOpen = !mCutOpen;
    }

    boolean isCutOpen() {
        return mCutOpen;
    }

    /** A resumed player leaves the clip selected while paused. */
    void onPlayerResumed() {
        timeline().setSelectedIndex(-1);
        mAdapter.notifyDataSetChanged();
    }

    void onEnterClipMode() {
        mCutOpen = false;
        mAdapter.notifyDataSetChanged();
    }

    /** An open cut is dropped when clip mode ends. */
    void onLeaveClipMode() {
        mCutOpen = false;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSeekTo(long position) {
        activity.mPlayerFragment.seekTo(position);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClipsChanged() {
        mAdapter.notifyDataSetChanged();
        // The list is redrawn before the activity hears that the movie changed.
        activity.onMovieChanged();
    }
}
