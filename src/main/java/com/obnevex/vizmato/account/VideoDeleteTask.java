/*
 * Deletes one media id on the server from a background thread, then tells the optional listener on
 * the main thread whether the fetch returned a response. doInBackground calls deleteVideo, and
 * onPostExecute calls notifyResult.
 */
package com.obnevex.vizmato.account;

import android.os.AsyncTask;

import com.obnevex.vizmato.YouTubeExplorer.HttpHelper;

public class VideoDeleteTask extends AsyncTask<String, Void, Boolean> {
    private VideoDeleteCallback listener;

    public VideoDeleteTask(VideoDeleteCallback listener){
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return deleteVideo(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    protected Boolean deleteVideo(String... params){
        String response = HttpHelper.fetchUrl("https://" + "api.clipstudio.example" + "/feed/getdeletevideo.php?"
                + "mediaid=" + params[0]);

        // Any non-null response counts as success, whatever the server returned.
        return response != null;
    }

    protected void notifyResult(Boolean result){
        // With no listener, the result is simply dropped.
        if(listener != null){
            listener.onTaskFinished(result);
        }
    }
}
