package com.obnevex.vizmato.services;

import com.obnevex.vizmato.track.GenreItem;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Subclassing TypeToken keeps ArrayList<GenreItem> available to getType at run time for
 * GenreListTask's Gson parsing.
 */
class GenreListTypeToken extends TypeToken<ArrayList<GenreItem>> {
    final GenreListTask task;

    GenreListTypeToken(GenreListTask task) {
        this.task = task;
    }
}
