/*
 * Sends a user's new profile image URL to the server on a background thread, then reports the
 * result to the callback on the main thread. The arguments are positional: the URL first, then the
 * user id.
 */
package com.obnevex.vizmato.account;

import android.os.AsyncTask;

import com.obnevex.vizmato.YouTubeExplorer.HttpHelper;

final class ProfileUrlUpdateTask extends AsyncTask<String, Void, Boolean>{
    private ProfileUploadCallback callback;

    ProfileUrlUpdateTask(ProfileUploadCallback callback){
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return updateProfileUrl(params);
    }

    protected Boolean updateProfileUrl(String... params){
        String response = HttpHelper.fetchUrl("https://api.clipstudio.example/feed/changeuserdp.php?"
                + "userdpurl=" + params[0] + "&"
                + "userid=" + params[1]);

        // Any non-null response counts as success.
        return response != null;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // A failed server update gives the callback the same message as a failed upload, so the
        // callback cannot tell which step failed.
        if(success){
            callback.onUploadComplete();
        }else {
            callback.onError("failed to upload image");
        }
    }
}
