/*
 * Keeps one track's effect segments in a list sorted by clip start after each addSegment. It also
 * keeps the last added segment, which is where an open segment is checked for and ended. Lookups
 * scan the list in order and return the first segment whose movie range contains the time.
 * findSegment accepts only closed segments, while getAudioEffectAt, getVideoEffectAt and
 * getColorEffectAt also accept open ones and fall back to 200, 0 and 100.
 */
package com.obnevex.multimedia.timeline;

import java.io.Serializable;
import java.util.ArrayList;

public class SegmentTrack implements Serializable {
    private static final String TAG = SegmentTrack.class.getSimpleName();
    /**
     * Set by addSegment only; appendSegment and removeEffectAt leave it as it was.
     */
    public EffectSegment last = null;

    public ArrayList<EffectSegment> segments = new ArrayList<EffectSegment>();

    SegmentTrack() {

    }

    /**
     * Returns the first closed segment with movieStart <= time < movieEnd, or null; open segments
     * never match.
     */
    public EffectSegment findSegment(long currentTime) {
        EffectSegment tmpseg = null;
        for (EffectSegment d : segments) {
            if (d.getMovieStart() <= currentTime
                    && (!d.open && (currentTime < d.getMovieEnd()))) {
                tmpseg = d;
                break;
            }
        }
        return tmpseg;
    }

    // Insertion sort by clip start time.
    public void sortSegments() {
        EffectSegment n;
        // Walks from the end so the suffix after i is already sorted, sliding each element right
        // past smaller clip starts; e.g. [300,100,200] becomes [100,200,300], and equal starts
        // keep their order.
        for (int i = this.segments.size() - 1; i >= 0; i--) {
            n = this.segments.get(i);
            int j = i + 1;
            while (j < this.segments.size()
                    && this.segments.get(j).getClipStart() < n
                    .getClipStart()) {
                this.segments.set(j - 1, this.segments.get(j));
                j++;
            }
            this.segments.set(j - 1, n);
        }
    }

    /**
     * Closes last with clipEnd at videoPlayTime and recomputes both movie times with trackTime;
     * throws NullPointerException when last is null.
     */
    public void closeEndSegment(long videoPlayTime, long trackTime) {
        last.open = false;
        last.clipEnd = videoPlayTime;
        last.setMovieEnd(trackTime);
        last.setMovieStart(trackTime);
        log("-------CLOSE END SEGMENT-------------" + last.toString());
    }

    public void log(String msg) {

    }

    /**
     * Re-sorts the whole list on each add, but last still refers to the added segment wherever it
     * lands.
     */
    public void addSegment(EffectSegment segment) {
        last = segment;
        segments.add(segment);
        sortSegments();
    }

    /**
     * Removes the closed segment covering the time and returns its type, or -1 when none;
     * ArrayList.remove(null) just returns false here.
     */
    public int removeEffectAt(long videoPlayTime) {
        EffectSegment s = this.findSegment(videoPlayTime);
        segments.remove(s);
        return (s != null) ? s.effectType : -1;
    }

    public void clear() {
        segments.clear();
        this.last = null;
    }

    /**
     * Adds without sorting and without setting last, so list order is whatever the caller
     * supplies.
     */
    public void appendSegment(EffectSegment segment) {
        segments.add(segment);
    }

    /**
     * Open segments match any time from their start on; 200 when nothing matches.
     */
    public int getAudioEffectAt(long time) {
        int effect = 200;
        for (EffectSegment segment : segments) {
            if (segment.getMovieStart() <= time
                    && (segment.open || time < segment.getMovieEnd())) {
                effect = segment.getEffectType();
                break;
            }
        }
        return effect;
    }

    /**
     * Every segment must be an EffectHolderSegment or the cast throws ClassCastException; segments
     * whose effect is null are skipped.
     */
    public ArrayList<Effect> getEffectList() {

        ArrayList<Effect> effects = new ArrayList<>();
        EffectHolderSegment effectHolderSegment = null;

        for (EffectSegment segment : segments) {
            effectHolderSegment = (EffectHolderSegment) segment;
            Effect effect = effectHolderSegment.getEffect();
            if (effect != null)
                effects.add(effect);
        }
        return effects;

    }

    /**
     * Same matching as getAudioEffectAt, with 0 when nothing matches.
     */
    public int getVideoEffectAt(long time) {
        int effect = 0;
        for (EffectSegment segment : segments) {
            if (segment.getMovieStart() <= time
                    && (segment.open || time < segment.getMovieEnd())) {
                effect = segment.getEffectType();
                break;
            }
        }
        return effect;
    }

    /**
     * Returns a new list, so callers may reorder it, but the segments inside are the same objects.
     */
    public ArrayList<EffectSegment> getSegments() {
        return new ArrayList<>(segments);
    }

    /**
     * Same matching as getAudioEffectAt, with 100 when nothing matches.
     */
    public int getColorEffectAt(long time) {
        for (EffectSegment segment : segments) {
            if (segment.getMovieStart() <= time
                    && (segment.open || time < segment.getMovieEnd())) {
                return segment.getEffectType();
            }
        }
        return 100;
    }

    public boolean hasOpenSegment() {
        return last != null && last.isOpen();
    }

    /**
     * The segment added before it does not become last again, so hasOpenSegment returns false
     * afterwards.
     */
    public void removeLastSegment() {
        segments.remove(last);
        last = null;
    }

    @Override
    public String toString() {
        return TAG + "-> Tracks:" + segments + ", Last:" + last;
    }
}
