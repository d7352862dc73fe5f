/*
 * Stores each genre's downloaded track text in AppPreferences, then requests the next genre with
 * itself as listener, so downloads run one at a time in array order. index marks the genre whose
 * reply is awaited. A failure ends the chain; for three genres, a failure on the second leaves the
 * third unfetched.
 */
package com.obnevex.vizmato.services;

import com.obnevex.vizmato.dialog.AppPreferences;
import com.obnevex.vizmato.download.DownloadListener;

class GenreDownloadCallback implements DownloadListener {
    final StartupService service;
    final String[] genres;
    int index;

    GenreDownloadCallback(StartupService service, String[] genres) {
        this.service = service;
        this.genres = genres;
        this.index = 0;
    }

    @Override
    public void onDownloadFailed() {
    }

    @Override
    public void onDownloadSucceeded(String text) {
        AppPreferences pref = AppPreferences.getInstance(service);
        String genre = genres[index];
        pref.setGenreTracks(genre, text);
        ++index;
        if(index < genres.length) {
            genre = genres[index];
            service.fetchViztunesGenre(genre, this);
        }
    }
}
