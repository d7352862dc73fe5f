/*
 * Fetches the tag list as JSON off the main thread and stores the raw string in private
 * preferences, where both the file and the key are "TagName", but only if it parses into tags.
 * getTags and getTagMap re-read and re-parse that string on each call. Before any successful
 * fetch, getTags returns null and getTagMap returns a one-entry fallback map.
 */
package com.obnevex.vizmato.YouTubeExplorer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.obnevex.vizmato.activity.DZDazzleApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagFetchTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = TagFetchTask.class.getSimpleName();

    public static Tag[] getTags() {
        SharedPreferences preferences = DZDazzleApplication.getAppContext().getSharedPreferences("TagName", Context.MODE_PRIVATE);
        String json = preferences.getString("TagName", "");
        return parseTags(json);
    }

    /**
     * Expects an array of objects with an int "TagId" and a string "TagName";
     * [{"TagId":3,"TagName":"Music"}] gives one Tag with id 3 and name Music. A missing field or
     * unparsable text nulls the whole result, never a partial array.
     */
    private static Tag[] parseTags(String json) {
        Tag[] tag;
        try {
            JSONArray jsonArray = new JSONArray(json);
            int len = jsonArray.length();
            tag = new Tag[len];
            JSONObject jsonObject;
            for (int i = 0; i < len; i++) {
                jsonObject = (JSONObject) jsonArray.get(i);
                tag[i] = new Tag(jsonObject.getInt("TagId"), jsonObject.getString("TagName"));
            }
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
            tag = null;
        }
        return tag;
    }

    static SparseArray<String> getTagMap() {
        SharedPreferences preferences = DZDazzleApplication.getAppContext().getSharedPreferences("TagName", Context.MODE_PRIVATE);
        String json = preferences.getString("TagName", "");
        Tag[] tags = parseTags(json);
        SparseArray<String> tagMap;

        // Empty or unreadable data still yields a non-empty map, with one entry under key 0.
        if (tags == null || tags.length < 1) {
            tagMap = new SparseArray<>(1);
            tagMap.append(0, "Vizmato");
            return tagMap;
        }

        tagMap = new SparseArray<>(tags.length);
        for (Tag tag : tags) {
            // A repeated id overwrites the earlier name, so the last occurrence in the array wins.
            tagMap.append(tag.tagId, tag.tagName);
        }

        return tagMap;
    }

    private static boolean saveTags(String json) {
        if (json != null) {
            SharedPreferences prefs = DZDazzleApplication.getAppContext().getSharedPreferences("TagName", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("TagName", json);
            // apply writes asynchronously, so a true result means the write was queued, not that
            // it reached disk.
            editor.apply();
            return true;
        }

        return false;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String json = HttpHelper.fetchUrl("https://feed.example/feed/getfiltertags.php");
        // Validating first keeps a bad response from replacing the last good list; the parsed tags
        // are discarded and parsed again on read.
        if (parseTags(json) == null) { //check sanity
            Log.e(TAG, "doInBackground: invalid response for getTag: " + json);
        } else {
            saveTags(json);
        }
        return null;
    }
}
