/*
 * Applies clip timeline edits from the UI to the host's ClipTimeline and tells a
 * ClipEditorListener when playback should move or the clip list changed. Cut edits locate the clip
 * containing a timeline position and open, close or remove a cut segment there. repositionClip
 * follows the clip under the playhead by name across the move.
 */
package com.obnevex.vizmato.j.clip;

import android.util.Log;

import com.obnevex.multimedia.timeline.ClipSegment;
import com.obnevex.multimedia.timeline.ClipTimeline;
import com.obnevex.multimedia.timeline.CutSegment;
import com.obnevex.vizmato.editor.PlayerHost;
import com.obnevex.vizmato.editor.TimelineListener;

public class ClipEditor implements TimelineListener {

    static final String TAG = ClipEditor.class.getSimpleName();

    PlayerHost host;
    ClipEditorListener listener;

    public ClipEditor(PlayerHost host, ClipEditorListener listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public void selectClip(int position) {
        ClipTimeline timeline = host.getTimeline();
        ClipSegment segment = timeline.getClip(position);
        host.getPlayer().seekTo(segment.getStart());
    }

    @Override
    public void addCutSegment(long position, long videoRefTimeMS) {
        ClipTimeline timeline = host.getTimeline();
        ClipSegment clip = timeline.findClip(position);
        CutSegment cut = new CutSegment(position, -1);
        cut.setCutStart(videoRefTimeMS);
        clip.openCutSegment(cut);
    }

    @Override
    public void endOpenCutSegment(long position) {
        ClipTimeline timeline = host.getTimeline();
        ClipSegment clip = timeline.findClip(position);
        clip.closeCutSegment(position);
    }

    @Override
    public void removeCutSegment(long position) {
        ClipTimeline timeline = host.getTimeline();
        ClipSegment clip = timeline.findClip(position);
        clip.removeCutSegment(position);
    }

    @Override
    public void repositionClip(int from, int to) {
        ClipTimeline timeline = host.getTimeline();

        // The clip under the playhead is found before the move, then found again by name, since
        // its index changes. Example: a playhead at 12000 in a clip starting at 10000 gives
        // relativePos 2000; if that clip then starts at 4000, seekPosition becomes 6000.
        long seekPosition = host.getPlayer().getCurrentPosition(false);
        ClipSegment segment =  host.getTimeline().findClip(seekPosition);
        String segmentId = segment.getName();
        Log.i(TAG, " ind " + timeline.indexOfClip(segment));
        long relativePos = seekPosition - segment.getStart();

        timeline.moveClip(from, to);

        segment = timeline.getClipByName(segmentId);
        seekPosition = relativePos + segment.getStart();

        listener.onSeekTo(segment.getStart());
        Log.e("SEEK_POINT_CLIP", segment.getStart() + " movie timestamp " + timeline.getClip(to).getStart());
    }

    @Override
    public void deleteClip(int position) {
        Log.e("CLIP_CRASH", "deleteClip: " );
        // Removes by index, then asks the listener to refresh from the changed timeline.
        host.getTimeline().removeClip(position);
        listener.onClipsChanged();
    }
}
