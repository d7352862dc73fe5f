package com.obnevex.vizmato.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;

import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * App-wide helpers: the preferences file, colours and dimensions, the network check, the app's
 * directories, raw and asset files, duration text, PCM gain, and the server addresses.
 */
public final class AppUtils {

    public static final String PREFERENCES_NAME = "vizmato_preferences";

    /**
     * The one setting that points the app's server hosts (the *.example names) at another machine:
     * a base URL such as http://127.0.0.1:8080, read from this system property. Unset, the hosts
     * are used as written.
     */
    public static final String SERVER_BASE_PROPERTY = "vizmato.server.base";

    public static final String SERVER_HOST = "https://android.app.example/";
    public static final String SERVER_CONFIG_URL = SERVER_HOST + "api.php?query=server_config";
    public static final String MUSIC_CONFIG_PATH = "api.php?query=music_config";
    public static final String CLOUD_CONFIG_PATH = "api.php?query=cloud_config";

    public static final String TRACK_LIST_FILE = "track_list.json";
    public static final String THUMBNAIL_DIR = FilePaths.getBaseDir() + File.separator + "Thumbnails";
    private static final String THUMBNAIL_KEY_PREFIX = "thumbnails/";

    private AppUtils() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static float getDimension(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

    public static Drawable loadDrawable(Context context, int drawableRes, Resources resources) {
        return ResourcesCompat.getDrawable(resources, drawableRes, context.getTheme());
    }

    /** True when a network connection is up. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Device angle as a quadrant (0..3, see DZDazzleApplication.getDeviceAngle); true for landscape. */
    public static boolean applyOrientation(int deviceAngle) {
        return deviceAngle % 2 != 0;
    }

    /** m:ss, or h:mm:ss from an hour on. */
    public static String formatDuration(long durationMs) {
        long seconds = durationMs / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Rewrites a URL on one of the app's *.example hosts to the base set by SERVER_BASE_PROPERTY. */
    public static String serverUrl(String url) {
        String base = System.getProperty(SERVER_BASE_PROPERTY);
        if (base == null || base.isEmpty() || url == null) return url;
        int hostStart = url.indexOf("://");
        if (hostStart < 0) return url;
        hostStart += 3;
        int hostEnd = url.indexOf('/', hostStart);
        if (hostEnd < 0) hostEnd = url.length();
        String host = url.substring(hostStart, hostEnd);
        if (!host.endsWith(".example")) return url;
        return (base.endsWith("/") ? base : base + "/") + host + url.substring(hostEnd);
    }

    /** Root URL of the YouTube Data API: on the base set by SERVER_BASE_PROPERTY when it is set. */
    public static String youTubeRootUrl() {
        return youTubeRootUrl("www.googleapis.com");
    }

    /** Root URL of a YouTube host (the API's, the player's): on the base set by SERVER_BASE_PROPERTY when it is set. */
    public static String youTubeRootUrl(String host) {
        String base = System.getProperty(SERVER_BASE_PROPERTY);
        if (base == null || base.isEmpty()) return "https://" + host + "/";
        return (base.endsWith("/") ? base : base + "/") + host + "/";
    }

    /** A full URL on the app server for a path such as MUSIC_CONFIG_PATH. */
    public static String buildUrl(String path) {
        return serverUrl(SERVER_HOST + path);
    }

    /** The cloud key of a recommended video's thumbnail. */
    public static String getThumbnailKey(Context context, String thumbnailName) {
        return THUMBNAIL_KEY_PREFIX + thumbnailName;
    }

    /** Local path of a store item's image. */
    public static String getImagePath(String imageName, Context context) {
        return THUMBNAIL_DIR + File.separator + imageName;
    }

    public static File getProfileImageDirectory() {
        File dir = new File(DZDazzleApplication.getAppContext().getFilesDir(), "Profile");
        dir.mkdirs();
        return dir;
    }

    /** Reads a bundled asset file as text; null when it cannot be read. */
    public static String loadJsonString(Context context, String file) {
        try (InputStream in = context.getAssets().open(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Copies a raw resource to the given file, creating its directory. */
    public static void copyRawResource(File target, int rawRes) throws IOException {
        File dir = target.getParentFile();
        if (dir != null) dir.mkdirs();
        try (InputStream in = DZDazzleApplication.getAppContext().getResources().openRawResource(rawRes);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    /** Copies each file of a bundled asset folder into dir, except those already there. */
    public static void installAssets(Context context, String assetFolder, String dir) {
        try {
            for (String name : context.getAssets().list(assetFolder)) {
                File target = new File(dir, name);
                if (target.exists()) continue;
                target.getParentFile().mkdirs();
                try (InputStream in = context.getAssets().open(assetFolder + "/" + name);
                     OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                } catch (IOException e) {
                    target.delete();
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Little-endian 16-bit PCM bytes into the given buffer (half as many samples as bytes). */
    public static short[] toShortArray(byte[] pcm, short[] buffer) {
        int count = Math.min(buffer.length, pcm.length / 2);
        for (int i = 0; i < count; i++) {
            buffer[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
        }
        return buffer;
    }

    /** A copy of the samples scaled by gain, clipped to 16 bits. */
    public static short[] applyGain(short[] samples, float gain) {
        short[] out = new short[samples.length];
        for (int i = 0; i < samples.length; i++) {
            int value = Math.round(samples[i] * gain);
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        }
        return out;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
