/*
 * Turns the extras of a push notification into what is needed to show it: PendingIntents that open
 * an app screen, and a NotificationData holder with title, text, colour, icon resource ids, banner
 * URL and action labels. getOpenAppIntent picks a screen from the screen_name extra. The explore
 * builder always opens ExploreActivity and the recommended-video builder always opens
 * LibraryActivity, each passing tab or media values on. Screen intents are wrapped in a
 * TaskStackBuilder so that back navigation follows the parent stack declared for the activity,
 * while the home screen and fallbacks use a plain activity PendingIntent. Icon names are resolved
 * to drawable ids by reflection through getResId.
 */
package com.obnevex.vizmato.notificationcentre;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZMainActivity;
import com.obnevex.vizmato.activity.DZMyVideosActivity;
import com.obnevex.vizmato.activity.DZStoreActivity;
import com.obnevex.vizmato.activity.DZVideoEditingActivity;
import com.obnevex.vizmato.activity.ExploreActivity;
import com.obnevex.vizmato.activity.LibraryActivity;
import com.obnevex.vizmatp.R;

import java.lang.reflect.Field;
import java.security.InvalidParameterException;

public class PushNotificationParser {
    private static final String TAG = PushNotificationParser.class.getSimpleName();
    private static final boolean VERBOSE = false;

    // SCREEN ID for "screen_name"
    private static final String TARGET_STORE = "store";
    private static final String TARGET_LIBRARY = "edit";
    private static final String TARGET_RECORD = "record";
    private static final String TARGET_EXPLORE = "explore";
    private static final String TARGET_MY_VIDEOS = "my_videos";
    private static final String TARGET_MAIN_SCREEN = "home";

    // Notification Types
    public static final String KEY_SERVER_MUSIC_UPDATE_GENRES = "genre";
    public static final String TYPE_VIZTUNE_UPDATE = "viztunes_update";
    public static final String TYPE_STORE_UPDATE = "store_update";
    public static final String TYPE_OPEN_APP_SCREEN = "open_app_screen";
    public static final String TYPE_OPEN_RECOMMENDED_VIDEO = "open_recommended_video";
    public static final String TYPE_OPEN_EXPLORE_TAB = "open_video_tab_in_explore";
    public static final String TYPE_OPEN_EXPLORE_VIDEO = "open_video_in_explore";

    //Explore Values
    private static final String KEY_EXPLORE_TAB_ID = "tab_name";
    private static final String KEY_EXPLORE_MEDIA_ID = "video_identifier";

    // Library Values
    private static final String KEY_LIBRARY_TAB_ID = "key_library_tab_id";
    private static final String KEY_RECOMMENDED_VIDEO_URL = "recommended_video_url";

    // Common Keys
    public static final String KEY_CTA = "mp_cta";
    private static final String KEY_CONTENT = "mp_message";
    private static final String KEY_NOTIFICATION_TYPE = "notification_type";
    private static final String KEY_TITLE = "notification_title";
    private static final String KEY_TARGET = "screen_name";
    private static final String KEY_ICON_LARGE = "mp_icnm_l";
    private static final String KEY_ICON_WHITE = "mp_icnm_w";
    private static final String KEY_ICON = "mp_icnm";
    private static final String KEY_COLOR = "mp_color";
    private static final String KEY_BACKGROUND_IMAGE = "background_image";

    private static final String KEY_POSITIVE_ACTION_NAME = "accept_message";
    private static final String KEY_NEGATIVE_ACTION_NAME = "decline_message";
    public static final int PUSH_NOTIFICATION_ID = 10;
    public static final int MIX_PANEL_NOTIFICATION_ID = 0;
    private static final String KEY_EXPLORE_TAB_FEATURED = "featured";
    private static final String KEY_EXPLORE_TAB_TRENDING = "trending";

    /**
     * Extras without notification_type, or with a null value under it, are treated as
     * open_app_screen.
     */
    public static String getNotificationType(Bundle extras) {
        return extras.getString(KEY_NOTIFICATION_TYPE, TYPE_OPEN_APP_SCREEN);
    }

    /**
     * A missing or unknown screen_name is routed through InvalidParameterException to the catch,
     * which opens DZMainActivity. Names compare case-insensitively, so "Store" and "STORE" both
     * open DZStoreActivity. "edit" opens LibraryActivity and "record" opens
     * DZVideoEditingActivity.
     */
    public static PendingIntent getOpenAppIntent(Context context, Bundle extras) {

        Intent startAppIntent = null;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        try {
            if (!extras.containsKey(KEY_TARGET)) {
                throw new InvalidParameterException("noTarget");
            } else {
                String targetScreen = extras.getString(KEY_TARGET);
                // The home screen returns at once with a plain activity PendingIntent, skipping
                // the parent stack, the new-task flag and the Launch Source extra added below.
                if (TARGET_MAIN_SCREEN.equalsIgnoreCase(targetScreen)) {
                    startAppIntent = new Intent(context, DZMainActivity.class);
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            0,
                            startAppIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    return resultPendingIntent;
                }

                if (TARGET_STORE.equalsIgnoreCase(targetScreen)) {
                    // addParentStack adds the parent activities declared for the target, so
                    // pressing back from it walks up through them.
                    stackBuilder.addParentStack(DZStoreActivity.class);
                    startAppIntent = new Intent(context, DZStoreActivity.class);
                } else if (TARGET_EXPLORE.equalsIgnoreCase(targetScreen)) {
                    stackBuilder.addParentStack(ExploreActivity.class);
                    startAppIntent = new Intent(context, ExploreActivity.class);
                    // These DZDazzleApplication values are set while the PendingIntent is built,
                    // not when the user taps the notification.
                    DZDazzleApplication.setExploreAnimationStatus(true);
                } else if (TARGET_LIBRARY.equalsIgnoreCase(targetScreen)) {
                    stackBuilder.addParentStack(LibraryActivity.class);
                    startAppIntent = new Intent(context, LibraryActivity.class);
                    startAppIntent.putExtra("parent_context", "main_screen");
                    startAppIntent.putExtra("update_movie", false);
                    DZDazzleApplication.setLibraryAnimationStatus(true);
                    DZDazzleApplication.setLibraryCount(0);
                } else if (TARGET_MY_VIDEOS.equalsIgnoreCase(targetScreen)) {
                    stackBuilder.addParentStack(DZMyVideosActivity.class);
                    startAppIntent = new Intent(context, DZMyVideosActivity.class);
                    startAppIntent.putExtra("parent_context", "main_screen");
                }
                else if (TARGET_RECORD.equalsIgnoreCase(targetScreen)) {
                    stackBuilder.addParentStack(DZVideoEditingActivity.class);
                    startAppIntent = new Intent(context, DZVideoEditingActivity.class);
                    startAppIntent.putExtra("parent_context", "main_screen");
                } else
                    throw new InvalidParameterException("invalidTarget");
            }
        } catch (InvalidParameterException e) {
            Intent launcherActivityIntent = new Intent(context, DZMainActivity.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    launcherActivityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            return resultPendingIntent;
        }
        // Only the non-home targets reach this point, and for them startAppIntent is always set by
        // one of the branches above.
        startAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startAppIntent.putExtra("Launch Source", true);
        stackBuilder.addNextIntent(startAppIntent);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent that matches this one with request
        // code 0 before creating the new one, so the newest extras apply and the older intent
        // stops working.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_CANCEL_CURRENT);
        return resultPendingIntent;
    }

    /**
     * Both extras keys write key_tab_id. When tab_name is present it is written last and wins over
     * the 2 set for a media id. For example, tab_name "Trending" gives 1, while "featured" or any
     * other text gives 2, and a null value falls back to featured and so also gives 2.
     */
    public static PendingIntent getOpenExploreIntent(Context context, Bundle extras) {

        Intent startAppIntent;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        try {
            stackBuilder.addParentStack(ExploreActivity.class);
            startAppIntent = new Intent(context, ExploreActivity.class);
            if (extras.containsKey(KEY_EXPLORE_MEDIA_ID)) {
                startAppIntent.putExtra("key_tab_id", 2);
                startAppIntent.putExtra("key_media_id", extras.getString(KEY_EXPLORE_MEDIA_ID, null));
            }
            if (extras.containsKey(KEY_EXPLORE_TAB_ID)) {
                String exploreTabId = extras.getString(KEY_EXPLORE_TAB_ID, KEY_EXPLORE_TAB_FEATURED);
                int exploreTabIndex;
                if (exploreTabId.equalsIgnoreCase(KEY_EXPLORE_TAB_TRENDING))
                    exploreTabIndex = 1;
                else
                    exploreTabIndex = 2;
                startAppIntent.putExtra("key_tab_id", exploreTabIndex);
            }
            DZDazzleApplication.setExploreAnimationStatus(true);
        } catch (InvalidParameterException e) {
            // This fallback opens ExploreActivity with no extras and no parent stack.
            Intent launcherActivityIntent = new Intent(context, ExploreActivity.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    launcherActivityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            return resultPendingIntent;
        }
        startAppIntent.putExtra("Launch Source", true);
        stackBuilder.addNextIntent(startAppIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return resultPendingIntent;
    }

    /**
     * When recommended_video_url is present, its value is passed on under the same key. Without
     * it, key_library_tab_id is set to 2 instead.
     */
    public static PendingIntent getOpenRecommendedVideoIntent(Context context, Bundle extras) {

        Intent startAppIntent;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        try {
            stackBuilder.addParentStack(LibraryActivity.class);
            startAppIntent = new Intent(context, LibraryActivity.class);
            startAppIntent.putExtra("parent_context", "main_screen");
            startAppIntent.putExtra("update_movie", false);
            if (extras.containsKey(KEY_RECOMMENDED_VIDEO_URL))
                startAppIntent.putExtra(KEY_RECOMMENDED_VIDEO_URL, extras.getString(KEY_RECOMMENDED_VIDEO_URL, null));
            else
                startAppIntent.putExtra(KEY_LIBRARY_TAB_ID, 2);
            DZDazzleApplication.setLibraryAnimationStatus(true);
            DZDazzleApplication.setLibraryCount(0);

        } catch (InvalidParameterException e) {
            Intent launcherActivityIntent = new Intent(context, LibraryActivity.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    launcherActivityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            return resultPendingIntent;
        }
        startAppIntent.putExtra("Launch Source", true);
        stackBuilder.addNextIntent(startAppIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return resultPendingIntent;
    }

    /**
     * Reads every display value once, in the constructor. largeIcon and whiteIcon keep -1 when
     * their key is absent or names no drawable, while notificationIcon falls back to notif_icon in
     * that case.
     */
    public final static class NotificationData {

        public int whiteIcon = -1;
        public int largeIcon = -1;
        public int notificationIcon = -1;
        public String notificationTitle;
        public int color;
        public String notificationContent;
        public String positiveActionName;
        public String negativeActionName;
        private String mNotificationType;
        private String mBannerImageUrl;

        public NotificationData(Context context, Bundle extras) {
            mNotificationType = extras.getString(KEY_NOTIFICATION_TYPE, TYPE_OPEN_APP_SCREEN);
            // The title defaults to the app_name string resource.
            notificationTitle = extras.getString(KEY_TITLE, context.getResources().getString(R.string.app_name));
            notificationContent = extras.getString(KEY_CONTENT, null);
            String icon = extras.getString(KEY_ICON, null);
            String largeIcon = extras.getString(KEY_ICON_LARGE, null);
            String whiteIcon = extras.getString(KEY_ICON_WHITE, null);

            String color = extras.getString(KEY_COLOR, null);
            // The colour starts as app_accent_pink and is replaced only when mp_color parses. For
            // example, "#0000ff" gives opaque blue 0xFF0000FF, while text that Color.parseColor
            // rejects keeps the default.
            this.color = context.getResources().getColor(R.color.app_accent_pink);
            if (color != null) {
                try {
                    int temp = Color.parseColor(color);
                    this.color = temp;
                } catch (IllegalArgumentException e) {
                }
            }

            // Icon values are field names in R.drawable, looked up by reflection.
            // An unknown name gives -1.
            if (icon != null) {
                notificationIcon = getResId(icon, R.drawable.class);
            }
            if (largeIcon != null) {
                this.largeIcon = getResId(largeIcon, R.drawable.class);
            }

            if (whiteIcon != null) {
                this.whiteIcon = getResId(whiteIcon, R.drawable.class);
            }

            if (notificationIcon == -1) {
                notificationIcon = R.drawable.notif_icon;
            }

            mBannerImageUrl = extras.getString(KEY_BACKGROUND_IMAGE, null);

            positiveActionName = extras.getString(KEY_POSITIVE_ACTION_NAME, null);
            negativeActionName = extras.getString(KEY_NEGATIVE_ACTION_NAME, null);
        }

        public String getBannerImageUrl() {
            return mBannerImageUrl;
        }

        public String getNotificationType() {
            return mNotificationType;
        }
    }

    /**
     * Looks up a field named resourceId in class c and returns its int value. Because R fields are
     * static, the argument passed to getInt is ignored. Any failure, such as an unknown name, is
     * printed and gives -1.
     */
    static int getResId(String resourceId, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(resourceId);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * For debug use only
     */
    public static void showNotification(Context context) {

        // Sends a sample broadcast with the c2dm RECEIVE action, carrying a recommended-video
        // notification aimed at my_videos. mp_icnm_l is put twice, and the second value, boom,
        // replaces the first.
        Intent intent = new Intent();
        intent.setAction("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra(KEY_NOTIFICATION_TYPE, TYPE_OPEN_RECOMMENDED_VIDEO);
        intent.putExtra(KEY_RECOMMENDED_VIDEO_URL, "002.mp4");
        intent.putExtra(KEY_ICON_LARGE, "vizmato_app_icon");
        intent.putExtra(KEY_POSITIVE_ACTION_NAME, "I'm in");
        intent.putExtra(KEY_NEGATIVE_ACTION_NAME, "later may be");
        intent.putExtra(KEY_ICON_LARGE, "boom");
        intent.putExtra(KEY_ICON_WHITE, "notif_icon");
        intent.putExtra(KEY_COLOR, "#0000ff");
        intent.putExtra(KEY_BACKGROUND_IMAGE, "http://cdn.example/notifications/banner_1024x512_01.jpg");
        intent.putExtra(KEY_TARGET, "my_videos");
        intent.putExtra(KEY_TITLE, "Vizmato");
        intent.putExtra(KEY_CONTENT, "Add some Magic to some of our NEW handpicked videos! Visit the Recommended videos section in our App!");
        context.sendBroadcast(intent);
    }
}
