/*
 * Builds DownloadRequests for audio tracks, deriving the local path and a per-track tag from the
 * track's folder and id. The tag, "Viztunes_" plus the id, is the key FileHelper uses to record
 * and check that a track was downloaded.
 */
package com.obnevex.vizmato.download;

import com.obnevex.vizmato.dialog.FilePaths;
import com.obnevex.vizmato.track.AudioTrack2;
import com.obnevex.vizmato_framework.util.FileHelper;

import java.io.File;

public class DownloadRequestFactory {

    private static final String TAG = DownloadRequestFactory.class.getSimpleName();

    /**
     * Base path, separator, folder, separator, id and ".mp3"; folder "rock" and id 7 give base +
     * "/rock/7.mp3".
     */
    public static String buildLocalPath(AudioTrack2 track ){
        return FilePaths.getBaseDir() + File.separator + track.getFolderName()+ File.separator + track.getId() + ".mp3";
    }
    private String notificationTitle( AudioTrack2 track ){
        return "Viztunes_" + track.getId();
    }

    /**
     * The track id also becomes the progress id, so queue callbacks for this request carry the
     * track id.
     */
    public DownloadRequest createRequest( AudioTrack2 track  ){
        DownloadRequest result = new DownloadRequest();
        result.configure(track.getBucket(), track.getKey(), buildLocalPath(track), notificationTitle(track), track.getId() );
        return result;
    }

    public boolean isDownloaded( AudioTrack2 track){
        return FileHelper.isDownloaded(notificationTitle(track));
    }

}
