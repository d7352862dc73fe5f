package com.obnevex.vizmato.services;

import com.obnevex.vizmato.track.GenreItem;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Subclassing TypeToken keeps ArrayList<GenreItem> available to getType at run time when
 * StartupService.getStoredGenres parses the stored list.
 */
class GenreListTypeTokenForService extends TypeToken<ArrayList<GenreItem>> {
    final StartupService service;

    GenreListTypeTokenForService(StartupService service) {
        this.service = service;
    }
}
