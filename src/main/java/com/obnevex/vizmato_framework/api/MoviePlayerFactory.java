package com.obnevex.vizmato_framework.api;

import com.obnevex.vizmato_framework.recorder.MoviePlayerFragment;

public class MoviePlayerFactory {

    /**
     * A new player; give it a movie with setSource, then show asFragment().
     */
    public static MoviePlayer create() {
        return new MoviePlayerFragment();
    }
}
