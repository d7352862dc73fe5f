/*
 * Flags one media id on a background thread and, back on the main thread, tells the optional
 * listener whether the HTTP fetch returned anything. doInBackground passes its arguments to
 * flagVideo, and onPostExecute hands the result to notifyResult.
 */
package com.obnevex.vizmato.account;

import android.os.AsyncTask;

import com.obnevex.vizmato.YouTubeExplorer.HttpHelper;

public class FlagVideoTask extends AsyncTask<String, Void, Boolean> {
    private FlagVideoCallback listener;

    public FlagVideoTask(FlagVideoCallback listener){
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        return flagVideo(strings);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    /**
     * params[0] is the media id; the flag value sent is always 1.
     */
    protected Boolean flagVideo(String... params){
        String response = HttpHelper.fetchUrl("https://" + "api.clipstudio.example" + "/feed/getFlagfromNative.php?"
                + "mediaId=" + params[0] + "&"
                + "flag=1");

        // Any non-null response counts as success; its body is not read.
        return response != null;
    }

    protected void notifyResult(Boolean result){
        if(listener != null){
            listener.onTaskFinished(result);
        }
    }
}
