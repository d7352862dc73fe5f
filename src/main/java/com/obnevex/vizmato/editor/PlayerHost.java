package com.obnevex.vizmato.editor;

import com.obnevex.multimedia.timeline.ClipTimeline;

/**
 * The screen that owns the movie's timeline and its player, as the clip editor reaches them.
 */
public interface PlayerHost {

    ClipTimeline getTimeline();

    Player getPlayer();

    /**
     * The player as the clip editor drives it, in timeline time.
     */
    interface Player {
        void seekTo(long position);

        /**
         * With clipTime false, the position on the movie timeline; with true, within the clip
         * being played.
         */
        long getCurrentPosition(boolean clipTime);
    }
}
