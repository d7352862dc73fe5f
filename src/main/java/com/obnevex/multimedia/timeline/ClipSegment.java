package com.obnevex.multimedia.timeline;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One clip of the movie: a media file laid on the timeline from start to end. Effects are kept in
 * clip time on three tracks: Effect objects on overlayTrack, named effects on audioTrack (written
 * by applyEffectByName) and on videoTrack (written by removeEffectByName). Note that
 * getAudioTrack returns overlayTrack and getOverlayTrack returns audioTrack, the pairing the
 * timeline's lookups read.
 * <p>
 * Cuts are parts of the clip left out of the movie. A cut's segment bounds are the movie
 * positions where it was opened and closed; its cut bounds are the same range in the clip's own
 * time. duration is always the full length; computeCutEnd lays the clip out without its cuts and
 * computeDuration with them.
 */
public class ClipSegment implements Serializable {
    private static final String TAG = ClipSegment.class.getSimpleName();

    private final String name;
    long duration;
    private long start;
    private long end;
    private int index;

    SegmentTrack audioTrack = new SegmentTrack();
    SegmentTrack videoTrack = new SegmentTrack();
    SegmentTrack overlayTrack = new SegmentTrack();

    /**
     * The cut opened and not yet closed, or null.
     */
    CutSegment cut;
    /**
     * Closed cuts, kept sorted by cut start.
     */
    private final ArrayList<CutSegment> cuts = new ArrayList<>();

    public ClipSegment(String moviePath, long duration) {
        this.name = moviePath;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public SegmentTrack getAudioTrack() {
        return overlayTrack;
    }

    public SegmentTrack getVideoTrack() {
        return videoTrack;
    }

    public SegmentTrack getOverlayTrack() {
        return audioTrack;
    }

    /**
     * Start and end are movie times; an open segment has end -1 until it is closed.
     */
    public void applyEffect(long startTime, long endTime, boolean open, int effectType, Effect effect) {
        EffectHolderSegment segment = new EffectHolderSegment();
        segment.init(startTime - start, open ? -1 : endTime - start, open, effectType, effect);
        addToTrack(overlayTrack, segment);
    }

    public void applyEffectByName(long startTime, long endTime, boolean open, int effectType, String effectValue) {
        SimpleEffectSegment segment = new SimpleEffectSegment();
        segment.init(startTime - start, open ? -1 : endTime - start, open, effectType, effectValue);
        addToTrack(audioTrack, segment);
    }

    /**
     * Adds a segment to the video track, the same way applyEffectByName does to the audio track.
     */
    public void removeEffectByName(long startTime, long endTime, boolean open, int effectType, String effectValue) {
        SimpleEffectSegment segment = new SimpleEffectSegment();
        segment.init(startTime - start, open ? -1 : endTime - start, open, effectType, effectValue);
        addToTrack(videoTrack, segment);
    }

    private void addToTrack(SegmentTrack track, EffectSegment segment) {
        segment.setMovieStart(start);
        segment.setMovieEnd(start);
        track.addSegment(segment);
    }

    /**
     * Closes the open overlay effect at a time relative to the clip start.
     */
    public void closeOverlayEffect(long clipTime) {
        overlayTrack.closeEndSegment(clipTime, start);
    }

    public void closeAudioEffect(long clipTime) {
        audioTrack.closeEndSegment(clipTime, start);
    }

    public boolean hasOpenOverlayEffect() {
        return overlayTrack.hasOpenSegment();
    }

    public boolean hasOpenAudioEffect() {
        return audioTrack.hasOpenSegment();
    }

    public boolean hasOpenVideoEffect() {
        return videoTrack.hasOpenSegment();
    }

    public boolean hasAnyOpenEffect() {
        return hasOpenOverlayEffect() || hasOpenAudioEffect() || hasOpenVideoEffect();
    }

    /**
     * Moves every segment's movie range to the clip's current start.
     */
    public void updateEffectRanges() {
        for (SegmentTrack track : new SegmentTrack[]{audioTrack, videoTrack, overlayTrack}) {
            for (EffectSegment segment : track.segments) {
                segment.setMovieStart(start);
                segment.setMovieEnd(start);
            }
        }
    }

    public void updateEffectLists() {
        audioTrack.sortSegments();
        videoTrack.sortSegments();
        overlayTrack.sortSegments();
    }

    public void clearVideoSegments() {
        audioTrack.clear();
        videoTrack.clear();
        overlayTrack.clear();
    }

    public void clearCutSegments() {
        cuts.clear();
        cut = null;
    }

    public ArrayList<CutSegment> getCuts() {
        return cuts;
    }

    /**
     * The cut must have been made with its segment start and cut start set and its end -1.
     */
    public void openCutSegment(CutSegment cutSegment) {
        cut = cutSegment;
    }

    /**
     * Closes the open cut at a movie time; the cut keeps the played length. Does nothing when no
     * cut is open.
     */
    public void closeCutSegment(long movieTime) {
        if (cut == null)
            return;
        cut.setSegmentEnd(movieTime);
        cut.setDuration(movieTime - cut.getSegmentStart());
        cut.setCutEnd(cut.getCutStart() + cut.getDuration());
        cut.setOpen(false);
        addCut(cut);
        cut = null;
    }

    private void addCut(CutSegment cutSegment) {
        int i = 0;
        while (i < cuts.size() && cuts.get(i).getCutStart() <= cutSegment.getCutStart())
            i++;
        cuts.add(i, cutSegment);
    }

    /**
     * Removes the closed cut holding this movie time, if any.
     */
    public void removeCutSegment(long movieTime) {
        cuts.remove(findCutAt(movieTime, false));
    }

    /**
     * Returns the closed cut whose clip range holds the movie time (start inclusive, end
     * exclusive), or, when includeOpen is set, the open cut once the time has reached its start.
     * null when there is none.
     */
    public CutSegment findCutAt(long timeUs, boolean includeOpen) {
        long clipTime = timeUs - start;
        for (CutSegment cutSegment : cuts) {
            if (cutSegment.getCutStart() <= clipTime && clipTime < cutSegment.getCutEnd())
                return cutSegment;
        }
        if (includeOpen && cut != null && cut.getCutStart() <= clipTime)
            return cut;
        return null;
    }

    /**
     * Leaves out trimDuration of the clip from the movie time on, as a closed cut, up to the
     * clip's end.
     */
    public void trim(long timeUs, long trimDuration) {
        long clipTime = timeUs - start;
        long length = Math.min(trimDuration, duration - clipTime);
        CutSegment cutSegment = new CutSegment(timeUs, timeUs + length);
        cutSegment.setCutStart(clipTime);
        cutSegment.setCutEnd(clipTime + length);
        addCut(cutSegment);
    }

    /**
     * Movie start of the first cut lying within the movie range, or -1.
     */
    public long findSegmentStart(long rangeStart, long rangeEnd) {
        for (CutSegment cutSegment : cuts) {
            if (rangeStart <= start + cutSegment.getCutStart() && start + cutSegment.getCutEnd() <= rangeEnd)
                return start + cutSegment.getCutStart();
        }
        return -1;
    }

    /**
     * Movie end of the first cut lying within the movie range, or -1.
     */
    public long findSegmentEnd(long rangeStart, long rangeEnd) {
        for (CutSegment cutSegment : cuts) {
            if (rangeStart <= start + cutSegment.getCutStart() && start + cutSegment.getCutEnd() <= rangeEnd)
                return start + cutSegment.getCutEnd();
        }
        return -1;
    }

    /**
     * A cut opened and never closed is dropped: only closed cuts are applied.
     */
    public void resetCutSegments() {
        cut = null;
    }

    /**
     * Drops the overlay effects lying wholly inside a cut: their footage leaves the movie.
     */
    public void resetOverlaySegments() {
        dropCutEffects(overlayTrack);
    }

    public void resetAudioSegments() {
        dropCutEffects(audioTrack);
    }

    private void dropCutEffects(SegmentTrack track) {
        for (CutSegment cutSegment : cuts) {
            for (EffectSegment segment : track.getSegments()) {
                if (!segment.open && cutSegment.getCutStart() <= segment.clipStart
                        && segment.clipEnd <= cutSegment.getCutEnd()) {
                    track.segments.remove(segment);
                    if (track.last == segment)
                        track.last = null;
                }
            }
        }
    }

    /**
     * Lays the clip out from runningStart without its cuts and returns its new end.
     */
    public long computeCutEnd(long runningStart) {
        long length = duration;
        for (CutSegment cutSegment : cuts)
            length -= cutSegment.getDuration();
        start = runningStart;
        end = runningStart + length;
        return end;
    }

    /**
     * Lays the clip out from runningStart at its full length and returns its end.
     */
    public long computeDuration(long runningStart) {
        start = runningStart;
        end = runningStart + duration;
        return end;
    }

    @Override
    public String toString() {
        return TAG + ":{" + index + " " + name + " [" + start + "-" + end + "] = " + duration
                + ", Cuts:" + cuts + ", Open cut:" + cut + "}";
    }
}
