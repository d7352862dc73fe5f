package com.obnevex.vizmato.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.OrientationEventListener;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilePaths;
import com.obnevex.vizmato.notificationcentre.NotificationCenter;
import com.obnevex.vizmato.services.StartupService;
import com.obnevex.vizmato_framework.resource.ResourcePaths;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Application: holds the app-wide state that screens, fragments and services read statically.
 */
public class DZDazzleApplication extends Application {

    private static Context appContext;
    private static Typeface appTypeface;
    private static Typeface libraryTypeface;
    private static Tracker defaultTracker;
    private static String launchSource = "regular";
    private static int activityCount;
    private static int destructiveActivityCount;
    private static boolean exploreAnimationStatus;
    private static boolean libraryAnimationStatus;
    private static int libraryCount;
    private static HashMap<String, Object> mActiveFlavourInfo = new HashMap<>();
    private static int deviceAngle;
    private static Movie movie;
    /** MIME types found to have no decoder on this device (MediaInfo adds them). */
    private static final ArrayList<String> unSupportedFeatures = new ArrayList<>();

    private OrientationEventListener orientationListener;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // A new process has no activities yet (the counts are static, and a host may start the app again in one VM).
        activityCount = 0;
        destructiveActivityCount = 0;
        appTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
        libraryTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        registerActivityLifecycleCallbacks(new ActivityCounter());
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    // quadrant of the device rotation: 0 upright, 1 at 90, 2 upside down, 3 at 270 degrees
                    int angle = ((orientation + 45) / 90) % 4;
                    if (angle != deviceAngle) {
                        deviceAngle = angle;
                        // the record screen's grids lay themselves out for it
                        NotificationCenter.getInstance().postNotification("orientation", angle);
                    }
                }
            }
        };
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        // the files the app ships, where FilterRepository reads them: the bundled Viztunes tracks,
        // the bundled themes' sounds, the sound actions and clips
        AppUtils.installAssets(this, "Music", getFilesDir().getPath() + FilePaths.MUSIC_FOLDER);
        AppUtils.installAssets(this, "Flavours", getFilesDir().getPath() + FilePaths.FLAVOUR_FOLDER);
        AppUtils.installAssets(this, "SoundEffects", ResourcePaths.getSoundEffectsDir());
        AppUtils.installAssets(this, "ThemeAudio", ResourcePaths.getThemeAudioDir());
        // start-up sync: server config and store first, then crash reporting, the recommended
        // videos and their thumbnails
        startService(new Intent(this, StartupService.class).putExtra("key_init_server_update", true));
        startService(new Intent(this, StartupService.class).putExtra("key_init_fabric", true)
                .putExtra("key_init_recomdded_video_update", true).putExtra("key_thumbnail_download", true));
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Typeface getAppTypeface() {
        return appTypeface;
    }

    public static Typeface getLibraryTypeface() {
        return libraryTypeface;
    }

    public static synchronized Tracker getDefaultTracker() {
        if (defaultTracker == null) {
            defaultTracker = GoogleAnalytics.getInstance(appContext).newTracker("UA-00000000-1");
        }
        return defaultTracker;
    }

    public static void setLaunchSource(String source) {
        launchSource = source;
    }

    /** Activities created and not yet destroyed. */
    public static int getActivityCount() {
        return activityCount;
    }

    /** Live screens with work in progress (recording, editing). */
    public static int getDestructiveActivityCount() {
        return destructiveActivityCount;
    }

    public static boolean getExploreAnimationStatus() {
        return exploreAnimationStatus;
    }

    public static void setExploreAnimationStatus(boolean status) {
        exploreAnimationStatus = status;
    }

    public static void setLibraryAnimationStatus(boolean status) {
        libraryAnimationStatus = status;
    }

    public static void setLibraryCount(int count) {
        libraryCount = count;
    }

    public static ArrayList<String> getUnSupportedFeatures() {
        return unSupportedFeatures;
    }

    public static HashMap<String, Object> getmActiveFlavourInfo() {
        return mActiveFlavourInfo;
    }

    public static void setmActiveFlavourInfo(HashMap<String, Object> info) {
        mActiveFlavourInfo = info;
    }

    /** The movie open in the edit screen. */
    public static Movie getMovie() {
        return movie;
    }

    static void setMovie(Movie editedMovie) {
        movie = editedMovie;
    }

    /** The device rotation as a quadrant: 0, 1 (90), 2 (180) or 3 (270 degrees). */
    public static int getDeviceAngle() {
        return deviceAngle;
    }

    /** The rotation that keeps a view upright for the current device angle, in degrees. */
    public static int getDeviceAngleIndegree() {
        switch (deviceAngle) {
            case 1:
                return 270;
            case 2:
                return 180;
            case 3:
                return 90;
            default:
                return 0;
        }
    }

    /** Screens whose unsaved work a notification must not replace. */
    private static boolean isDestructive(Activity activity) {
        return activity instanceof DZVideoEditingActivity || activity instanceof DZEditActivity;
    }

    private static final class ActivityCounter implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // the notification trampoline asks for the count of the other screens: it counts not itself
            if (activity instanceof NotificationActivity) return;
            activityCount++;
            if (isDestructive(activity)) {
                destructiveActivityCount++;
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity instanceof NotificationActivity) return;
            activityCount--;
            if (isDestructive(activity)) {
                destructiveActivityCount--;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
