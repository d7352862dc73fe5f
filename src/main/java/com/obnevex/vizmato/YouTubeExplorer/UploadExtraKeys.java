/*
 * Intent extra keys that UploadService reads for the YouTube title, the description and the video
 * duration.
 */
package com.obnevex.vizmato.YouTubeExplorer;

public class UploadExtraKeys {

    public static String UPLOAD_TITLE_KEY = "YoutubeUploadTitle";
    public static String UPLOAD_DESCRIPTION_KEY = "YoutubeUploadDescription";
    public static String VIDEO_DURATION_KEY = "VideoDuration";

}
