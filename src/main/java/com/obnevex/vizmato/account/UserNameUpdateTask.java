/*
 * Sends a user's display name, thumbnail link and user id to the server on a background thread. It
 * returns whether any response arrived and notifies no listener.
 */
package com.obnevex.vizmato.account;

import android.net.Uri;
import android.os.AsyncTask;

import com.obnevex.vizmato.YouTubeExplorer.HttpHelper;

import java.util.Locale;

public class UserNameUpdateTask extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
        return updateUserDp(params);
    }

    protected Boolean updateUserDp(String... params){
        // The name is percent-encoded, so a name such as a&b arrives as one value. The
        // placeholders %1$s to %3$s take params 0 to 2 in order.
        String response = HttpHelper.fetchUrl(String.format(Locale.US,
                "https://api.clipstudio.example/feed/updateUserDpName.php?"
                        + "name=%1$s&"
                        + "thumbLink=%2$s&"
                        + "_loggedInUser=%3$s", Uri.encode(params[0]), params[1], params[2]));

        return  response != null;
    }
}
