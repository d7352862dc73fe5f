package com.obnevex.vizmato.activity;

import com.obnevex.multimedia.timeline.ClipSegment;
import com.obnevex.multimedia.timeline.ClipTimeline;
import com.obnevex.vizmato.dialog.FilterRepository;

import java.util.HashMap;

/**
 * The movie open in the edit screen: its clips on a timeline (times in ms). In clip mode the
 * clips show at full length with their cuts marked; outside it the cuts are left out.
 */
public class Movie {

    private final ClipTimeline timeline = new ClipTimeline();
    private String musicPath;
    /** The original flavour (0) until the strip sets another. */
    private HashMap<String, Object> flavour = FilterRepository.getFlavour(0);
    private boolean clipMode;

    Movie(String path, long durationMs) {
        timeline.insertClip(new ClipSegment(path, durationMs), 0);
        timeline.updateCutSegments();
    }

    ClipTimeline getTimeline() {
        return timeline;
    }

    /** Lays the clips out at full length so cuts can be made and seen. */
    public void onEnterClipMode() {
        clipMode = true;
        timeline.recomputeDurations();
    }

    /** Leaves the cut parts out of the movie again. */
    void onLeaveClipMode() {
        clipMode = false;
        timeline.updateCutSegments();
    }

    /** Whether the cut parts are left out of the movie's picture and sound: outside clip mode. */
    boolean leavesCutsOut() {
        return !clipMode;
    }

    String getMusicPath() {
        return musicPath;
    }

    void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    /** The theme, or the custom flavour with a filter, the movie is shown with. */
    HashMap<String, Object> getFlavour() {
        return flavour;
    }

    void setFlavour(HashMap<String, Object> flavour) {
        this.flavour = flavour;
    }
}
