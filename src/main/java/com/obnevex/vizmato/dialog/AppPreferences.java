/*
 * A process-wide singleton over the app's preferences file that stores the server's strings under
 * fixed keys. Setters write through put, which applies each edit in the background, while a getter
 * on the same instance already sees the new value. Getters return null when nothing is stored, and
 * getBucketName derives a bucket from the stored cloud path.
 */
package com.obnevex.vizmato.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The server data the services store: recommended videos, music and cloud configuration, the
 * feedback service and the cloud keys. Kept in the app's preferences file (AppUtils.getPreferences).
 */
public final class AppPreferences {

    private static final String KEY_RECOMMENDED_LIST = "recommended_list";
    private static final String KEY_RECOMMENDED_VERSION = "recommended_version";
    private static final String KEY_RECOMMENDED_CONFIG = "recommended_config";
    private static final String KEY_API_VERSION = "api_version";
    private static final String KEY_MUSIC_DATA = "music_data";
    private static final String KEY_FEEDBACK_SERVICE = "feedback_service";
    private static final String KEY_CLOUD_PATH = "cloud_path";
    private static final String KEY_CLOUD_FILE_DATA = "cloud_file_data";
    /**
     * The genre name is appended to this prefix, so each genre has its own key, for example
     * genre_tracks_rock.
     */
    private static final String KEY_GENRE_TRACKS = "genre_tracks_";
    private static final String KEY_S3_ACCESS = "s3_access_key";
    private static final String KEY_S3_SECRET = "s3_secret_key";

    private static AppPreferences instance;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        // The application context is kept, so the singleton holds no reference to the caller's
        // activity.
        preferences = AppUtils.getPreferences(context.getApplicationContext());
    }

    /**
     * Being synchronized, concurrent first calls create only one instance; contexts passed to
     * later calls are ignored.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public String getRecommendedList() {
        return preferences.getString(KEY_RECOMMENDED_LIST, null);
    }

    public void setRecommendedList(String json) {
        put(KEY_RECOMMENDED_LIST, json);
    }

    public String getRecommendedVersion() {
        return preferences.getString(KEY_RECOMMENDED_VERSION, null);
    }

    public void setRecommendedVersion(String version) {
        put(KEY_RECOMMENDED_VERSION, version);
    }

    public void setRecommendedConfig(JSONObject config) {
        // A null config puts a null string, which removes the key.
        put(KEY_RECOMMENDED_CONFIG, config == null ? null : config.toString());
    }

    public String getApiVersion() {
        return preferences.getString(KEY_API_VERSION, null);
    }

    public void setApiVersion(String version) {
        put(KEY_API_VERSION, version);
    }

    public String getMusicData() {
        return preferences.getString(KEY_MUSIC_DATA, null);
    }

    public void setMusicData(String data) {
        put(KEY_MUSIC_DATA, data);
    }

    public void setFeedbackService(String url) {
        put(KEY_FEEDBACK_SERVICE, url);
    }

    public void setCloudPath(String path) {
        put(KEY_CLOUD_PATH, path);
    }

    public void setCloudFileData(String data) {
        put(KEY_CLOUD_FILE_DATA, data);
    }

    public void setGenreTracks(String genre, String json) {
        put(KEY_GENRE_TRACKS + genre, json);
    }

    /** The genre's track list as the server sent it; null when none is stored. */
    public String getGenreTracks(String genre) {
        return preferences.getString(KEY_GENRE_TRACKS + genre, null);
    }

    public void setS3Keys(String accessKey, String secretKey) {
        // Both keys go into one edit and are applied together.
        preferences.edit().putString(KEY_S3_ACCESS, accessKey).putString(KEY_S3_SECRET, secretKey).apply();
    }

    /** The bucket of the cloud path the server config names (its first path segment). */
    public String getBucketName() {
        String path = preferences.getString(KEY_CLOUD_PATH, null);
        if (path == null) return null;
        path = path.replaceFirst("^[a-z0-9]+://", "");
        int slash = path.indexOf('/');
        return slash < 0 ? path : path.substring(0, slash);
    }

    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
