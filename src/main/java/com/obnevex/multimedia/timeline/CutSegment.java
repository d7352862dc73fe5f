/*
 * Serializable record of two time ranges, a segment range and a cut range, plus a duration, where
 * -1 marks an unset bound. Only the two-argument constructor derives duration and open; the
 * setters change single fields and recompute nothing.
 */
package com.obnevex.multimedia.timeline;

import java.io.Serializable;

public class CutSegment implements Serializable {
    private long segmentStart;
    private long segmentEnd;
    private long duration;
    private long cutStart = -1;
    private long cutEnd = -1;
    private boolean open;

    /**
     * All four bounds start at -1, open stays false and duration stays 0.
     */
    public CutSegment() {
        segmentEnd = -1;
        segmentStart = -1;
        cutEnd = -1;
        cutStart = -1;
    }

    /**
     * Duration is end minus start, e.g. 2000 to 5000 gives 3000; an end of -1 marks the segment
     * open, and duration is then negative, e.g. 2000 to -1 gives -2001.
     */
    public CutSegment(long segmentStart, long segmentEnd) {
        this.segmentEnd = segmentEnd;
        this.segmentStart = segmentStart;
        this.duration = this.segmentEnd - this.segmentStart;
        if (segmentEnd == -1)
            open = true;
        else
            open = false;
    }

    public void setSegmentStart(long segmentStart) {
        this.segmentStart = segmentStart;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    public long getSegmentStart() {
        return segmentStart;
    }

    /**
     * Neither duration nor open is updated here; set them separately if they must follow the new
     * end.
     */
    public void setSegmentEnd(long segmentEnd) {
        this.segmentEnd = segmentEnd;
    }

    public long getSegmentEnd() {
        return segmentEnd;
    }

    /**
     * Cut bounds are kept apart from the segment bounds and stay -1 unless set.
     */
    public void setCutStart(long cutStart) {
        this.cutStart = cutStart;
    }

    public long getCutStart() {
        return cutStart;
    }

    public void setCutEnd(long cutEnd) {
        this.cutEnd = cutEnd;
    }

    public long getCutEnd() {
        return cutEnd;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "GDCutSegment [" + cutStart + "-" + cutEnd + "] = " + duration
                + ", " + "[" + segmentStart + "-" + segmentEnd + "]";
    }

}
