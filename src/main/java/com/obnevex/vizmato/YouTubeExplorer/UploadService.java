/*
 * Runs one YouTube upload for each incoming intent on the IntentService worker thread.
 * onHandleIntent reads the content Uri, the account and the text extras, builds an OAuth2 YouTube
 * client and passes the metadata to a new YouTubeUploader. startUpload then maps tag ids to names,
 * retries the upload and polls until YouTube reports that processing is done. Progress, errors and
 * completion reach the UI only through YouTubeUploader's static listener. The title, description
 * and uploader fields belong to the current intent and are overwritten by each onHandleIntent call
 * before use.
 */
package com.obnevex.vizmato.YouTubeExplorer;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.SparseArray;

import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmatp.R;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadService extends IntentService {
    private static final String TAG = UploadService.class.getSimpleName();

    private final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    private final JsonFactory jsonFactory = new GsonFactory();
    private String title;
    private String description;

    private YouTubeUploader uploader;
    private int retryCount;

    public UploadService() {
        super("YTUploadService");
    }

    /**
     * Reads the file size from a descriptor opened on the Uri, then opens a separate stream for
     * the upload, because the uploader needs the length up front. A NullPointerException or
     * IOException, for example from a Uri the resolver can't open, is logged and turns into a null
     * result, which startUpload treats as a failed attempt.
     */
    private String uploadVideo(Uri path, YouTube youtube, List<String> tags)
    {
        InputStream inputStream = null;
        try {

            ParcelFileDescriptor fileDescriptor = getContentResolver().
                                openFileDescriptor(path, "r");
            long fileSize = fileDescriptor.getStatSize();
            fileDescriptor.close();
            inputStream = getContentResolver().openInputStream(path);

            // A missing or empty title falls back to the default title.
            if(title == null || title.isEmpty())
                title="Vizmato Android";

            String videoId = uploader.uploadVideo(youtube, inputStream, fileSize,
                getApplicationContext(), title, description, tags);

            return videoId;
            }
            catch (NullPointerException | IOException e) {
                Log.e(getApplicationContext().toString(), e.getMessage());
            }
            finally {
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                    }
            }
            return null;
    }

    private static void sleep(int msSleepTime) throws InterruptedException {
        Thread.sleep(msSleepTime);
    }

    /**
     * Tags are mapped only when TagFetchTask has a non-empty map and the intent carried ids;
     * otherwise tagList stays null and the uploader falls back to its default tag. An id missing
     * from the map adds a null name, because SparseArray.get returns null for unknown keys. The
     * ids are also kept in their own list for the metadata post after processing.
     */
    private void startUpload(Uri path, YouTube youtube, int[] tags) throws IOException, InterruptedException {
        SparseArray<String> tagMap= TagFetchTask.getTagMap();
        List<String>tagList=null;
        List<Integer> listTagIds=null;
        if(tagMap!=null && tagMap.size()>0 && tags!=null){
            int numberOfTags=tags.length;
            tagList=new ArrayList<>(numberOfTags);
            listTagIds=new ArrayList<>(numberOfTags);
            for(int tagId:tags){
                listTagIds.add(tagId);
                String tag=tagMap.get(tagId);
                tagList.add(tag);

            }
        }
        String videoID;
        retryCount = 0;
        do {
             videoID = uploadVideo(path,youtube,tagList);
            if (videoID == null) {
                // The post-increment compares the old count, so failures at counts 0, 1 and 2
                // retry after 50 ms and the fourth failure gives up. That allows at most four
                // attempts, and the final error also clears the listener.
                if (retryCount++ >= 3/*Always queue up atleast one attempt*/) {
                    uploader.notifyError("timeout", true);
                    return;
                }
                sleep(50);
            }
        }
        while (videoID == null);

        // Reports 100 percent once a video id exists, before processing is polled.
        uploader.notifyProgress(100);

        waitForProcessing(videoID, youtube,listTagIds);
        uploader.notifyUploadComplete();
    }

    /**
     * Polls checkIfProcessed every 60 ms until it returns true or 1200 seconds have passed since
     * polling began. A timeout ends the loop without any error, so startUpload still goes on to
     * notifyUploadComplete.
     */
    private void waitForProcessing(String videoId, YouTube youtube, List<Integer> listTagIds) throws IOException, InterruptedException {
        boolean done = false;
        long startTime = System.currentTimeMillis();
        uploader.notifyProcessingProgress(0);

        while( ! done){
            done = uploader.checkIfProcessed(this, videoId, youtube,listTagIds);
            if( done || isTimedOut(startTime, 1200 /* Timeout in seconds */) ) {
                break;
            }
            sleep(60);
        }
    }

    /**
     * For the one caller, 1200 * 1000 = 1,200,000 ms, which fits easily in an int.
     */
    private static boolean isTimedOut(long startTime, int timeOutSec) {
        return System.currentTimeMillis() - startTime >= timeOutSec * 1000;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Uri path = intent.getData();
        String accountName = intent.getStringExtra("AccountKey");

        YouTube youtube;
        // The credential requests the scopes from YouTubeScopes, acts for the account named in the
        // AccountKey extra and uses an exponential back-off.
        List<String> scopes = Lists.newArrayList(YouTubeScopes.SCOPES);

        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), scopes);
        credential.setSelectedAccountName(accountName);
        credential.setBackOff(new ExponentialBackOff());

        title = intent.getStringExtra(UploadExtraKeys.UPLOAD_TITLE_KEY);
        // A missing key_tags extra gives null, which startUpload treats as no tags.
        int[] tags = intent.hasExtra("key_tags")?intent.getIntArrayExtra("key_tags"):null;
        description = intent.getStringExtra(UploadExtraKeys.UPLOAD_DESCRIPTION_KEY);

        uploader = new YouTubeUploader();
        // These extras feed only the JSON posted after processing succeeds; a missing duration
        // defaults to 1.
        uploader.setVideoInfo(
                intent.getStringExtra("key_author_name"),
                intent.getStringExtra("key_author_photo_url"),
                intent.getStringExtra("key_date_created"),
                intent.getStringExtra("key_description"),
                intent.getStringExtra("key_title"),
                intent.getStringExtra("key_viz_user_id"),
                intent.getIntExtra(UploadExtraKeys.VIDEO_DURATION_KEY, 1));

        String appName = getResources().getString(R.string.app_name);
        youtube = new YouTube.Builder(transport, jsonFactory, credential)
                .setRootUrl(AppUtils.youTubeRootUrl())
                .setApplicationName( appName).build();
        // Exceptions that escape startUpload are reported to the listener as errors.
        try {
            startUpload(path, youtube, tags);
        } catch (InterruptedException | IOException e) {
            uploader.notifyError(e.toString(), true);
        }
    }
}
