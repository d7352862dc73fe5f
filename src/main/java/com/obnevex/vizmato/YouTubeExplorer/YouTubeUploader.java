/*
 * Handles the YouTube side of an upload for UploadService. It inserts the video with its metadata
 * through a resumable upload, then checks the processing status, and once processing succeeds it
 * posts a JSON summary to a feed server through HttpHelper. Calls must run in order: setVideoInfo,
 * uploadVideo, repeated checkIfProcessed, then a notify call. All instances share one static
 * UploadListener, which notifyError with fin set clears. Auth problems the user can fix go out as
 * a local broadcast instead.
 */
package com.obnevex.vizmato.YouTubeExplorer;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoProcessingDetailsProcessingProgress;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper to upload video to YouTube.
 */
public class YouTubeUploader {

    static final String TAG = YouTubeUploader.class.getSimpleName();
    /**
     * Static and package-visible: UploadProgressListener reads it directly, and it may be null, so
     * every use checks first.
     */
    static UploadListener listener;

    /**
     * Set by a successful uploadVideo and kept between calls; checkIfProcessed uses this field,
     * not its videoId parameter, for the posted Id and SourceURL.
     */
    private String videoId;
    private String authorName;
    private String authorPhotoUrl;
    private String dateCreated;
    private String description;
    private String title;
    private String vizUserId;
    private int durationSeconds;

    /**
     * Wraps the recovery intent from the exception as an extra on a local broadcast, using the
     * same string as both the action and the extra key, so a receiver registered for that action
     * can start the intent.
     */
    private void sendRecoveryBroadcast(Context context, UserRecoverableAuthIOException e) {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        Intent intent = e.getIntent();
        Intent authIntent = new Intent("com.obnevex.vizmato");
        authIntent.putExtra("com.obnevex.vizmato", intent);
        bm.sendBroadcast(authIntent);
        Log.d(TAG, String.format("Sent broadcast %s", "com.obnevex.vizmato"));
    }


    public static void setListener(UploadListener listener) {
        YouTubeUploader.listener = listener;
    }

    /**
     * Builds metadata with public status and the given title and description, attaches the stream
     * with its known length, and runs the insert with progress reporting. Returns the new video
     * id, or on failure whatever videoId already held, which is null for a fresh instance.
     */
    String uploadVideo(YouTube youtube, InputStream fileStream, long mSize, Context context, String title, String description, List<String> tags) {

        Log.d(TAG, "+++ upload: ");

        try {
            Video videoMetaData = new Video();

            VideoStatus status = new VideoStatus();
            status.setPrivacyStatus("public");
            videoMetaData.setStatus(status);

            VideoSnippet snippet = new VideoSnippet();
            snippet.setTitle(title);
            snippet.setDescription(description);
            // With no tags given, the video gets the single tag Vizmato.
            if(tags==null){

                List<String> tagsVizmato = Arrays.asList("Vizmato");
                snippet.setTags(tagsVizmato);
            }
            else
                snippet.setTags(tags);


            videoMetaData.setSnippet(snippet);

            InputStreamContent mediaContent = new InputStreamContent("video/*", new BufferedInputStream(fileStream));
            mediaContent.setLength(mSize);

            // The part list names which resource parts the request sends and the response returns.
            YouTube.Videos.Insert videoInsert = youtube.videos().insert("snippet,statistics,status", videoMetaData, mediaContent);

            MediaHttpUploader uploader = videoInsert.getMediaHttpUploader();
            // Turning off direct upload makes the client use the resumable protocol, which
            // produces the states UploadProgressListener handles.
            uploader.setDirectUploadEnabled(false);
            UploadProgressListener progressListener = new UploadProgressListener(this);
            uploader.setProgressListener(progressListener);

            Video returnedVideo = videoInsert.execute();
            videoId = returnedVideo.getId();
        } catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
            if (listener != null) {
                listener.onError("Upload failed");
            }
            Log.e(TAG, "GooglePlayServicesAvailabilityIOException", availabilityException);
        }
        catch(UserRecoverableAuthIOException e) {
            e.printStackTrace();
            Log.e(TAG, String.format("UserRecoverableAuthIOException: %s", e.getMessage()));
            sendRecoveryBroadcast(context, e);
        }
        catch (IOException e) {

            if (listener != null) {
                listener.onError("Upload failed");
            }
            Log.e(TAG, "IOException", e);
        }
        Log.d(TAG, "--- upload: ");
        return videoId;
    }

    void notifyUploadComplete() {
        if (listener != null) {
            listener.onUploadComplete();
        }
    }

    void notifyProgress(int percent) throws IOException {
        if (listener != null) {
            listener.onProgress(percent);
        }
    }

    void setVideoInfo(String authorName, String authorPhotoUrl, String dateCreated, String description, String title, String vizUserId, int durationSeconds)
    {
        this.authorName = authorName;
        this.authorPhotoUrl = authorPhotoUrl;
        this.dateCreated = dateCreated;
        this.description = description;
        this.title = title;
        this.vizUserId = vizUserId;
        this.durationSeconds = durationSeconds;
    }

    /**
     * With fin set, the static listener is dropped after the callback, so later notifications from
     * any instance, including a progress listener that is still running, reach no one until
     * setListener is called again.
     */
    void notifyError(String error, boolean fin) {
        if (listener != null) {
            listener.onError(error);
        }

        if (fin) {
            listener = null;
        }
    }

    /**
     * Fetches processing details and the snippet for the video id. Returns true only when the
     * processing status is succeeded, after the metadata JSON has been posted; any other status, a
     * failed fetch or a result count other than one gives false, so the caller polls again. The
     * listener receives -100 whenever no progress figure is available.
     */
    boolean checkIfProcessed(Context context, String videoId, YouTube youtube, List<Integer> listTags) throws IOException {
        int parts = -100;
        VideoListResponse response;
        List<Video> items;

        try {
            YouTube.Videos.List listVideosRequest = youtube.videos().list("processingDetails,snippet");
            listVideosRequest.setId(videoId);

            response = listVideosRequest.execute();
            items = response.getItems();
        }
        catch (IOException e)
        {
            Log.e(TAG, "Error fetching video metadata", e);

            if (listener != null) {
                listener.onProcessingProgress(parts);
            }

            return false;

        }

        if (items.size() == 1) {
            Video video = items.get(0);


            String status = video.getProcessingDetails().getProcessingStatus();

            VideoProcessingDetailsProcessingProgress progress = video.getProcessingDetails().getProcessingProgress();
            if (progress != null && progress.getPartsTotal().intValue() != 0) {
                 // Multiplies before dividing so partial progress survives: 3 of 4 parts gives 300
                 // / 4 = 75, while 3 / 4 * 100 would give 0. A partsTotal of 0 leaves parts at
                 // -100.
                 parts = progress.getPartsProcessed().intValue() * 100 / progress.getPartsTotal().intValue();
                Log.i(TAG, "checkIfProcessed:progress "+parts);
            }
            if (listener != null) {

                listener.onProcessingProgress(parts);
            }
            Log.v(TAG, String.format("Processing status of [%s] is [%s]", videoId, status));

            // Read before the status check so that the posted JSON can include the default
            // thumbnail and the channel id as UserID.
            String thumbnailUrl = video.getSnippet().getThumbnails().getDefault().getUrl();
            String userId = video.getSnippet().getChannelId();

            if (status.equals("succeeded")) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("AuthorName", authorName);
                    obj.put("AuthorPhotoURL", authorPhotoUrl);
                    obj.put("DateCreated", dateCreated);
                    obj.put("Title", title);
                    obj.put("Description", description);
                    obj.put("OS", "Android");
                    obj.put("VizUserId", vizUserId);
                    obj.put("SourceURL", "https://www.youtube.com/watch?v=" + this.videoId);
                    obj.put("Id", this.videoId);
                    obj.put("Duration", durationSeconds);
                    obj.put("UserID", userId);
                    obj.put("ThumbnailURL", thumbnailUrl);
                    // Tags are posted as their numeric ids, not as names, and only when the intent
                    // carried them.
                    if(listTags!=null)
                        obj.put("tags",new JSONArray(listTags));

                    // The post's result is not checked; true is returned whatever the feed server
                    // answers.
                    HttpHelper.postJson("https://feed.example/feed/postvideo.php", obj.toString());
                    Log.d(TAG, "Upload video info: " + obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return true;
            }
        }
        else {
            Log.e(TAG, String.format("Can't find video with ID [%s]", videoId));
            if (listener != null) {
                listener.onProcessingProgress(parts);
            }

            return false;
        }

        return false;
    }

    void notifyProcessingProgress(int percent) throws IOException {
        if (listener != null) {
            listener.onProcessingProgress(percent);
        }
    }
}
