/*
 * Callbacks a host receives as a movie player loads, plays, pauses, seeks, reaches the end, or
 * fails to load with a PlayerError.
 */
package com.obnevex.vizmato_framework.api;

import com.obnevex.vizmato_framework.types.PlayerError;

public interface PlayerEventListener {
    void moviePlayerWillStartLoading();

    void moviePlayerReadyToPlay();

    void moviePlayerDidStartPlayback();

    void moviePlayerDidPausePlayback();

    void moviePlaybackDidReachEnd();

    void moviePlayerSeekDidFinish();

    void moviePlayerLoadFailedWithError(PlayerError error);
}
