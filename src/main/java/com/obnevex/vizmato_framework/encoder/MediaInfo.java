package com.obnevex.vizmato_framework.encoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells what the streams of a movie file are and whether this device can decode them.
 */
public class MediaInfo {
    public static final int STREAM_UNREADABLE = 0;
    public static final int STREAM_VIDEO_UNSUPPORTED = 1;
    public static final int STREAM_VIDEO = 2;
    public static final int STREAM_AUDIO_UNSUPPORTED = 3;
    public static final int STREAM_AUDIO = 4;

    /**
     * One type per track, or STREAM_UNREADABLE alone when the file cannot be read or holds no
     * track. A MIME type with no decoder is added to unsupported, and a type already listed there
     * is not tried again. The context, when given, opens the file through its content resolver.
     */
    public static List<Integer> getStreamTypes(String path, Context context, List<String> unsupported) {
        List<Integer> types = new ArrayList<>();
        MediaExtractor extractor = new MediaExtractor();
        try {
            if (context != null) {
                extractor.setDataSource(context, Uri.fromFile(new File(path)), null);
            } else {
                extractor.setDataSource(path);
            }
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                boolean video = mime != null && mime.startsWith("video/");
                boolean audio = mime != null && mime.startsWith("audio/");
                if (!video && !audio) {
                    continue;
                }
                boolean supported = !unsupported.contains(mime) && hasDecoder(mime);
                if (!supported && !unsupported.contains(mime)) {
                    unsupported.add(mime);
                }
                types.add(video ? (supported ? STREAM_VIDEO : STREAM_VIDEO_UNSUPPORTED)
                        : (supported ? STREAM_AUDIO : STREAM_AUDIO_UNSUPPORTED));
            }
        } catch (Exception e) {
            types.clear();
        } finally {
            extractor.release();
        }
        if (types.isEmpty()) {
            types.add(STREAM_UNREADABLE);
        }
        return types;
    }

    private static boolean hasDecoder(String mime) {
        try {
            MediaCodec codec = MediaCodec.createDecoderByType(mime);
            codec.release();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
