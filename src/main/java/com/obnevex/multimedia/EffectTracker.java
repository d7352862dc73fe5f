/*
 * Tracks at most one open effect per track: video on the cut track, color on the effect track and
 * audio on the audio track. Each is held as a type plus a value, where type -1 means nothing is
 * open. When the requested type differs from the open one, the open* methods end the old effect on
 * the timeline and check the track for a segment covering the current time. They then either start
 * a new open-ended range or leave the track with no open effect. The close* methods and
 * closeEndedEffects end or clear the open effect; conflicts and forced ends report 1 for video, 0
 * for color and 3 for audio.
 */
package com.obnevex.multimedia;

import android.util.Log;

import com.obnevex.multimedia.timeline.ClipTimeline;
import com.obnevex.multimedia.timeline.EffectSegment;
import com.obnevex.multimedia.timeline.Effect;
import com.obnevex.multimedia.timeline.SegmentTrack;

public class EffectTracker {
    private EffectConflictListener listener;
    /**
     * -1 means no color effect is open; colorEffectValue belongs with it and the two are cleared
     * together.
     */
    private int colorEffectType = -1;
    private int videoEffectType = -1;
    private int audioEffectType = -1;
    /**
     * Effect object paired with audioEffectType and passed back to the timeline when the audio
     * range is ended.
     */
    private Effect audioEffect;
    private String videoEffectValue;
    private String colorEffectValue;
    private ClipTimeline timeline;

    public EffectTracker(ClipTimeline timeline, EffectConflictListener effectConflictListener) {
        this.timeline = timeline;
        this.listener = effectConflictListener;
    }

    /**
     * Returns all three tracks to no open effect and has the timeline reset its segments, so
     * neither side still holds an open effect.
     */
    public void reset() {
        colorEffectType = -1;
        videoEffectType = -1;
        audioEffectType = -1;
        audioEffect = null;
        videoEffectValue = null;
        colorEffectValue = null;
        timeline.resetSegments();
    }

    /**
     * For each track, compares playback time with the previous cut segment and with the segment
     * covering the time, and ends the open effect in one of two ways; the listener is told in both
     * cases.
     */
    public void closeEndedEffects(long videoPlayTime) {
        EffectSegment aSeg = this.timeline.findPreviousCutA(videoPlayTime);
        if (aSeg != null) {
            EffectSegment videoSegAtTime = this.timeline.getCutDataAt(videoPlayTime).findSegment(videoPlayTime);
            // Time before the previous segment's start, e.g. time 3000 with that segment starting
            // at 5000: the video effect is finished at 3000 and state cleared.
            if (videoPlayTime < aSeg.getMovieStart()) {
                videoEffectType = -1;
                videoEffectValue = null;
                this.timeline.finishEffectA(videoPlayTime);
                this.listener.onEffectConflict(1);

            } else if (videoSegAtTime != null) {
                // The write lands one tick before videoSegAtTime starts, e.g. at 4999 for a segment
                // starting at 5000.
                this.timeline.applyEffectByName(videoSegAtTime.getMovieStart() - 1, videoEffectType, videoEffectValue);
                videoEffectType = -1;
                videoEffectValue = null;
                this.listener.onEffectConflict(1);
            }
        }

        // Color track follows the same two cases as the video track above.
        EffectSegment bSeg = this.timeline.findPreviousCutB(videoPlayTime);
        if (bSeg != null) {
            EffectSegment colorSegAtTime = this.timeline.getEffectDataAt(videoPlayTime).findSegment(videoPlayTime);
            if (videoPlayTime < bSeg.getMovieStart()) {
                colorEffectType = -1;
                colorEffectValue = null;
                this.timeline.finishEffectB(videoPlayTime);
                this.listener.onEffectConflict(0);

            } else if (colorSegAtTime != null) {
                // Ends the color range one tick before colorSegAtTime begins, as the video branch
                // does.
                this.timeline.removeEffectAtByName(colorSegAtTime.getMovieStart() - 1, colorEffectType, colorEffectValue);
                colorEffectType = -1;
                colorEffectValue = null;
                this.listener.onEffectConflict(0);
            }
        }

        // Audio track follows the same two cases, reporting code 3.
        EffectSegment cSeg = this.timeline.findPreviousCutC(videoPlayTime);
        if (cSeg != null) {
            EffectSegment audioSegAtTime = this.timeline.getAudioDataAt(videoPlayTime).findSegment(videoPlayTime);
            if (videoPlayTime < cSeg.getMovieStart()) {
                audioEffectType = -1;
                audioEffect = null;
                this.timeline.finishEffectC(videoPlayTime);
                this.listener.onEffectConflict(3);

            } else if (audioSegAtTime != null) {
                this.timeline.applyEffect(audioSegAtTime.getMovieStart() - 1, audioEffectType, audioEffect);
                audioEffectType = -1;
                audioEffect = null;
                this.listener.onEffectConflict(3);
            }
        }
    }

    public void openAudioEffect(long videoPlayTime, int newAudioEffect, Effect effect) {
        this.timeline.getOpacityAt(videoPlayTime);
        // Only a change of type acts; asking again for the already open type does nothing, even
        // with a different Effect.
        if (newAudioEffect != audioEffectType) {

            boolean conflict = false;
            // The old audio effect ends at videoPlayTime - 1 so the new one can start at
            // videoPlayTime, e.g. old ends at 999 and new starts at 1000.
            if (audioEffectType != -1) {
                log("---------OPEN END SEGMENT---------" + videoPlayTime);
                this.timeline.applyEffect(videoPlayTime - 1, this.audioEffectType, audioEffect);
            }

            // The conflict scan runs only when an effect was open; any audio segment whose [start,
            // end) contains the time blocks the new effect and reports code 3.
            if (audioEffectType != -1) {
                for (EffectSegment d : timeline.getAudioDataAt(videoPlayTime).segments) {
                    if (videoPlayTime >= d.getMovieStart()
                            && videoPlayTime < d.getMovieEnd()) {
                        log("---------conflict ---------" + videoPlayTime);
                        conflict = true;
                        this.listener.onEffectConflict(3);
                        break;
                    }
                }
            }

            // 200 is what getAudioEffectAt returns when no segment matches; requesting it, or a
            // conflict, leaves no audio effect open.
            if (!conflict && newAudioEffect != 200) {
                // End -1 with open true starts a range at the current time with no end yet; a
                // later close call writes the end.
                timeline.applyEffectRange(videoPlayTime, -1, true, newAudioEffect, effect);
                audioEffectType = newAudioEffect;
                audioEffect = effect;
            } else {
                audioEffectType = -1;
            }
        }
    }

    public void openVideoEffect(long videoPlayTime, int newVideoEffect, String vR) {
        this.timeline.getRotationAt(videoPlayTime);
        if (newVideoEffect != videoEffectType) {

            boolean conflict = false;
            if (videoEffectType != -1) {
                log("---------OPEN END SEGMENT---------" + videoPlayTime);
                // Here the old video effect ends at videoPlayTime itself, not one tick earlier as
                // audio and color do.
                this.timeline.applyEffectByName(videoPlayTime, videoEffectType, videoEffectValue);
            }

            if (videoEffectType != -1) {
                for (EffectSegment d : timeline.getCutDataAt(videoPlayTime).segments) {
                    if (videoPlayTime >= d.getMovieStart()
                            && videoPlayTime < d.getMovieEnd()) {
                        log("---------conflict ---------" + videoPlayTime);
                        conflict = true;
                        this.listener.onEffectConflict(1);
                        break;
                    }
                }
            }

            // 0 is getVideoEffectAt's default when no segment matches; requesting it only ends the
            // current video effect.
            if (!conflict && newVideoEffect != 0) {
                timeline.applyEffectRangeByName(videoPlayTime, -1, true, newVideoEffect, vR);
                videoEffectType = newVideoEffect;
                videoEffectValue = vR;
            } else {
                videoEffectType = -1;
                videoEffectValue = null;
            }
        }
    }

    /**
     * Writes the open audio effect ending at videoPlayTime and clears it; nothing happens when no
     * audio effect is open.
     */
    public void closeAudioEffect(long videoPlayTime, Effect effect) {
        log("--------close text effect " + videoPlayTime);
        SegmentTrack aSegment = this.timeline.getAudioDataAt(videoPlayTime);
        int vType = aSegment.getAudioEffectAt(videoPlayTime);
        if (this.audioEffectType != -1) {
            this.timeline.applyEffect(videoPlayTime, this.audioEffectType, this.audioEffect);
            audioEffectType = -1;
            audioEffect = null;
        }
    }

    public void log(String msg) {

    }

    /**
     * Ends the open video effect at videoPlayTime through applyEffectByName, then clears type and
     * value; no effect when none is open.
     */
    public void closeVideoEffect(long videoPlayTime) {
        log(" ---close video effect at ---------" + videoPlayTime);
        SegmentTrack aSegment = this.timeline.getCutDataAt(videoPlayTime);
        int vType = aSegment.getVideoEffectAt(videoPlayTime);
        if (this.videoEffectType != -1) {
            Log.e("EffectObserver", "closing effect");
            this.timeline.applyEffectByName(videoPlayTime, videoEffectType, videoEffectValue);
            videoEffectType = -1;
            videoEffectValue = null;
        }
    }

    public void openColorEffect(long videoPlayTime, int newColorEffect, String cV) {
        this.timeline.getVolumeAt(videoPlayTime);
        if (newColorEffect != colorEffectType) {
            boolean conflict = false;
            if (colorEffectType != -1) {
                log("---------OPEN END SEGMENT---------" + videoPlayTime);
                // The previous color effect ends at videoPlayTime - 1, one tick before the new one
                // starts.
                this.timeline.removeEffectAtByName(videoPlayTime - 1, colorEffectType, colorEffectValue);
            }

            if (colorEffectType != -1) {
                for (EffectSegment d : timeline.getEffectDataAt(videoPlayTime).segments) {
                    if (videoPlayTime >= d.getMovieStart()
                            && videoPlayTime < d.getMovieEnd()) {
                        log("---------conflict ---------" + videoPlayTime);
                        this.listener.onEffectConflict(0);
                        conflict = true;
                        break;
                    }
                }
            }
            // 100 is getColorEffectAt's default when no segment matches; requesting it, or a
            // conflict, leaves no color effect open.
            if (!conflict && newColorEffect != 100) {
                colorEffectValue = cV;
                timeline.removeEffectRangeByName(videoPlayTime, -1, true, newColorEffect, cV);

                colorEffectType = newColorEffect;
            } else {
                colorEffectType = -1;
                colorEffectValue = null;
            }

        }
    }

    /**
     * Ends the open color effect at videoPlayTime and clears it; no effect when none is open.
     */
    public void closeColorEffect(long videoPlayTime) {
        SegmentTrack bSegment = this.timeline.getEffectDataAt(videoPlayTime);
        long mS = bSegment.getColorEffectAt(videoPlayTime);
        if (colorEffectType != -1) {
            timeline.removeEffectAtByName(videoPlayTime, colorEffectType, colorEffectValue);
            colorEffectType = -1;
            colorEffectValue = null;
        }

    }

    /**
     * Drops the still-open last audio segment entirely rather than ending it, so that effect
     * leaves no range on the track.
     */
    public void endAudioIfOpen(long videoPlayTime) {
        SegmentTrack segment = this.timeline.getAudioDataAt(videoPlayTime);
        // Only the track's most recently added segment is checked; an open segment elsewhere in
        // the list is not touched.
        if (segment.last != null && segment.last.isOpen()) {
            segment.removeLastSegment();
            audioEffectType = -1;
            audioEffect = null;
        }
    }
}
