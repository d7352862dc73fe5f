/*
 * Holds one effect's type and value over a clip-relative range plus the same range shifted onto
 * the movie timeline. init sets the clip range, type, value and open flag. setMovieStart and
 * setMovieEnd then add a track offset to produce the movie times that lookups compare against.
 * Open means the end is not fixed yet.
 */
package com.obnevex.multimedia.timeline;

import java.io.Serializable;

public class EffectSegment implements Serializable {
    private static final String TAG = EffectSegment.class.getSimpleName();

    String effectValue;
    int effectType;
    boolean open = false;

    long clipStart;
    long clipEnd;

    /**
     * Package-private, so instances are created inside the timeline package and then filled by
     * init.
     */
    EffectSegment() {
    }

    public long getClipEnd() {
        return clipEnd;
    }

    long movieStart;

    /**
     * Movie time is clip time plus trackTime, e.g. clipStart 500 with trackTime 10000 gives 10500;
     * reads clipStart, so call after init.
     */
    public void setMovieStart(long trackTime) {
        this.movieStart = (clipStart + trackTime);
    }

    /**
     * Leaves movie times untouched; setMovieStart and setMovieEnd must follow to place the segment
     * on the movie timeline.
     */
    public void init(long startTime, long endTime, boolean open, int effectType, String effectValue) {
        this.clipStart = startTime;
        this.clipEnd = endTime;
        this.open = open;
        this.effectType = effectType;
        this.effectValue = effectValue;
    }

    long movieEnd;

    public long getMovieStart() {
        return movieStart;
    }

    /**
     * Same offset rule as setMovieStart, using clipEnd.
     */
    public void setMovieEnd(long trackTime) {
        this.movieEnd = (clipEnd + trackTime);
    }

    public long getMovieEnd() {
        return movieEnd;
    }

    public boolean isOpen() {
        return open;
    }

    public long getClipStart() {
        return clipStart;
    }

    public int getEffectType() {
        return effectType;
    }

    public String getEffectValue() {
        return effectValue;
    }

    @Override
    public String toString() {
        return TAG + ":{Movie Start:" + movieStart + ", Movie End:" + movieEnd
                + ", Effect:" + effectType + ", Clip Start:" + clipStart + ", Clip End:" + clipEnd + "}";
    }
}
