/*
 * Keeps an ordered list of clips laid end to end on one timeline, and maps a time (passed as
 * timeUs) to a clip, its effect tracks or its cuts. Each clip has an audio, a video and an overlay
 * track plus a list of cuts. Insert, move and remove go through recomputeTimeline, which reassigns
 * every clip's start, end and index from a running sum of durations. updateCutSegments and
 * recomputeDurations rebuild the total duration from the clips and shift each track's effects
 * earlier or later by cut lengths. The lookups scan clips in list order and differ mainly in how
 * they treat a time that falls on a clip boundary.
 */
package com.obnevex.multimedia.timeline;

import android.util.Log;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.ListIterator;

public class ClipTimeline implements Serializable, Cloneable {

    private static final String TAG = ClipTimeline.class.getSimpleName();
    /**
     * List order is timeline order; getClips hands out this same list, so edits made through it
     * skip recomputeTimeline.
     */
    private final ArrayList<ClipSegment> clips = new ArrayList<>();
    public ArrayList<String> labels;
    private int width;
    private int height;
    /**
     * Only stored and returned; nothing here checks it against the clip count.
     */
    private int selectedIndex;
    /**
     * Starts at -1 and is set to 0 by the rebuild passes; after recomputeTimeline it holds the
     * start of the last clip.
     */
    long clipStart = -1;
    /**
     * After recomputeTimeline this is the sum of clip durations; after updateCutSegments or
     * recomputeDurations it is the last value returned by the chained compute call.
     */
    long duration = 0L;

    private void log(String message) {
    }

    /**
     * Overlay-track version of shrinkTrackA: each effect moves earlier by the segment length of
     * every cut whose cut end is at or before the effect's start. The start is read once before
     * the cut loop, so every cut is compared against the original start. Example: start 5000, cuts
     * of length 1000 ending at 2000 and length 500 ending at 6000; only the first applies, so the
     * effect moves to 4000. The clip's start is then passed to both setMovieEnd and setMovieStart.
     */
    private void shrinkTrackC(int index) {
        ClipSegment segment = getClip(index);
        ListIterator<EffectSegment> iterator = segment.overlayTrack.segments.listIterator();
        while (iterator.hasNext()) {
            EffectSegment effect = iterator.next();
            long clipStart = effect.getClipStart();
            for (CutSegment cutSegment : segment.getCuts()) {
                long duration = cutSegment.getSegmentEnd() - cutSegment.getSegmentStart();
                if (clipStart >= cutSegment.getCutEnd()) {
                    effect.clipStart -= duration;
                    effect.clipEnd -= duration;
                }
            }
            effect.setMovieEnd(segment.getStart());
            effect.setMovieStart(segment.getStart());
        }
    }

    /**
     * Same rule as shrinkTrackC, applied to the clip's video track.
     */
    private void shrinkTrackB(int index) {
        ClipSegment segment = getClip(index);
        ListIterator<EffectSegment> iterator = segment.videoTrack.segments.listIterator();
        while (iterator.hasNext()) {
            EffectSegment effect = iterator.next();
            long clipStart = effect.getClipStart();
            for (CutSegment cutSegment : segment.getCuts()) {
                long duration = cutSegment.getSegmentEnd() - cutSegment.getSegmentStart();
                if (clipStart >= cutSegment.getCutEnd()) {
                    effect.clipStart -= duration;
                    effect.clipEnd -= duration;
                }
            }
            effect.setMovieEnd(segment.getStart());
            effect.setMovieStart(segment.getStart());

        }
    }

    /**
     * Same rule as shrinkTrackC, applied to the clip's audio track; this is the reverse of
     * growTrackA.
     */
    private void shrinkTrackA(int index) {
        ClipSegment segment = getClip(index);
        ListIterator<EffectSegment> iterator = segment.audioTrack.segments.listIterator();
        while (iterator.hasNext()) {
            EffectSegment effect = iterator.next();
            long clipStart = effect.getClipStart();
            for (CutSegment cutSegment : segment.getCuts()) {
                long duration = cutSegment.getSegmentEnd() - cutSegment.getSegmentStart();
                if (clipStart >= cutSegment.getCutEnd()) {
                    effect.clipStart -= duration;
                    effect.clipEnd -= duration;
                }
            }
            effect.setMovieEnd(segment.getStart());
            effect.setMovieStart(segment.getStart());
        }
    }

    /**
     * Overlay-track version of growTrackA. The effect's start plus the cut length is compared with
     * the cut end, so an effect starting up to one cut length before that end is also moved. The
     * movie start is set before the movie end, the reverse of the shrink methods.
     */
    private void growTrackC(int index) {
        ClipSegment segment = getClip(index);
        ListIterator<EffectSegment> iterator = segment.overlayTrack.segments.listIterator();
        while (iterator.hasNext()) {
            EffectSegment effect = iterator.next();
            for (CutSegment cutSegment : segment.getCuts()) {
                long duration = cutSegment.getSegmentEnd() - cutSegment.getSegmentStart();
                if ((effect.getClipStart() + duration) >= cutSegment.getCutEnd()) {
                    effect.clipEnd += duration;
                    effect.clipStart += duration;
                }
            }
            effect.setMovieStart(segment.getStart());
            effect.setMovieEnd(segment.getStart());
        }
    }

    /**
     * Same rule as growTrackC, applied to the clip's video track.
     */
    private void growTrackB(int index) {
        ClipSegment segment = getClip(index);
        ListIterator<EffectSegment> iterator = segment.videoTrack.segments.listIterator();
        while (iterator.hasNext()) {
            EffectSegment effect = iterator.next();
            for (CutSegment cutSegment : segment.getCuts()) {
                long duration = cutSegment.getSegmentEnd() - cutSegment.getSegmentStart();
                if ((effect.getClipStart() + duration) >= cutSegment.getCutEnd()) {
                    effect.clipEnd += duration;
                    effect.clipStart += duration;
                }
            }
            effect.setMovieStart(segment.getStart());
            effect.setMovieEnd(segment.getStart());

        }
    }

    /**
     * Moves each audio effect later by the length of each cut it reaches. Unlike the shrink
     * methods, the test re-reads getClipStart on every pass, so once an effect has moved, later
     * cuts are compared against the moved start. Afterwards the effect's movie range is set from the
     * clip's start.
     */
    private void growTrackA(int index) {
        ClipSegment segment = getClip(index);
        ListIterator<EffectSegment> iterator = segment.audioTrack.segments.listIterator();
        while (iterator.hasNext()) {
            EffectSegment effect = iterator.next();
            for (CutSegment cutSegment : segment.getCuts()) {
                long duration = cutSegment.getSegmentEnd() - cutSegment.getSegmentStart();
                // Example: start 1500, cut length 1000, cut end 2000 gives 2500 >= 2000, so the
                // effect moves to 2500; shrinkTrackA on 2500 tests 2500 >= 2000 and moves it back
                // to 1500.
                if ((effect.getClipStart() + duration) >= cutSegment.getCutEnd()) {
                    effect.clipEnd += duration;
                    effect.clipStart += duration;
                }
            }
            effect.setMovieStart(segment.getStart());
            effect.setMovieEnd(segment.getStart());
        }
    }

    /**
     * Places clips back to back in list order. Example: durations 3000 and 2000 give [0,3000) at
     * index 0 and [3000,5000) at index 1, with duration 5000. Each clip's effect ranges and lists
     * are refreshed after its new start and end are set.
     */
    private void recomputeTimeline() {
        clipStart = 0;
        duration = 0;
        int index = 0;
        for (ClipSegment segment : clips) {
            clipStart = duration;
            segment.setStart(clipStart);
            Log.i("CLIP_CRASH", "start timestamp: " + segment.getStart());
            duration += segment.duration;
            segment.setEnd(duration);
            segment.setIndex(index);
            segment.updateEffectRanges();
            segment.updateEffectLists();
            index++;
        }
    }

    /**
     * Returns the first non-null cut found, checking clips in order; returns null when no clip has
     * one or the list is empty.
     */
    public CutSegment findEffectAt(long timeUs, boolean v) {
        CutSegment cutSegment = null;
        for (ClipSegment clipSegment : clips) {
            cutSegment = clipSegment.findCutAt(timeUs, v);
            if (cutSegment != null)
                return cutSegment;
        }
        return cutSegment;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public ClipSegment getClip(int index) {
        return clips.get(index);
    }

    /**
     * Times above duration are clamped to duration. Matching is half-open [start,end), so a
     * boundary time goes to the later clip. A miss at exactly the last clip's end returns that
     * clip; any other miss, such as a negative time, throws InvalidParameterException. Example:
     * with [0,3000) and [3000,5000), 3000 gives the second clip and 7000 is clamped to 5000, which
     * gives the last clip. A miss on an empty list throws IndexOutOfBoundsException from
     * clips.get(-1).
     */
    public ClipSegment getClipAt(long timeUs) {
        if (timeUs > duration) timeUs = duration;
        ClipSegment found = null;
        for (ClipSegment segment : clips) {
            if (segment.getStart() <= timeUs && segment.getEnd() > timeUs) {
                found = segment;
                break;
            }
        }
        if (found == null && timeUs != clips.get(clips.size() - 1).getEnd()) {
            throw new InvalidParameterException("Invalid timeUs: " + timeUs + " [ 0, " + duration + " ]");
        } else if (found == null) {
            found = clips.get(clips.size() - 1);
        }
        return found;
    }

    /**
     * Returns the first clip whose name equals the argument, or null when none matches.
     */
    public ClipSegment getClipByName(String name) {
        ClipSegment found = null;
        for (ClipSegment segment : clips) {
            if (segment.getName().equals(name)) {
                found = segment;
                break;
            }
        }
        return found;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Negative times are treated as 0. If the clip at that time has no open overlay effect, the
     * effect is applied from the clip's start up to timeUs. Earlier clips are then covered whole,
     * walking backwards, until one with an open overlay effect is found; that clip's track is
     * closed at its own length (end minus start). Otherwise the open effect is closed at a
     * clip-relative time, e.g. clip [3000,5000) and time 4000 give closeOverlayEffect(1000).
     */
    public void applyEffect(long timeUs, int effectType, Effect effect) {
        if (timeUs < 0) timeUs = 0L;
        ClipSegment clip = findClip(timeUs);
        clip.getStart();
        log("CLIP IN RANGE End " + timeUs);
        log("CLIP IN RANGE " + clip.getStart() + " ------  " + clip.getEnd());
        if (!clip.hasOpenOverlayEffect()) {
            log("-----------------EFFECT ACROSS MOVIE-----------------------");
            clip.applyEffect(clip.getStart(), timeUs, false, effectType, effect);
            // The walk stops at the first earlier clip with an open effect, so clips before that
            // one are left untouched.
            for (int index = clips.indexOf(clip) - 1; index >= 0; index--) {
                ClipSegment c = clips.get(index);
                if (c.hasOpenOverlayEffect()) {
                    log("EFFECT IN SAME CLIP FOR LOOP start time" + c.getStart());
                    c.overlayTrack.closeEndSegment(c.getEnd() - c.getStart(), c.getStart());
                    break;
                } else {
                    log("OPEN EFFECT OTHER MOVIEstart : " + c.getStart() + " end: " + c.getEnd());
                    c.applyEffect(c.getStart(), c.getEnd(), false, effectType, effect);
                }
            }
        } else {
            log("EFFECT IN SAME CLIP");
            clip.closeOverlayEffect(timeUs - clip.getStart());
        }
    }

    /**
     * Same flow as applyEffect, but it tests and closes the audio track and does nothing when no
     * clip covers the time.
     */
    public void applyEffectByName(long timeUs, int effectType, String effectName) {
        if (timeUs < 0) timeUs = 0L;
        ClipSegment clip = findClip(timeUs);
        if (clip != null) {
            log("CLIP IN RANGE " + clip.getStart() + " ------  " + clip.getEnd());
            if (!clip.hasOpenAudioEffect()) {
                log("-----------------EFFECT ACROSS MOVIE-----------------------");
                clip.applyEffectByName(clip.getStart(), timeUs, false, effectType, effectName);
                for (int index = clips.indexOf(clip) - 1; index >= 0; index--) {
                    ClipSegment c = clips.get(index);
                    if (c.hasOpenAudioEffect()) {
                        log("EFFECT IN SAME CLIP FOR LOOP " + c.getEnd());
                        c.audioTrack.closeEndSegment(c.getEnd() - c.getStart(), c.getStart());
                        break;
                    } else {
                        log("OPEN EFFECT OTHER MOVIE timestamp " + c.getStart() + " end timestamp " + c.getEnd());
                        c.applyEffectByName(c.getStart(), c.getEnd(), false, effectType, effectName);
                    }
                }
            } else {
                log("EFFECT IN SAME CLIP");
                clip.closeAudioEffect(timeUs - clip.getStart());
            }
        }
    }

    /**
     * Passes the absolute time unchanged, unlike the close calls here, which subtract the clip's
     * start first.
     */
    public void trimAt(long timeUs, long trimDuration) {
        ClipSegment clip = findClip(timeUs);
        clip.trim(timeUs, trimDuration);
    }

    /**
     * The whole range goes to the clip containing timeStart, even when timeEnd lies in a later
     * clip.
     */
    public void applyEffectRange(long timeStart, long timeEnd, boolean v, int effectType, Effect effect) {
        ClipSegment clip = findClip(timeStart);
        clip.applyEffect(timeStart, timeEnd, v, effectType, effect);
    }

    public void applyEffectRangeByName(long timeStart, long timeEnd, boolean v, int effectType, String effectName) {
        ClipSegment clip = findClip(timeStart);
        clip.applyEffectByName(timeStart, timeEnd, v, effectType, effectName);
    }

    /**
     * Clips with zero duration are skipped without any signal. Otherwise index may be 0..size;
     * ArrayList.add throws outside that range.
     */
    public void insertClip(ClipSegment segment, int index) {
        if (segment.duration != 0) {
            clipStart = 0L;
            duration = 0L;
            clips.add(index, segment);
            recomputeTimeline();
        }
    }

    public boolean hasSize() {
        return (width != 0) && (height != 0);
    }

    /**
     * A clip not in the list has index -1, so this returns true for it whenever the list is
     * non-empty.
     */
    public boolean hasNextClip(ClipSegment clipSegment) {
        return clips.indexOf(clipSegment) < clips.size() - 1;
    }


    /**
     * Compares against the current cuts in order, by cut start and cut end only. A size difference
     * or any pair that differs counts as changed. Example: [(0,1000)] against [(0,1200)] returns
     * true.
     */
    public boolean hasEffectsChanged(ArrayList<CutSegment> effectSegmentArrayList) {
        ArrayList<CutSegment> currentSegments = getAllEffectSegments();
        if (effectSegmentArrayList.size() == currentSegments.size()) {
            for (int i = 0; i < effectSegmentArrayList.size(); i++) {
                if (currentSegments.get(i).getCutStart() != effectSegmentArrayList.get(i).getCutStart() ||
                        currentSegments.get(i).getCutEnd() != effectSegmentArrayList.get(i).getCutEnd())
                    return true;
            }
        } else
            return true;

        return false;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Uses equals; returns -1 when the clip is absent.
     */
    public int indexOfClip(ClipSegment clipSegment) {
        return clips.indexOf(clipSegment);
    }

    /**
     * Returns the first result above -1 from the clips in order, or -1 when none match or the list
     * is empty.
     */
    public long findEffectStart(long clipStart, long clipEnd) {
        long start = -1;
        for (ClipSegment segment : clips) {
            start = segment.findSegmentStart(clipStart, clipEnd);
            if (start > -1)
                return start;
        }
        return start;
    }

    /**
     * Matching is closed [start,end], so a boundary time returns the earlier clip; e.g. 3000 with
     * [0,3000) and [3000,5000) gives the first clip. There is no fallback: a miss, including on an
     * empty list, throws InvalidParameterException.
     */
    public ClipSegment findClipContaining(long timeUs) {
        if (timeUs > duration) timeUs = duration;
        ClipSegment found = null;
        for (ClipSegment segment : clips) {
            if (segment.getStart() <= timeUs && segment.getEnd() >= timeUs) {
                found = segment;
                break;
            }
        }
        if (found == null)
            throw new InvalidParameterException("Invalid timeUs: " + timeUs + " [ 0, " + duration + " ]");
        return found;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * endIndex refers to the list after removal; e.g. [A,B,C] with moveClip(0,2) gives [B,C,A].
     */
    public void moveClip(int startIndex, int endIndex) {
        ClipSegment segment = clips.remove(startIndex);
        clips.add(endIndex, segment);
        recomputeTimeline();
    }

    /**
     * Same backward walk as applyEffectByName, but it removes the named effect and uses the video
     * track's open state. When the clip's video effect is open, the track is closed at the
     * clip-relative time instead.
     */
    public void removeEffectAtByName(long timeUs, int effectType, String effectName) {
        if (timeUs < 0) timeUs = 0L;
        ClipSegment clip = findClip(timeUs);
        if (clip != null) {
            if (!clip.hasOpenVideoEffect()) {
                clip.removeEffectByName(clip.getStart(), timeUs, false, effectType, effectName);
                for (int index = clips.indexOf(clip) - 1; index >= 0; index--) {
                    ClipSegment c = clips.get(index);
                    if (c.hasOpenVideoEffect()) {
                        c.videoTrack.closeEndSegment(c.getEnd() - c.getStart(), c.getStart());
                        break;
                    } else
                        c.removeEffectByName(c.getStart(), c.getEnd(), false, effectType, effectName);
                }
            } else
                clip.videoTrack.closeEndSegment(timeUs - clip.getStart(), clip.getStart());
        }
    }

    /**
     * As with applyEffectRange, only the clip containing timeStart is affected.
     */
    public void removeEffectRangeByName(long timeStart, long timeEnd, boolean v, int effectType, String effectName) {
        ClipSegment clip = findClip(timeStart);
        clip.removeEffectByName(timeStart, timeEnd, v, effectType, effectName);
    }

    public int getWidth() {
        return width;
    }

    /**
     * Returns the first result above -1 from the clips in order, or -1 when none match.
     */
    public long findEffectEnd(long clipStart, long clipEnd) {
        long end = -1;
        for (ClipSegment segment : clips) {
            end = segment.findSegmentEnd(clipStart, clipEnd);
            if (end > -1)
                return end;
        }
        return end;
    }

    /**
     * Inherits getClipAt's clamping and exceptions.
     */
    public SegmentTrack getAudioDataAt(long timeUs) {
        return getClipAt(timeUs).getAudioTrack();
    }

    public void removeClip(int index) {
        clips.remove(index);
        recomputeTimeline();
    }

    /**
     * Object.clone copies field references, so the copy and the original share the same clips list
     * and the same clip objects.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Reads only the audio track's last segment, not the segment at timeUs. It returns that
     * segment's effect type if it is open, or 200 otherwise.
     */
    public int getOpacityAt(long timeUs) {
        SegmentTrack colorEffectSegment = getClipAt(timeUs).getAudioTrack();
        if (colorEffectSegment.last != null && colorEffectSegment.last.open)
            return colorEffectSegment.last.getEffectType();
        return 200;
    }

    /**
     * clipStart becomes 0 rather than its initial -1; selectedIndex and labels are not changed.
     */
    public void clear() {
        clips.clear();
        duration = 0;
        clipStart = 0;
        setSize(0, 0);
    }

    /**
     * Returns 301 when the clip's cut field is open, and 300 otherwise, including when the field
     * is null.
     */
    public int getLayerAt(long timeUs) {
        CutSegment cutSegment = getClipAt(timeUs).cut;
        if (cutSegment != null && cutSegment.isOpen())
            return 301;
        else
            return 300;
    }

    public ArrayList<ClipSegment> getClips() {
        return clips;
    }

    public int getClipCount() {
        return clips.size();
    }

    /**
     * When the audio track reports 200 at this time, the value falls back to the effect type of
     * the nearest open overlay segment at or before this clip, found by findPreviousCutC.
     */
    public int getFilterValueAt(long timeUs) {
        int audioEffect = getClipAt(timeUs).getAudioTrack().getAudioEffectAt(timeUs);
        if (audioEffect == 200) {
            EffectSegment cutSegment;
            cutSegment = findPreviousCutC(timeUs);
            if (cutSegment != null)
                audioEffect = cutSegment.getEffectType();
        }
        return audioEffect;
    }

    public int countClips() {
        return clips.size();
    }

    /**
     * Looks in the audio track and casts any found segment to EffectHolderSegment; a segment of
     * another type throws ClassCastException. Returns null when nothing covers the time.
     */
    public Effect getOverlayAt(long timeUs) {
        SegmentTrack track = getClipAt(timeUs).getAudioTrack();
        return track.findSegment(timeUs) != null ? ((EffectHolderSegment) track.findSegment(timeUs)).getEffect() : null;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Half-open match like getClipAt, but with no clamping: a time at the last clip's end returns
     * that clip, and any other miss returns null. On an empty list, clips.get(-1) throws
     * IndexOutOfBoundsException.
     */
    public ClipSegment findClip(long timeUs) {
        ClipSegment found = null;
        for (ClipSegment segment : clips) {
            if (segment.getStart() <= timeUs && timeUs < segment.getEnd()) {
                found = segment;
                break;
            }
        }

        if (found == null && clips.get(clips.size() - 1).getEnd() == timeUs) {
            found = clips.get(clips.size() - 1);
        }

        return found;
    }

    /**
     * True only when the total duration is at least 1 and at least one clip exists.
     */
    public boolean hasDuration() {
        return (duration >= 1) && (clips.size() >= 1);
    }

    public SegmentTrack getCutDataAt(long timeUs) {
        return getClipAt(timeUs).getOverlayTrack();
    }

    /**
     * Collects effects from the audio tracks only, in clip order.
     */
    public ArrayList<Effect> getAllEffects() {
        ArrayList<Effect> effects = new ArrayList<>();
        for (ClipSegment segment : clips) {
            effects.addAll(segment.getAudioTrack().getEffectList());
        }
        return effects;
    }

    public SegmentTrack getEffectDataAt(long timeUs) {
        return getClipAt(timeUs).getVideoTrack();
    }

    /**
     * Despite the name, gathers every segment of each clip's audio track, in clip order.
     */
    public ArrayList<EffectSegment> getAllCutSegments() {
        ArrayList<EffectSegment> effectSegmentArrayList = new ArrayList<>();
        for (ClipSegment clipSegment : clips)
            effectSegmentArrayList.addAll(clipSegment.getAudioTrack().getSegments());
        return effectSegmentArrayList;
    }

    /**
     * Overlay-track counterpart of getOpacityAt: returns the effect type of the open last segment,
     * or 0.
     */
    public int getRotationAt(long timeUs) {
        SegmentTrack rotationEffectSegment = getClipAt(timeUs).getOverlayTrack();
        if (rotationEffectSegment.last != null && rotationEffectSegment.last.open)
            return rotationEffectSegment.last.getEffectType();
        return 0;
    }

    /**
     * Concatenates every clip's cuts in clip order; hasEffectsChanged compares against this order.
     */
    public ArrayList<CutSegment> getAllEffectSegments() {
        ArrayList<CutSegment> cutSegmentArrayList = new ArrayList<>();
        for (ClipSegment clipSegment : clips)
            cutSegmentArrayList.addAll(clipSegment.getCuts());
        return cutSegmentArrayList;
    }

    /**
     * Video-track counterpart of getOpacityAt: returns the effect type of the open last segment,
     * or 100.
     */
    public int getVolumeAt(long timeUs) {
        SegmentTrack videoEffectSegment = getClipAt(timeUs).getVideoTrack();
        if (videoEffectSegment.last != null && videoEffectSegment.last.open)
            return videoEffectSegment.last.getEffectType();
        return 100;
    }

    /**
     * A result of 0 from the overlay track falls back to the nearest open audio segment found by
     * findPreviousCutA.
     */
    public int getPanAt(long timeUs) {
        int pan = getClipAt(timeUs).getOverlayTrack().getVideoEffectAt(timeUs);
        if (pan == 0) {
            EffectSegment cutSegment;
            cutSegment = findPreviousCutA(timeUs);
            if (cutSegment != null)
                pan = cutSegment.getEffectType();
        }
        return pan;
    }

    /**
     * Clears only the audio tracks; video and overlay tracks and cuts are kept.
     */
    public void resetEffects() {
        for (ClipSegment segment : clips) {
            segment.getAudioTrack().clear();
        }
    }

    /**
     * A result of 100 from the video track falls back to the nearest open video segment found by
     * findPreviousCutB.
     */
    public int getSpeedAt(long timeUs) {
        int speed = getClipAt(timeUs).getVideoTrack().getColorEffectAt(timeUs);
        if (speed == 100) {
            EffectSegment cutSegment;
            cutSegment = findPreviousCutB(timeUs);
            if (cutSegment != null)
                speed = cutSegment.getEffectType();
        }
        return speed;
    }

    /**
     * Refreshes effect ranges only; starts, ends, indexes and effect lists are not recomputed.
     */
    public void refreshClips() {
        for (ClipSegment segment : clips)
            segment.updateEffectRanges();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Passes the absolute time; throws NullPointerException when findClip returns null.
     */
    public void closeCutSegment(long timeUs) {
        Log.e("CLIP_CRASH", "closeCutsegment: ");
        findClip(timeUs).closeCutSegment(timeUs);
    }

    /**
     * Starts at the clip at timeUs (inclusive) and walks back to the first clip whose audio
     * track's last segment is open. Only the last segment of each track is checked; returns null
     * when none is open.
     */
    public EffectSegment findPreviousCutA(long timeUs) {
        EffectSegment cutSegment = null;
        ClipSegment clipSegment;
        clipSegment = getClipAt(timeUs);
        for (int index = clips.indexOf(clipSegment); index >= 0; index--) {
            ClipSegment clip = clips.get(index);
            if (clip.audioTrack.last != null && clip.audioTrack.last.isOpen()) {
                cutSegment = clip.audioTrack.last;
                break;
            }
        }
        return cutSegment;
    }

    /**
     * For each clip, clears its cut, overlay and audio segments, then chains computeCutEnd from a
     * running time that starts at 0. It then shrinks all three tracks, which reads the cuts, so
     * computeCutEnd must run first. The final running value becomes duration, which is 0 when
     * there are no clips.
     */
    public void updateCutSegments() {
        long timeUs = 0;
        clipStart = 0;
        int index = 0;
        for (ClipSegment clipSegment : clips) {
            clipSegment.resetCutSegments();
            clipSegment.resetOverlaySegments();
            clipSegment.resetAudioSegments();
            Log.e("CLIP_CRASH", "updateCutSegmentsFromClippedSegments: " + clipSegment.toString());
            timeUs = clipSegment.computeCutEnd(timeUs);
            shrinkTrackA(index);
            shrinkTrackB(index);
            shrinkTrackC(index);
            index++;
        }
        duration = timeUs;
    }

    /**
     * Removes the open last audio segment from the nearest clip at or before timeUs, rather than
     * closing it; at most one segment is removed.
     */
    public void finishEffectA(long timeUs) {
        ClipSegment clipSegment;
        clipSegment = getClipAt(timeUs);
        for (int index = clips.indexOf(clipSegment); index >= 0; index--) {
            ClipSegment clip = clips.get(index);
            if (clip.audioTrack.last != null && clip.audioTrack.last.isOpen()) {
                clip.audioTrack.removeLastSegment();
                break;
            }
        }
    }

    /**
     * True as soon as any clip reports an open effect; false for an empty list.
     */
    public boolean hasAnyClipFlag() {
        for (ClipSegment clipSegment : clips) {
            if (clipSegment.hasAnyOpenEffect())
                return true;
        }
        return false;
    }

    /**
     * Same backward search as findPreviousCutA, over video tracks.
     */
    public EffectSegment findPreviousCutB(long timeUs) {
        EffectSegment cutSegment = null;
        ClipSegment clipSegment;
        clipSegment = getClipAt(timeUs);
        for (int index = clips.indexOf(clipSegment); index >= 0; index--) {
            ClipSegment clip = clips.get(index);
            if (clip.videoTrack.last != null && clip.videoTrack.last.isOpen()) {
                cutSegment = clip.videoTrack.last;
                break;
            }
        }
        return cutSegment;
    }

    /**
     * Counterpart of updateCutSegments: it chains computeDuration and grows each track instead of
     * shrinking it, and resets no segments first.
     */
    public void recomputeDurations() {
        long timeUs = 0;
        clipStart = 0;
        int index = 0;
        for (ClipSegment clipSegment : clips) {
            timeUs = clipSegment.computeDuration(timeUs);
            growTrackA(index);
            growTrackB(index);
            growTrackC(index);
            index++;
        }
        duration = timeUs;
    }

    /**
     * Clears video segments and cuts; audio and overlay tracks are kept.
     */
    public void resetSegments() {
        for (ClipSegment clipSegment : clips) {
            clipSegment.clearVideoSegments();
            clipSegment.clearCutSegments();
        }
    }

    /**
     * Same as finishEffectA, over video tracks.
     */
    public void finishEffectB(long timeUs) {
        ClipSegment clipSegment;
        clipSegment = getClipAt(timeUs);
        for (int index = clips.indexOf(clipSegment); index >= 0; index--) {
            ClipSegment clip = clips.get(index);
            if (clip.videoTrack.last != null && clip.videoTrack.last.isOpen()) {
                clip.videoTrack.removeLastSegment();
                break;
            }
        }
    }

    /**
     * Counts every overlay segment, whether open or closed.
     */
    public int countOverlayEffects() {
        int count = 0;
        for (ClipSegment clipSegment : clips) {
            count += clipSegment.getOverlayTrack().segments.size();
        }
        return count;
    }

    /**
     * Same backward search as findPreviousCutA, over overlay tracks.
     */
    public EffectSegment findPreviousCutC(long timeUs) {
        EffectSegment overlaySegment = null;
        ClipSegment clipSegment;
        clipSegment = getClipAt(timeUs);
        for (int index = clips.indexOf(clipSegment); index >= 0; index--) {
            ClipSegment clip = clips.get(index);
            if (clip.overlayTrack.last != null && clip.overlayTrack.last.isOpen()) {
                overlaySegment = clip.overlayTrack.last;
                break;
            }
        }
        return overlaySegment;
    }

    /**
     * Writes one line per clip in the form name[start:end].
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (ClipSegment segment : clips) {
            builder.append(segment.getName());
            builder.append("[");
            builder.append(segment.getStart());
            builder.append(":");
            builder.append(segment.getEnd());
            builder.append("]\n");
        }
        return builder.toString();
    }

    public int countAudioEffects() {
        int count = 0;
        for (ClipSegment clipSegment : clips) {
            count += clipSegment.getAudioTrack().segments.size();
        }
        return count;
    }

    /**
     * Same as finishEffectA, over overlay tracks.
     */
    public void finishEffectC(long timeUs) {
        ClipSegment clipSegment;
        clipSegment = getClipAt(timeUs);
        for (int index = clips.indexOf(clipSegment); index >= 0; index--) {
            ClipSegment clip = clips.get(index);
            if (clip.overlayTrack.last != null && clip.overlayTrack.last.isOpen()) {
                clip.overlayTrack.removeLastSegment();
                break;
            }
        }
    }

    public int countVideoEffects() {
        int count = 0;
        for (ClipSegment clipSegment : clips) {
            count += clipSegment.getVideoTrack().segments.size();
        }
        return count;
    }
}
