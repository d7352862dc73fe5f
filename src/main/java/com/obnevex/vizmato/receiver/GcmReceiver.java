/*
 * Every broadcast first goes to the Mixpanel GCMReceiver superclass. For GCM receive intents
 * without an "mp_cta" extra, notification 0 is cancelled, the push type is read and a fresh
 * notification id is taken. Two types start StartupService for a server or music update, and four
 * open-screen types build an intent to NotificationActivity. Those are shown as a downloaded
 * banner, a Lollipop-style notification or an older big-text one. The id generator and the two
 * PendingIntent builders are package-visible statics that NotificationTransmitter also uses.
 */
package com.obnevex.vizmato.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.obnevex.vizmato.activity.NotificationActivity;
import com.obnevex.vizmato.notificationcentre.NotificationResourceDownloader;
import com.obnevex.vizmato.notificationcentre.PushNotificationParser;
import com.obnevex.vizmato.services.NotificationCancelService;
import com.obnevex.vizmato.services.StartupService;
import com.mixpanel.android.mpmetrics.GCMReceiver;

import org.json.JSONArray;
import org.json.JSONException;

public class GcmReceiver extends GCMReceiver {
    private static final String TAG = GcmReceiver.class.getSimpleName();
    /**
     * Returns the stored id (10 on first use) and stores the next one, wrapping back to 10 past
     * 1000. A stored 1000 is returned and 10 saved, so ids cycle through 10 to 1000.
     */
    public static int nextNotificationId(Context context){
        SharedPreferences sp = context.getSharedPreferences("key_notification_id", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        int current = sp.getInt("key_notification_id", 10);
        int next = current + 1;
        edit.putInt("key_notification_id", next <= 1000 ? next : 10);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        edit.apply();
        return current;
    }

    /**
     * The notification id doubles as the request code, so each notification gets its own
     * PendingIntent, and the service receives the id to cancel.
     */
    static PendingIntent buildCancelIntent(Context context, int notificationId){
        Intent iCancel = new Intent(context, NotificationCancelService.class);
        iCancel.putExtra("key_notification_id", notificationId);
        return PendingIntent.getService(context, notificationId, iCancel, 0);
    }

    /**
     * Intent extras do not distinguish PendingIntents, so the id as request code keeps them
     * separate, and FLAG_UPDATE_CURRENT refreshes extras when an id is reused.
     */
    static PendingIntent buildActivityIntent(Context context, Bundle data, int notificationID){
        Intent serviceIntent = new Intent(context, NotificationActivity.class);
        serviceIntent.setAction(Intent.ACTION_MAIN);
        serviceIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        serviceIntent.putExtra("key_notification_id", notificationID);
        serviceIntent.putExtra("key_notification_data", data);
        return PendingIntent.getActivity(context, notificationID, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The "genre" extra is parsed as a JSON array and each element stringified. For example,
     * [3,"pop"] becomes {"3","pop"}. A missing or unparseable extra leaves the list null, and the
     * service still starts.
     */
    private void startMusicUpdate(Context context, Intent intent){
        Intent uMusic = new Intent(context, StartupService.class);
        uMusic.putExtra("key_init_music_update", true);
        String[] numArray = null;
        if(intent.getExtras().containsKey("genre")){
            String jsonStringArr = intent.getExtras().getString("genre");
            try {
                JSONArray jsonArray = new JSONArray(jsonStringArr);

                numArray = new String[jsonArray.length()];
                for(int i = 0; i<jsonArray.length(); i++){
                    numArray[i]=jsonArray.get(i).toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        uMusic.putExtra("key_init_genre_list_update", numArray);
        context.startService(uMusic);
    }

    /**
     * Used below Lollipop when no banner URL is present: a big-text notification with the default
     * sound and lights flashing 500 ms on and off. It is posted only when both title and content
     * are non-empty.
     */
    private static void showNotification(Context context, PushNotificationParser.NotificationData data, PendingIntent intent, int notificationID){
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(data.notificationIcon)
                .setContentTitle(data.notificationTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.notificationContent))
                .setSound(defaultSoundUri)
                .setLights(data.color, 500, 500)
                .setColor(data.color)
                .setContentText(data.notificationContent)
                .setContentIntent(intent)
                .setAutoCancel(true);
        notificationBuilder.setTicker(data.notificationContent);

        // A largeIcon of -1 means no large icon.
        if(data.largeIcon!=-1) {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), data.largeIcon));
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder.setContentIntent(intent);
        notificationBuilder.setAutoCancel(true);
        // Clears the notification with id 0, which nextNotificationId never hands out.
        notificationManager.cancel(0);
        if(data.notificationTitle!=null && !data.notificationTitle.equals("") && data.notificationContent!=null && !data.notificationContent.equals(""))
            notificationManager.notify(notificationID, notificationBuilder.build());
    }

    /**
     * A banner URL takes priority on any SDK version; otherwise the SDK level picks the style.
     */
    private static void dispatchNotification(Context context, PushNotificationParser.NotificationData data, PendingIntent intent, Bundle extras, int notificationID){
        if(data.getBannerImageUrl()!=null){
            showBannerNotification(context, data, extras, notificationID);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showLollipopNotification(context, data, intent, notificationID);
        } else {
            showNotification(context, data, intent, notificationID);
        }
    }
    /**
     * Builds nothing itself: only when title and content are non-empty does it start a
     * NotificationResourceDownloader with the id and original extras to fetch the banner.
     */
    private static void showBannerNotification(Context context, PushNotificationParser.NotificationData data, Bundle extras,int notificationID){
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(0);
        if(data.notificationTitle!=null && !data.notificationTitle.equals("") && data.notificationContent!=null && !data.notificationContent.equals("")) {
            new NotificationResourceDownloader(notificationID, context, extras).execute(data.getBannerImageUrl());
        }
    }

    /**
     * Falls back to notificationIcon when whiteIcon is -1, writing the choice into data; unlike
     * the older path it sets no big-text style.
     */
    private static void showLollipopNotification(Context context, PushNotificationParser.NotificationData data, PendingIntent intent, int notificationID){
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if(data.whiteIcon == -1){
            data.whiteIcon = data.notificationIcon;
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(data.whiteIcon)
                .setContentTitle(data.notificationTitle)
                .setSound(defaultSoundUri)
                .setLights(data.color, 500, 500)
                .setColor(data.color)
                .setContentText(data.notificationContent)
                .setContentIntent(intent)
                .setAutoCancel(true);
        if(data.largeIcon!=-1) {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), data.largeIcon));
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder.setContentIntent(intent);
        notificationBuilder.setAutoCancel(true);
        notificationManager.cancel(0);
        if(data.notificationTitle!=null && !data.notificationTitle.equals("") && data.notificationContent!=null && !data.notificationContent.equals(""))
            notificationManager.notify(notificationID, notificationBuilder.build());
    }

    private void startServerUpdate(Context context) {
        Intent intent = new Intent(context, StartupService.class);
        intent.putExtra("key_init_server_update", true);
        context.startService(intent);
    }

    /**
     * The superclass always sees the intent; "mp_cta" pushes stop there. getExtras is dereferenced
     * directly, so the intent must carry extras. An id is taken for every receive, even for update
     * types and unrecognised types that show nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getExtras().containsKey("mp_cta")){
            super.onReceive(context, intent);
        }else {
            super.onReceive(context, intent);
            if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(0);

                String type = PushNotificationParser.getNotificationType(intent.getExtras());

                int notificationId = GcmReceiver.nextNotificationId(context);

                // Type matching ignores case.
                if (type.equalsIgnoreCase("store_update")) {
                    startServerUpdate(context);
                } else if (type.equalsIgnoreCase("viztunes_update")) {
                    startMusicUpdate(context, intent);
                } else if (type.equalsIgnoreCase("open_app_screen") ||
                        type.equalsIgnoreCase("open_video_tab_in_explore") ||
                        type.equalsIgnoreCase("open_video_in_explore") ||
                        type.equalsIgnoreCase("open_recommended_video")) {
                    PendingIntent notificationIntent = buildActivityIntent(context, intent.getExtras(), notificationId);
                    PushNotificationParser.NotificationData data = new PushNotificationParser.NotificationData(context, intent.getExtras());
                    dispatchNotification(context, data, notificationIntent, intent.getExtras(), notificationId);
                }
            }
        }
    }
}
