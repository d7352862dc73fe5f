/*
 * Shows a big-picture notification from a broadcast carrying the push data bundle, a notification
 * id and a banner file path. The banner is decoded from that file, which is then deleted. The
 * notification gets two actions: the negative one starts the cancel service for this id via
 * GcmReceiver.buildCancelIntent, and the positive one, like a tap, opens NotificationActivity.
 * Without a decoded bitmap it still posts, without the picture style, if title and content are
 * non-empty.
 */
package com.obnevex.vizmato.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.obnevex.vizmato.notificationcentre.PushNotificationParser;
import com.obnevex.vizmatp.R;

import java.io.File;

public class NotificationTransmitter extends BroadcastReceiver
{
    private static final String TAG = NotificationTransmitter.class.getSimpleName();
    private void showPictureNotification(Context context, PushNotificationParser.NotificationData data, PendingIntent intent, Bitmap bitmap, int notificationId){
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle(data.notificationTitle);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setLights(data.color, 500, 500);
        notificationBuilder.setColor(data.color);
        notificationBuilder.setContentText(data.notificationContent);
        notificationBuilder.setContentIntent(intent);
        notificationBuilder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later a white icon is preferred when one is set (not -1).
            notificationBuilder.setSmallIcon(data.whiteIcon != -1 ? data.whiteIcon : data.notificationIcon);
        }else {
            notificationBuilder.setSmallIcon(data.notificationIcon);
        }

        if(bitmap!=null)
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setSummaryText(data.notificationContent)
                    .setBigContentTitle(data.notificationTitle));

        // Missing action labels come from string resources; both labels are then prefixed with a
        // space, so a label "Open" is shown as " Open".
        if(data.positiveActionName == null)
            data.positiveActionName = context.getResources().getString(R.string.notification_action_positive);
        if(data.negativeActionName == null)
            data.negativeActionName = context.getResources().getString(R.string.notification_action_negative);
        data.positiveActionName = " "+data.positiveActionName;
        data.negativeActionName = " "+data.negativeActionName;
        notificationBuilder.addAction(R.drawable.icon_close, data.negativeActionName, GcmReceiver.buildCancelIntent(context, notificationId));
        notificationBuilder.addAction(R.drawable.done_icon, data.positiveActionName, intent);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder.setContentIntent(intent);
        notificationBuilder.setAutoCancel(true);
        // Clears id 0 before posting under this notification's own id.
        notificationManager.cancel(0);
        if(data.notificationTitle!=null && !data.notificationTitle.equals("") && data.notificationContent!=null && !data.notificationContent.equals(""))
            notificationManager.notify(notificationId, notificationBuilder.build());
    }
    @Override
    public void onReceive(Context context, Intent intent){
        Bundle bundle = intent.getBundleExtra("key_notification_data_bundle");
        // Falls back to 10, the first id nextNotificationId returns.
        int notificationId = intent.getIntExtra("key_notification_id", 10);
        final PendingIntent openAppIntent = GcmReceiver.buildActivityIntent(context, bundle, notificationId);
        PushNotificationParser.NotificationData data = new PushNotificationParser.NotificationData(context, bundle);
        String path = intent.getStringExtra("key_notification_banner");
        Bitmap bitmap=null;
        // Any exception while decoding or deleting is caught and printed, leaving bitmap null
        // unless decoding already succeeded; a successful run deletes the file so the banner is
        // read only once.
        try{
            bitmap = BitmapFactory.decodeFile(path);
            new File(path).delete();
        }catch (Exception e){
            e.printStackTrace();
        }
        showPictureNotification(context, data, openAppIntent, bitmap, notificationId);
    }

}
