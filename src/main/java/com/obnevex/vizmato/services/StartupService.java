/*
 * Background service that refreshes cached server data, handling one intent at a time on the
 * IntentService worker thread. Boolean extras choose the work: a recommended-config check that may
 * refetch the recommended list, thumbnail downloads for up to four stored genres, and then only
 * the first true flag among crash-reporting setup, a server config update, and a server config
 * update followed by genre downloads. Fetched data goes into AppPreferences, and the intent's
 * optional ResultReceiver gets code 105 when the recommended list or a thumbnail changes. Genre
 * downloads run as a callback chain: S3ConfigCallback can store keys first, then
 * GenreDownloadCallback fetches one genre after another.
 */
package com.obnevex.vizmato.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.crashlytics.android.Crashlytics;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.dialog.AppPreferences;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.download.CloudTransferManager;
import com.obnevex.vizmato.download.DownloadListener;
import com.obnevex.vizmato.download.UrlDownloader;
import com.obnevex.vizmato.track.GenreItem;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupService extends IntentService {
    private static final String TAG = StartupService.class.getSimpleName();
    /**
     * Set only by readReceiver. Until an intent with the recommended-video flag supplies one, it
     * stays null and no notifications are sent.
     */
    private ResultReceiver resultReceiver;
    private TransferUtility transferUtility;
    private TransferObserver transferObserver;


    public StartupService() {
        super("Startup service");
    }

    /**
     * Re-adds '\n' after every line, so non-empty output always ends with a newline, and an empty
     * stream gives "". The stream is closed in finally, and a read error returns the text read so
     * far.
     */
    private String readStream(InputStream is) {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {

            while ((line = br.readLine()) != null) {
                sb.append(line).append('\n');
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * The receiver is replaced only when the intent carries one under receiverTag; otherwise the
     * earlier value stays.
     */
    private void readReceiver(Intent intent) {
        if (intent.getParcelableExtra("receiverTag") != null) {
            resultReceiver = intent.getParcelableExtra("receiverTag");
        }
    }

    /**
     * genres may be null, which downloadGenres ignores. With key_init_keys_update set, the key
     * fetch runs first and S3ConfigCallback starts the genre downloads only after the keys are
     * stored.
     */
    private void handleGenreUpdate(Bundle extras) {
        String[] genres = extras.getStringArray("key_init_genre_list_update");
        boolean s3ConfigUpdate = extras.getBoolean("key_init_keys_update", false);
        if(s3ConfigUpdate) {
            UrlDownloader downloader = new UrlDownloader();
            downloader.setKeepInMemory(true);
            downloader.setContentType("application/json");
            downloader.setListener(new S3ConfigCallback(this, genres));
            downloader.execute(AppUtils.serverUrl("https://android.app.example/api.php?query=s3config"));
        }
        else {
            downloadGenres(genres);
        }

    }

    /**
     * Requests only the first genre; GenreDownloadCallback requests each next one after the
     * previous succeeds. A null or empty array does nothing.
     */
    void downloadGenres(String[] genres) {
        if (genres != null && genres.length != 0) {
            GenreDownloadCallback callback = new GenreDownloadCallback(this, genres);
            fetchViztunesGenre(genres[0], callback);
        }
    }

    private void downloadFile(String thumb_name) {
        try {
            final File folder = new File(AppUtils.THUMBNAIL_DIR);
            if (!folder.exists()) {
                folder.mkdirs(); //If there is no folder it will be created.
            }
            final File path = new File(folder.getPath() + File.separator + thumb_name);
            // Rejects names that resolve outside the thumbnail folder, such as names with ..
            // segments, before any transfer starts.
            if (!isInsideFolder(folder, path)) {
                Log.w(TAG, "downloadFile: thumbnail name outside thumbnail folder: " + thumb_name);
                return;
            }
            // A file that already exists is not downloaded again. Completion sends code 105 with
            // an empty bundle, while progress and errors are ignored. updateThumbnails calls
            // CloudTransferManager.initTransfer before this runs.
            if (!path.exists()) {
                transferUtility = CloudTransferManager.getUploadUtility();
                String bucketName = AppPreferences.getInstance(this).getBucketName();
                String fileName = AppUtils.getThumbnailKey(this, thumb_name);
                transferObserver = transferUtility.download(bucketName, fileName, path, new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        // a landed thumbnail redraws the list, as the news of a newer list does
                        if (state == TransferState.COMPLETED && resultReceiver != null) {
                            resultReceiver.send(105, new Bundle());
                        }
                    }
                    @Override public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {}
                    @Override public void onError(int id, Exception ex) {}
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a trailing separator to the canonical base before comparing, so /data/thumbs2/a.png is
     * not taken as inside /data/thumbs, while /data/thumbs/a.png is. Throws IOException if a
     * canonical path cannot be resolved.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * The genre is upper-cased into the query string. If creating or starting the download throws,
     * the exception is dropped.
     */
    void fetchViztunesGenre(String genre, DownloadListener listener) {
        try {
            UrlDownloader downloader = new UrlDownloader();
            downloader.setContentType("application/json");
            downloader.setKeepInMemory(true);
            downloader.setListener(listener);
            downloader.execute(AppUtils.serverUrl("https://android.app.example/api.php?query=viztunes&genre=" + genre.toUpperCase()));
        } catch (Exception ignored) {
        }
    }

    /**
     * response arrives as a URL and is replaced by the fetched body. If the fetch fails, nothing
     * is stored, so the old version stays and the next check retries. On success the receiver, if
     * set, gets code 105 with serverupdate_videos set to true.
     */
    private void storeServerUpdate(String response, String version) {
        response = fetchUrl(response);
        if (response == null) {
            return;
        }
        AppPreferences.getInstance(this).setRecommendedVersion(version);
        AppPreferences.getInstance(this).setRecommendedList(response);
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("serverupdate_videos", true);
            resultReceiver.send(105, bundle);
        }
    }

    /**
     * Same fetch-then-store steps as storeServerUpdate, without notifying the receiver.
     */
    private void storeMusicUpdate(String response, String version) {
        response = fetchUrl(response);
        if (response == null) {
            return;
        }
        AppPreferences.getInstance(this).setApiVersion(version);
        AppPreferences.getInstance(this).setMusicData(response);
    }

    private void updateThumbnails() {
        // The transfer manager is initialized before downloadFile asks it for the transfer
        // utility. Only the first four stored genres get thumbnails: 10 genres fetch indices 0 to
        // 3, and 2 genres fetch 0 and 1.
        CloudTransferManager.initTransfer(this, true);
        ArrayList<GenreItem> genreItems = getStoredGenres();
        if (genreItems != null && genreItems.size() > 0) {
            int maxGenre = 4;
            for (int index = 0; ((index < maxGenre) && (index < genreItems.size())); index++) {
                downloadFile(genreItems.get(index).getThumbnailName());
            }
        }
    }

    /**
     * Null or malformed text leaves the config null, and that null is still stored. The list is
     * refetched when there is no stored version, the version field differs, or no list is stored.
     * A missing version field throws JSONException, which skips the refetch.
     */
    private void handleRecommendedConfig(String recommendedConfig) {
        JSONObject recommendedJsonConfig = null;
        try {
            recommendedJsonConfig = new JSONObject(recommendedConfig);
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
        }
        AppPreferences pref = AppPreferences.getInstance(this);
        String prevVersion = pref.getRecommendedVersion();
        pref.setRecommendedConfig(recommendedJsonConfig);
        try {
            if (recommendedJsonConfig != null) {
                if ((prevVersion == null) || (!recommendedJsonConfig.getString("version").equals(prevVersion)) ||
                        (AppPreferences.getInstance(this).getRecommendedList() == null)) {
                    storeServerUpdate(AppUtils.serverUrl("http://devweb.app.example/android/api.php?query=recommended_list"), recommendedJsonConfig.getString("version"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * A failed fetch passes null on, and handleServerUpdate treats it as no config.
     */
    private void updateSharedPreferenceFile() {
        final String url = AppUtils.serverUrl(AppUtils.SERVER_CONFIG_URL);
        final String response = fetchUrl(url);
        Log.e(TAG, "updateSharedPreferenceFile: " + response);
        handleServerUpdate(response);
    }

    /**
     * The feedback service is stored whenever the config parses. Music data, the cloud file and
     * the cloud path refresh only when there is no stored api version, the version differs, or no
     * music data is stored. The store-info calls run even without a config, but a JSONException
     * from any missing key skips every step after it, those calls included.
     */
    private void handleServerUpdate(String serverUpdate) {
        JSONObject configJson = null;
        try {
            configJson = new JSONObject(serverUpdate);
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
        }
        AppPreferences pref = AppPreferences.getInstance(this);
        String prevVersion = pref.getApiVersion();

        try {
            if (configJson != null) {
                pref.setFeedbackService(configJson.getString("feedback_service"));
            }
            if (configJson != null) {
                if ((prevVersion == null) || (!configJson.getString("api_version").equals(prevVersion)) ||
                        (AppPreferences.getInstance(this).getMusicData() == null)) {
                    storeMusicUpdate(AppUtils.buildUrl(AppUtils.MUSIC_CONFIG_PATH), configJson.getString("api_version"));
                    // Runs even when storeMusicUpdate stored nothing; the cloud path is set after
                    // it.
                    fetchAndStoreCloudFile(AppUtils.buildUrl(AppUtils.CLOUD_CONFIG_PATH));
                    AppPreferences.getInstance(this).setCloudPath(configJson.getString("cloud_path"));
                }
            }
            GateKeepClass.getInstance(this).fetchStoreInfo();
            GateKeepClass.getInstance(this).updateStoreInfor();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores whatever comes back, including null when the fetch fails.
     */
    private String fetchAndStoreCloudFile(String url) {
        final String response = fetchUrl(url);
        AppPreferences.getInstance(this).setCloudFileData(response);
        return response;
    }

    private void fetchRecommendedConfig() {
        final String url = AppUtils.serverUrl("http://devweb.app.example/android/api.php?query=recommended_config");
        String recommendedJsonConfig = fetchUrl(url);
        handleRecommendedConfig(recommendedJsonConfig);
    }


    /**
     * Sends a GET request and returns the whole body through readStream, or null on any exception.
     * An HTTP error status of 400 or above makes getInputStream throw, so it also gives null.
     */
    private String fetchUrl(String url) {
        String result = null;
        try {
            URL connectURL = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) connectURL.openConnection();
            connection.setRequestMethod("GET");
            InputStream in = new BufferedInputStream(connection.getInputStream());
            result = readStream(in);
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns null when no list is stored or the stored text fails to parse.
     */
    public ArrayList<GenreItem> getStoredGenres() {
        ArrayList<GenreItem> genres = null;
        try {
            String json = AppPreferences.getInstance(this).getRecommendedList();
            Gson gson = new Gson();
            java.lang.reflect.Type listType = new GenreListTypeTokenForService(this).getType();
            genres = gson.fromJson(json, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return genres;
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            if (intent == null) {
                Log.w(TAG, "onHandleIntent: no intent found");
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                Log.w(TAG, "onHandleIntent: no bundle found");
                return;
            }

            // The receiver is read before the fetch so that storeServerUpdate can notify it in the
            // same intent.
            if (bundle.getBoolean("key_init_recomdded_video_update", false)) {
                readReceiver(intent);
                fetchRecommendedConfig();
            }

            if (bundle.getBoolean("key_thumbnail_download", false)) {
                updateThumbnails();
            }

            // Only the first true flag of these three is handled; if both key_init_fabric and
            // key_init_server_update are set, only crash-reporting setup runs.
            if (bundle.getBoolean("key_init_fabric", false)) {
                Fabric.with(this, new Crashlytics());
            }
            else if (bundle.getBoolean("key_init_server_update", false)) {
                updateSharedPreferenceFile();
                GateKeepClass.getInstance(this).getServerUpdate();
                GateKeepClass.getInstance(this).fetchProductInfo();
            }
            else if (bundle.getBoolean("key_init_music_update", false)) {
                // The config refresh finishes before the genre download chain is started.
                updateSharedPreferenceFile();
                handleGenreUpdate(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
