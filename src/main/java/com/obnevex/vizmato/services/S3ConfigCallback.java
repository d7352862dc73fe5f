/*
 * Handles the key download that StartupService.handleGenreUpdate starts. It reads access_key and
 * secret_access_key from the JSON reply, stores them, and only then starts the genre downloads. A
 * failed download, malformed JSON or a missing key means no genres are downloaded.
 */
package com.obnevex.vizmato.services;

import com.obnevex.vizmato.dialog.AppPreferences;
import com.obnevex.vizmato.download.DownloadListener;

import org.json.JSONException;
import org.json.JSONObject;

class S3ConfigCallback implements DownloadListener {
    final StartupService service;
    final String[] genres;

    S3ConfigCallback(StartupService service, String[] genres) {
        this.service = service;
        this.genres = genres;
    }

    @Override
    public void onDownloadFailed() {
    }

    @Override
    public void onDownloadSucceeded(String text) {
        try {
            JSONObject njs = new JSONObject(text);
            String accesskey = njs.getString("access_key");
            String secretkey = njs.getString("secret_access_key");
            AppPreferences.getInstance(service).setS3Keys(accesskey,secretkey);
            // Runs only after both keys are stored, so the genre chain starts with the new keys in
            // place.
            service.downloadGenres(genres);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
