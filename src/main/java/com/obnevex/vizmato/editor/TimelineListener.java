package com.obnevex.vizmato.editor;

/**
 * Edits the timeline view asks for. Positions are movie times on the timeline.
 */
public interface TimelineListener {

    void selectClip(int position);

    /**
     * Opens a cut at the position; videoRefTimeMS is the same moment in the clip's own video.
     */
    void addCutSegment(long position, long videoRefTimeMS);

    void endOpenCutSegment(long position);

    void removeCutSegment(long position);

    void repositionClip(int from, int to);

    void deleteClip(int position);
}
